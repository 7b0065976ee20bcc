/*
 * Drives the chart screen through MainActivity against a local host: opening a chart from the
 * overview, changing range with the toolbar picker and style with the chart's button, and the
 * choice of candles or line by range and benchmark. It also checks that rows which fail to parse
 * leave the rest of the chart in place. Each new chart loads in the background, so every check
 * first waits with shownChart for that chart and its data.
 */
package no.syrolin.oilwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import no.syrolin.oilwidget.com.apiData;

import org.junit.Test;

public class ChartTest extends HostTest {

    /**
     * The chart layout holds both a line and a candle chart; which one gets data depends on range,
     * benchmark and style.
     */
    static LineChart lineChart(Fragment chart) {
        return chart.getView().findViewById(R.id.barChart1);
    }

    static CandleStickChart candleChart(Fragment chart) {
        return chart.getView().findViewById(R.id.candleStickChart);
    }

    static String text(Fragment chart, int id) {
        return ((TextView) chart.getView().findViewById(id)).getText().toString();
    }

    /**
     * Waits for a chart other than previous in the screen's place, and for its data.
     */
    ChartFragment shownChart(Fragment previous) {
        // Comparing with previous matters because the old chart stays in the container until the
        // replacement commits; without it the wait would end at once on the old chart.
        waitFor(() -> {
            Fragment shown = controller.get().getFragmentManager().findFragmentById(R.id.container);
            return shown instanceof ChartFragment && shown != previous && shown.getView() != null
                    && (lineChart(shown).getData() != null || candleChart(shown).getData() != null);
        });
        return (ChartFragment) controller.get().getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void chartShowsQuoteDetailsThenOtherRangeAndStyle() {
        // The first overview row's rig button opens its chart at the activity's starting range,
        // "day".
        startOverview().getChildAt(0).findViewById(R.id.btnEnergyRig).performClick();
        ChartFragment day = shownChart(null);
        ChartData<?> data = lineChart(day).getData();
        assertEquals(6, data.getXVals().size());
        assertEquals("$71.50", text(day, R.id.txtPriceLastClose));
        // 1.42 is 1.00 against 70.50, the close before 71.50, as a percentage: 1.00 / 70.50 =
        // 1.418.
        assertEquals("1.00 (1.42)", text(day, R.id.txtPriceChange));
        assertEquals("71.50", text(day, R.id.txtPriceHigh));
        assertEquals("66.50", text(day, R.id.txtPriceLow));
        Entry last = data.getDataSetByIndex(0).getYVals().get(5);
        ChartLineMarkerView marker = (ChartLineMarkerView) lineChart(day).getMarkerView();
        // The marker shows the point's x label and its price on two lines.
        marker.refreshContent(last, new Highlight());
        assertEquals(data.getXVals().get(5) + "\n71.50", ((TextView) marker.findViewById(R.id.tvValue)).getText().toString());
        assertTrue(loggedEvents().contains("USAGE_ActivityChart"));

        Spinner picker = controller.get().findViewById(R.id.spChartRange);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.setSelection(1);   // not the user's pick: nothing reloads
        // The selection lands asynchronously, so it is awaited before checking that the range
        // stayed "day".
        waitFor(() -> picker.getSelectedItemPosition() == 1);
        assertEquals("day", controller.get().CurrentChartRange);
        long t = SystemClock.uptimeMillis();
        // The down reaches the picker's touch listener, so the next selection counts as the user's
        // and reloads the open chart at RANGES[2], "month".
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        picker.setSelection(2);
        ChartFragment month = shownChart(day);
        assertEquals("month", controller.get().CurrentChartRange);
        // The month range opens as candles.
        assertEquals(6, candleChart(month).getData().getXVals().size());

        // Each press of the style button swaps to a new chart fragment, which shownChart tells
        // apart from the current one.
        month.getView().findViewById(R.id.btnChartStyle).performClick();
        ChartFragment line = shownChart(month);
        assertEquals(View.VISIBLE, lineChart(line).getVisibility());
        assertEquals(6, lineChart(line).getData().getXVals().size());
        line.getView().findViewById(R.id.btnChartStyle).performClick();
        assertEquals(View.VISIBLE, candleChart(shownChart(line)).getVisibility());
    }

    @Test
    public void candleOrLineByRangeAndBenchmarkWithTheirLabels() {
        MainActivity activity = startApp();
        // Opened directly with no description and the unit "$".
        activity.setChartFragment("wti", "week", null, "$");
        ChartFragment candleWeek = shownChart(null);
        // a candle week asks for "7day": one candle a day, dated labels
        assertEquals(6, candleChart(candleWeek).getData().getXVals().size());
        // No ":" in the last label means it carries a date and no time.
        assertFalse(candleChart(candleWeek).getData().getXVals().get(5).contains(":"));

        activity.setChartFragment("opec", "day", null, "$");
        ChartFragment opec = shownChart(candleWeek);
        // OPEC is always a line, and its day is a week of bars with weekday and time labels
        assertEquals(11, lineChart(opec).getData().getXVals().size());
        assertTrue(lineChart(opec).getData().getXVals().get(10).matches("\\w+ 15:00"));
        // Even with a null description, the chart carries the benchmark's name.
        assertEquals("OPEC Basket Price", lineChart(opec).getDescription());
    }

    /**
     * Builds one host chart row with the same text as value, open, high and low, and volume 100;
     * "n/a" gives a row with no number.
     */
    static String row(String day, String value) {
        return "{\"l\":\"" + day + ".12.2026 10:00:00\",\"v\":\"" + value + "\",\"o\":\"" + value
                + "\",\"h\":\"" + value + "\",\"lo\":\"" + value + "\",\"vo\":100}";
    }

    @Test
    public void rowsThatDoNotParseKeepTheChartAndTheLabels() throws Exception {
        // a host whose chart has a middle day without a price
        byte[] rows = ("{\"rows\":[" + row("01", "61.50") + "," + row("02", "n/a") + "," + row("03", "63.50") + "]}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back with getAddress().getPort(); every
        // path answers with the same three rows.
        HttpServer gaps = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gaps.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, rows.length);
            exchange.getResponseBody().write(rows);
            exchange.close();
        });
        gaps.start();
        MainActivity activity = startApp();
        // Set after startApp, so only the chart requests made after this line reach this server.
        System.setProperty(apiData.API_PROPERTY, "http://127.0.0.1:" + gaps.getAddress().getPort() + "/");
        activity.setChartFragment("wti", "day", null, "$");
        ChartFragment line = shownChart(null);
        // All three labels stay, including the day without a price.
        assertEquals(3, lineChart(line).getData().getXVals().size());
        // The second point sits at x index 2, so the "n/a" row adds no point but keeps its label
        // slot.
        assertEquals(2, lineChart(line).getData().getDataSetByIndex(0).getYVals().get(1).getXIndex());
        // Last close and low are taken from the two parsed rows only.
        assertEquals("$63.50", text(line, R.id.txtPriceLastClose));
        assertEquals("61.50", text(line, R.id.txtPriceLow));

        activity.setChartFragment("wti", "month", null, "$");
        ChartFragment candles = shownChart(line);
        assertEquals(3, candleChart(candles).getData().getXVals().size());
        // Candles keep three labels but make only two entries.
        assertEquals(2, candleChart(candles).getData().getDataSetByIndex(0).getEntryCount());
        // Stops the server with no delay.
        gaps.stop(0);
    }
}
