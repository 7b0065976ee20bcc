package no.syrolin.oilwidget;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class OverviewTest extends HostTest {

    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void overviewShowsLivePricesAndDiffRows() {
        MainActivity activity = startApp();
        ListView list = activity.findViewById(R.id.lvEnergy);
        waitFor(() -> text(list, 0, R.id.txtEnergyPrice).equals("$70.00"));
        String[] prices = {"$70.00", "$80.00", "$3.000", "$60.00", "$78.00", "$79.00", "$77.00", "$75.00"};
        for (int i = 0; i < prices.length; i++) {
            assertEquals(prices[i], text(list, i, R.id.txtEnergyPrice));
        }
    }
}
