/*
 * Backs a Spinner with a list of ItemData held by reference, so later changes to that list appear
 * after notifyDataSetChanged. Each row shows the item's text, and the open drop-down also shows
 * its icon. Positions serve as both item index and id.
 */
package no.syrolin.oilwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter over ItemData. The drop-down shows text plus an optional left icon, while the
 * closed spinner shows text only.
 */
public class SpinnerAdapter extends BaseAdapter {

    private ArrayList<ItemData> data;
    private Context context;
    private int viewId;
    private LayoutInflater inflater=null;

    public SpinnerAdapter(Context context, ArrayList<ItemData> data, int viewId) {
        this.context = context;
        this.data = data;
        this.viewId = viewId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only as long as the list order
        // does.
        return position;
    }

    @Override
    public View getDropDownView(int position, View reusableView,
                                ViewGroup parent) {
        // A recycled row is reused. Otherwise the framework drop-down layout is inflated, and the
        // cast below relies on its root being a TextView.
        if (reusableView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            reusableView = inflater.inflate(
                    android.R.layout.simple_spinner_dropdown_item, parent,
                    false);
        }
        ItemData s = data.get(position);
        TextView textView = (TextView) reusableView;
        textView.setText(s.getText());
        // set image, if there
        if (s.getImageId() != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(s.getImageId(), 0,
                    0, 0);
            textView.setCompoundDrawablePadding(5);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return reusableView;
    }

    @Override
    public View getView(int position, View reusableView,
                        ViewGroup parent) {
        TextView textView;
        if (reusableView == null) {
            // Closed state: the framework single-line spinner item, text only. A recycled view is
            // assumed to come from this same layout.
            textView = (TextView)View.inflate(context, android.R.layout.simple_spinner_item, null);
        } else
            textView=(TextView)reusableView;

        textView.setText(data.get(position).getText());
        return textView;
    }



}
