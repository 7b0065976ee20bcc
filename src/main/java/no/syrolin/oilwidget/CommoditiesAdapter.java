/*
 * ListView adapter that turns each CommoditiesData into a row inflated from the layout id passed
 * in. getView reuses a recycled row when given one, fills its name, symbol, price, change and
 * price-format text views, and colors the change text and arrow image by whether the price rose.
 * Positions double as item ids.
 */
package no.syrolin.oilwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class CommoditiesAdapter extends BaseAdapter {

    private Context context;
    private int viewId;
    /**
     * Each adapter keeps an inflater from its own context.
     */
    private LayoutInflater inflater = null;
    /**
     * The list is held by reference, so row count and contents follow whatever the caller's list
     * holds when the ListView asks.
     */
    private ArrayList<CommoditiesData> data;

    public CommoditiesAdapter(Context context, ArrayList<CommoditiesData> data, int viewId) {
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
        // Ids are plain positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // A recycled row already has the expected child views, so inflation only happens for new
        // rows.
        if (rowView == null) {
            // Inflating with a null parent means the row's root layout params from XML are not
            // applied against the ListView.
            rowView = inflater.inflate(viewId, null);
        }

        TextView txtName = (TextView) rowView.findViewById(R.id.txtEnergyName);
        TextView txtChain = (TextView) rowView.findViewById(R.id.txtEnergyChain);
        TextView txtPrice = (TextView) rowView.findViewById(R.id.txtEnergyPrice);
        TextView txtPriceFormat = (TextView) rowView.findViewById(R.id.txtEnergyPriceFormat);
        TextView txtChange = (TextView) rowView.findViewById(R.id.txtEnergyChange);
        ImageView imgChangeDirection = (ImageView) rowView.findViewById(R.id.imgEnergyChangeDirection);

        // Any failure while binding is printed and the row is still returned. A recycled row can
        // then keep the text of the item it showed before.
        try {

            CommoditiesData item = data.get(position);

            txtName.setText(item.getName());
            txtChain.setText(item.getSymbol());
            txtPrice.setText(item.getPrice());
            txtChange.setText(item.getChange());
            txtPriceFormat.setText(item.getPriceFormat());

            // Color for change in price and image
            if (!item.isPriceHigher()) { // Less
                txtChange.setTextColor(ContextCompat.getColor(context, R.color.priceChangeDown));
                imgChangeDirection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_down_red_24dp));
            } else { // High
                txtChange.setTextColor(ContextCompat.getColor(context, R.color.priceChangeUp));
                imgChangeDirection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_down_green_24dp));
            }

        } catch (Exception er) {
            er.printStackTrace();
        }

        return rowView;
    }
}
