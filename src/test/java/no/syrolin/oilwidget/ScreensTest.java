/*
 * Drives the app's other screens from the menu against the host: commodities, the news list, web
 * news, the rate dialog, the widget's return to the overview, and how screens behave offline or
 * when the host's reply is not JSON. open clicks a menu item and runs the pending fragment
 * transaction, so the new screen sits in the container before the test reads it. screen returns
 * whichever fragment now fills that container. Each network-backed check waits with waitFor,
 * because the lists and charts fill in from background fetches.
 */
package no.syrolin.oilwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.Locale;

import no.syrolin.oilwidget.com.apiData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends HostTest {

    Fragment open(int menuItem) {
        shadowOf(controller.get()).clickMenuItem(menuItem);
        // Without this, the container would still hold the previous fragment when screen reads it.
        controller.get().getFragmentManager().executePendingTransactions();
        return screen();
    }

    Fragment screen() {
        return controller.get().getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void commoditiesListOpensTheCommodityChart() {
        startApp();
        ListView list = open(R.id.menuCommodities).getView().findViewById(R.id.listViewNews);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Heating Oil", text(list, 0, R.id.txtEnergyName));
        // The chain column shows the split symbol. A symbol with a chain shows the contract over
        // the chain, and one without a chain shows the contract alone.
        assertEquals("HOF27\nHO", text(list, 0, R.id.txtEnergyChain));
        assertEquals("HGH27", text(list, 1, R.id.txtEnergyChain));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> screen() instanceof ChartFragment && screen().getView() != null
                && ChartTest.lineChart(screen()).getData() != null);
        // The chart description joins the commodity's name and its unit with a dash.
        assertEquals("Heating Oil - $/gal", ChartTest.lineChart(screen()).getDescription());
        assertEquals("$71.50", ChartTest.text(screen(), R.id.txtPriceLastClose));
    }

    @Test
    public void newsListMarksNewItemsAndOpensTheLink() {
        startApp();
        ListView list = open(R.id.menuNews).getView().findViewById(R.id.listViewNews);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Fresh head", text(list, 0, R.id.txtRowHead));
        assertEquals("5 min ago - Wire", text(list, 0, R.id.txtRowPubAndNet));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txtNewsNew).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.txtNewsNew).getVisibility());
        // a recycled row whose item lacks the badge keys shows the first letter of its net
        ((JSONObject) list.getAdapter().getItem(1)).remove("bgColor");
        // Row 0's view is handed in as the view to reuse, so row 1 is drawn over a view that
        // already holds row 0's badge. With bgColor removed, the badge must fall back to the first
        // letter of row 1's net.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("D", ((TextView) row.findViewById(R.id.imgLiveNews)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("https://news.example/t1", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void webNewsLoadsTheHostsNewsPage() {
        startApp();
        View screen = open(R.id.menuWebNews).getView();
        WebView web = screen.findViewById(R.id.webView);
        // The page URL is the API base plus webnews with the default locale as its l parameter.
        assertEquals(apiData.getApiUrl(-1) + "webnews?l=" + Locale.getDefault(), shadowOf(web).getLastLoadedUrl());
        // a failed image on the page shows no error; a failed page does
        for (boolean page : new boolean[]{false, true}) {
            // The proxy answers every method with page, so isForMainFrame reports page. Only a
            // main-frame error, meaning the page itself failed, should show the error text.
            shadowOf(web).getWebViewClient().onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> page), null);
            assertEquals(page, screen.findViewById(R.id.txtChartDownloadError).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        // With consent already stored, no consent dialog opens, so the latest dialog is the rate
        // dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putBoolean("consent", true).commit();
        startApp();
        shadowOf(controller.get()).clickMenuItem(R.id.menuRate);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate the app", shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=no.syrolin.oilwidget", store.getDataString());
    }

    @Test
    public void widgetTapBringsBackTheOverview() {
        startApp();
        open(R.id.menuNews);
        // The widget's intent arrives as a new intent while the activity pauses and resumes.
        // goOverview makes the app replace the news screen with the energy fragment tagged energy.
        controller.pause().newIntent(new Intent().putExtra("goOverview", true)).resume();
        waitFor(() -> screen() instanceof EnergyFragment);
        assertEquals("energy", screen().getTag());
    }

    @Test
    public void offlineScreensShowTheErrorAndRefresh() {
        ConnectivityManager cm = (ConnectivityManager) startApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network tells the app it is offline. Each screen should then show its
        // error and refresh button instead of fetching.
        shadowOf(cm).setActiveNetworkInfo(null);
        int[] menu = {R.id.menuCommodities, R.id.menuNews, R.id.menuWebNews};
        for (int item : menu) {
            View view = open(item).getView();
            waitFor(() -> view.findViewById(R.id.btnChartRefresh).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, view.findViewById(R.id.txtChartDownloadError).getVisibility());
        }
        controller.get().setChartFragment("wti", "day", null, "$");
        waitFor(() -> screen() instanceof ChartFragment && screen().getView() != null
                && screen().getView().findViewById(R.id.btnChartRefresh).getVisibility() == View.VISIBLE);

        // Restoring the saved network info brings the app back online. Refresh reloads the chart
        // and hides its error, and reopening commodities loads its list with the refresh button
        // hidden.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen().getView().findViewById(R.id.btnChartRefresh).performClick();
        waitFor(() -> ChartTest.lineChart(screen()).getData() != null);
        assertEquals(View.INVISIBLE, screen().getView().findViewById(R.id.txtChartDownloadError).getVisibility());
        View commodities = open(R.id.menuCommodities).getView();
        ListView list = commodities.findViewById(R.id.listViewNews);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.INVISIBLE, commodities.findViewById(R.id.btnChartRefresh).getVisibility());
    }

    @Test
    public void screensShowTheErrorForTextThatIsNotJson() {
        // the host's web news page is HTML: every JSON request answered with it fails to parse
        System.setProperty(apiData.API_PROPERTY, apiData.getApiUrl(-1) + "webnews?then=");
        startApp();
        for (int item : new int[]{R.id.menuCommodities, R.id.menuNews}) {
            View view = open(item).getView();
            waitFor(() -> view.findViewById(R.id.btnChartRefresh).getVisibility() == View.VISIBLE);
        }
        controller.get().setChartFragment("wti", "day", null, "$");
        waitFor(() -> screen() instanceof ChartFragment && screen().getView() != null
                && screen().getView().findViewById(R.id.txtChartDownloadError).getVisibility() == View.VISIBLE);
    }
}
