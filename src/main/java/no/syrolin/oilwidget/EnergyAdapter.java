/*
 * Binds a list of EnergyData entries to the rows of a ListView and sends each row's buttons to the
 * hosting MainActivity. getView reads one entry and writes its formatted strings into the row. It
 * colours the price cell from the entry's priceChange result, and the change text and arrow from
 * isPriceHigher. The settings button opens a popup menu whose items open a chart, hide the entry
 * through the fragment tagged "energy", or show an info dialog; the rig button opens the chart
 * directly. The adapter shares its list with the caller, so resetPriceChange and setData change
 * what every later getView call shows.
 */
package no.syrolin.oilwidget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import no.syrolin.oilwidget.com.util;

class EnergyAdapter extends BaseAdapter {
    /**
     * Each adapter keeps an inflater from its own context.
     */
    private LayoutInflater inflater = null;

    /**
     * Must be a MainActivity for the chart, menu and dialog actions to work; with any other
     * activity those casts throw, the exception is printed and the action is skipped.
     */
    private Activity context;
    private int viewId;
    private ArrayList<EnergyData> data;
    /**
     * Position of the one row whose extra panel keeps its children; -1 matches no position, so
     * every row's panel is emptied.
     */
    private int showExtra = -1;
    private boolean darkMode;

    public EnergyAdapter(Activity context, ArrayList<EnergyData> data, int viewId, boolean darkMode) {
        this.context = context;
        this.data = data;
        this.viewId = viewId;
        this.darkMode = darkMode;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference and asks the list view to redraw every row from the new entries.
     */
    public void setData(ArrayList<EnergyData> jo) {
        data = jo;
        notifyDataSetChanged();
    }

    public int getViewId() {
        return viewId;
    }

    /**
     * Only rows inflated after this call use the new layout, because getView keeps any recycled
     * row it is given as it is.
     */
    public void setViewId(int viewId) {
        this.viewId = viewId;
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
        // The id is the position, so ids shift when entries are added or removed and are not
        // stable across setData calls.
        return position;
    }

    public void setShowExtra(int pos) {
        showExtra = pos;
    }

    public void resetShowExtra() {
        showExtra = -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row still holds the previous entry's text and listeners; each field below is
        // rewritten, unless an exception stops the binding part way.
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(viewId, null);

        final EnergyData data = this.data.get(position);
        Configuration sysConfig = context.getResources().getConfiguration();

        TextView txtName = (TextView) vi.findViewById(R.id.txtEnergyName);
        TextView txtPrice = (TextView) vi.findViewById(R.id.txtEnergyPrice);
        TextView txtChange = (TextView) vi.findViewById(R.id.txtEnergyChange);
        TextView txtOpen = (TextView) vi.findViewById(R.id.txtEnergyOpen);
        TextView txtPrevClose = (TextView) vi.findViewById(R.id.txtEnergyPrevClose);
        TextView txtDayRange = (TextView) vi.findViewById(R.id.txtEnergyDayRange);
        TextView txtChain = (TextView) vi.findViewById(R.id.txtEnergyChain);
        RelativeLayout relExtra = (RelativeLayout) vi.findViewById(R.id.relEnergyExtra);
        ImageButton btnSettings = (ImageButton) vi.findViewById(R.id.btnEnergySettings);
        ImageButton btnRig = (ImageButton) vi.findViewById(R.id.btnEnergyRig);

        // Example: with showExtra at 2, rows 0, 1 and 3 have their extra panel emptied and row 2
        // keeps its contents.
        if (showExtra != position) {
            relExtra.removeAllViews();
        }

        try {
            float sysTextScale = sysConfig.fontScale;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final ImageView imgChangeDirection = (ImageView) vi.findViewById(R.id.imgEnergyChangeDirection);
        try {

            txtName.setText(data.getText());
            // Made final so the click listeners below can use it; they act on the entry's name,
            // not its display text.
            final String type = data.getName();

            // 1 means Price rose above OldPrice and -1 that it fell; either way the cell gets the
            // up or down colour from the dark or light palette and slides in over 200, while 0
            // clears the colour so a recycled row loses an earlier highlight.
            if (data.priceChange() == 1) {
                txtPrice.setBackgroundColor(ContextCompat.getColor(context, darkMode ?R.color.darkPriceUp: R.color.whitePriceUp));
                txtPrice.startAnimation(util.animateInFromLeft(200));
            } else if (data.priceChange() == -1) {
                txtPrice.setBackgroundColor(ContextCompat.getColor(context, darkMode ?R.color.darkPriceDown: R.color.whitePriceDown));
                txtPrice.startAnimation(util.animateInFromLeft(200));
            } else {
                txtPrice.setBackgroundColor(Color.TRANSPARENT);
            }

            txtPrice.setText(data.getPriceFormat());
            txtChange.setText(data.getChangeFormat());
            txtOpen.setText(data.getOpenFormat());
            txtPrevClose.setText(data.getCloseFormat());
            txtDayRange.setText(data.getDayRangeFormat());
            txtChain.setText(data.getChainFormat());
            btnRig.setImageResource(data.getImg());

            // A zero change counts as not higher, so an unchanged price shows the down colour and
            // arrow; only a positive or null change gets the up colour.
            if (!data.isPriceHigher()) {
                txtChange.setTextColor(ContextCompat.getColor(context, R.color.priceChangeDown));
                imgChangeDirection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_down_red_24dp));
            } else {
                txtChange.setTextColor(ContextCompat.getColor(context, R.color.priceChangeUp));
                imgChangeDirection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_down_green_24dp));
            }

