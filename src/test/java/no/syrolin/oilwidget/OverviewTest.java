/*
 * Runs the app's overview screen end to end against the local finance host and checks what the
 * user sees there: the eight price rows, prices taken from the cache before any fetch, the
 * market-closed notice, the swipeable news ticker, the row menu, the day chart and the consent
 * dialog. Each test starts the app through HostTest, which points the app at the shared host. It
 * then drives the UI through Robolectric shadows, and waitFor runs the main looper until the app's
 * background fetches have landed.
 */
package no.syrolin.oilwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import financehost.FinanceHost;
import no.syrolin.oilwidget.com.apiData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class OverviewTest extends HostTest {

    @Test
    public void overviewShowsLivePricesDiffRowsAndChains() {
        // startOverview returns only after row 0 shows its live price, so every other row's price
        // read below comes from the same fetch.
        ListView list = startOverview();
        // The rows follow the overview's fixed order. Row 3 is the diff row: its change of -3.00
        // (4.76%) is the same figure RulesTest derives from a benchmark less a diff (60.00 against
        // a close of 63.00).
        String[] prices = {"$70.00", "$80.00", "$3.000", "$60.00", "$78.00", "$79.00", "$77.00", "$75.00"};
        for (int i = 0; i < prices.length; i++) {
            assertEquals(prices[i], text(list, i, R.id.txtEnergyPrice));
        }
        assertEquals("-3.00 (4.76%)", text(list, 3, R.id.txtEnergyChange));
        // the chain codes that the host named show once the overview opens again
        shadowOf(controller.get()).clickMenuItem(R.id.menuOverview);
        // The menu click only queues the fragment replacement. Running the pending transactions
        // makes the new overview's list exist before findViewById looks it up.
        controller.get().getFragmentManager().executePendingTransactions();
        assertEquals("CLT", text(controller.get().findViewById(R.id.lvEnergy), 0, R.id.txtEnergyChain));
    }

    @Test
    public void cachedPricesShowBeforeTheFirstFetch() {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("lastHtml", WidgetTest.CACHE).commit();
        // Port 1 on the loopback address refuses connections, so no fetch can replace the cached
        // quotes while the rows are read.
        System.setProperty(apiData.API_PROPERTY, "http://127.0.0.1:1/");
        ListView list = startApp().findViewById(R.id.lvEnergy);
        assertEquals("$55.00", text(list, 0, R.id.txtEnergyPrice));
        assertEquals("$50.00", text(list, 1, R.id.txtEnergyPrice));
        // Row 7 has no quote in the cache, so its price falls back to n/a behind the currency
        // sign.
        assertEquals("$n/a", text(list, 7, R.id.txtEnergyPrice));
    }

    @Test
    public void closedMarketShowsItsNotice() throws Exception {
        // This host is a second one, built from a copy of the shared data file with only the
        // market line switched to closed. The shared host and its data stay untouched for the
        // other tests.
        Path data = Files.createTempFile("closed", ".tsv");
        Files.write(data, Files.readAllLines(Paths.get("src/test/resources/host.tsv")).stream()
                .map(line -> line.equals("market\topen") ? "market\tclosed" : line).toList());
        FinanceHost closed = new FinanceHost(0, data.toString());
        closed.start();
        System.setProperty(apiData.API_PROPERTY, "http://127.0.0.1:" + closed.getPort() + "/");
        TextView notice = startApp().findViewById(R.id.liveMarkedClosed);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("The market is closed", notice.getText().toString());
        // once the market opens again the notice goes
        System.setProperty(apiData.API_PROPERTY, "http://127.0.0.1:" + host.getPort() + "/");
        waitFor(() -> notice.getVisibility() != View.VISIBLE);
        closed.stop();
    }

    /**
     * Sends a down, a move to the midpoint and an up, 20 ms apart and all at height 20. A larger
     * fromX than toX swipes left, a smaller one swipes right, and equal values make a tap with no
     * movement.
     */
    static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    @Test
    public void newsTickerSwipesAndOpensTheArticle() {
        startOverview();
        MainActivity activity = controller.get();
        TextView head = activity.findViewById(R.id.txtLiveNewsHead);
        View ticker = activity.findViewById(R.id.liveNews);
        assertEquals("Fresh head", head.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liveNewsNew).getVisibility());
        // Swiping left from 300 to 20 steps to the older headline. The new badge then hides,
        // because it belongs to the fresh item only.
        touch(ticker, 300, 20);
        assertEquals("Old head", head.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.txtLiveNewsPubAndNet)).getText().toString().startsWith("5 h ago - Desk"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.liveNewsNew).getVisibility());
        touch(ticker, 20, 300);
        assertEquals("Fresh head", head.getText().toString());
        // A tap at one point opens the article of the headline shown at that moment, which is the
        // fresh one again after the swipe back.
        touch(ticker, 50, 50);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://news.example/t2", article.getDataString());
    }

    @Test
    public void tappingARowOpensItsDayChart() {
        ListView list = startOverview();
        // The chart opens in the overview's extra chart slot, not in the main container, and it
        // loads its data after the fragment exists. That is why two separate waits follow.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> controller.get().getFragmentManager().findFragmentById(R.id.energyExtraChart) != null);
        ChartFragment chart = (ChartFragment) controller.get().getFragmentManager().findFragmentById(R.id.energyExtraChart);
        waitFor(() -> ChartTest.lineChart(chart).getData() != null);
        assertEquals(6, ChartTest.lineChart(chart).getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("60.00 - 90.00", ((TextView) chart.getView().findViewById(R.id.txtChartYearRange)).getText().toString());
    }

    PopupMenu rowMenu(ListView list, int row) {
        // Clicking a row's settings button opens its popup, and Robolectric keeps the latest popup
        // for the test to read.
        list.getChildAt(row).findViewById(R.id.btnEnergySettings).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    void pick(PopupMenu menu, int item) {
        // Calls the popup's own click listener with the item, just as a choice from the menu
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void rowMenuHidesShowsInfoAndOpensTheChart() {
        ListView list = startOverview();
        pick(rowMenu(list, 0), R.id.menuLiveHide);
        // Hiding row 0 drops the adapter from eight rows to seven. The list's child views update
        // later, so the name in row 0 is awaited rather than read at once.
        assertEquals(7, list.getAdapter().getCount());
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.txtEnergyName)).getText().toString().equals("Brent"));

        pick(rowMenu(list, 0), R.id.menuLiveInfo);
        ShadowAlertDialog info = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Brent", info.getTitle().toString());
        assertTrue(info.getMessage().toString().contains("North Sea"));

        pick(rowMenu(list, 0), R.id.menuLiveChart);
        waitFor(() -> controller.get().getFragmentManager().findFragmentById(R.id.container) instanceof ChartFragment);
        // back, as Activity.onBackPressed does it (Robolectric's shadow of it only finishes)
        controller.get().getFragmentManager().popBackStackImmediate();
        waitFor(() -> controller.get().findViewById(R.id.lvEnergy) != null);
        ListView overview = controller.get().findViewById(R.id.lvEnergy);
        waitFor(() -> overview.getChildCount() > 0);
        // After going back, the rig button on the first row opens the same chart screen in the
        // container that the menu's chart item opened.
        overview.getChildAt(0).findViewById(R.id.btnEnergyRig).performClick();
        waitFor(() -> controller.get().getFragmentManager().findFragmentById(R.id.container) instanceof ChartFragment);
    }

    @Test
    public void consentIsAskedOnce() {
        startOverview();
        // Robolectric's list of shown dialogs keeps growing within a test. Once the consent dialog
        // is the only dialog shown, that list becomes the count checked after the restart.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Usage statistics", shadowOf(consent).getTitle().toString());
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !AnalyticsApplication.getTracker(controller.get().getApplication()).isAnalyticsCollectionEnabled());
        // The app is started a second time in the same test. A count still at 1 after that start
        // proves the second run asked no new consent.
        controller.pause().stop().destroy();
        startOverview();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