            // Listeners are set again on every bind so a recycled row's buttons act on the current
            // entry rather than the one it showed before.
            btnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadMenu(view, type);
                }
            });

            btnRig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChart(type);

                }
            });

        } catch (Exception ex) {
            // Any failure while binding is printed and the row is returned with whatever was set
            // before it.
            ex.printStackTrace();
        }

        return vi;
    }

    private void LoadMenu(View v, final String type) {

        PopupMenu pop = new PopupMenu(context, v);
        pop.getMenuInflater().inflate(R.menu.live_action, pop.getMenu());

        // Force the popup menu to show icons via the internal helper
        try {
            // Any failed lookup or call here is printed and the menu is still shown, just without
            // forced icons.
            Field mFieldPopup = pop.getClass().getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopupHelper = mFieldPopup.get(pop);
            Class<?> mPopupHelperClass = Class.forName("com.android.internal.view.menu.MenuPopupHelper");
            Method mMethodSetForceIcons = mPopupHelperClass.getDeclaredMethod("setForceShowIcon", boolean.class);
            mMethodSetForceIcons.setAccessible(true);
            mMethodSetForceIcons.invoke(mPopupHelper, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {

                    // The cast sits inside the try, so a host that is not a MainActivity makes
                    // every item end at return false.
                    final MainActivity mainActivity = (MainActivity) context;

                    switch (item.getItemId()) {
                        case R.id.menuLiveChart:
                            mainActivity.setChartFragment(type, mainActivity.CurrentChartRange, null, "$");

                            return true;

                        case R.id.menuLiveHide: 
                            // If no fragment with the tag "energy" is attached, the item is still
                            // consumed but nothing is hidden.
                            EnergyFragment energyFragment = (EnergyFragment) context.getFragmentManager().findFragmentByTag("energy");

                            if (energyFragment != null) {
                                energyFragment.hideOil(type);
                            }

                            return true;

                        case R.id.menuLiveInfo:
                            mainActivity.viewDialog(type);
                            return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached for ids outside the three cases and after a caught exception, leaving
                // the click unhandled.
                return false;
            }
        });

        pop.show();
    }

    /**
     * Makes the same call as the menu's chart item: the entry name, the activity's
     * CurrentChartRange, null and a "$" prefix.
     */
    private void showChart(String type) {
        try {
            final MainActivity mainActivity = (MainActivity) context;
            mainActivity.setChartFragment(type, mainActivity.CurrentChartRange, null, "$");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True as soon as any entry reports a rise or fall against its OldPrice; an empty list gives
     * false.
     */
    public boolean WillPriceChange() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).priceChange() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the reset flag on every entry so priceChange returns 0, then redraws, which clears
     * every price highlight.
     */
    public void resetPriceChange() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setDoResetChange(true);
        }
        notifyDataSetChanged();
    }
}
