/*
 * Popup marker for a candlestick chart. When an entry is highlighted, refreshContent fills the
 * text view with the entry's label and its open, high, low and close values, each formatted to two
 * decimals. The offset methods then place the popup centered above the point. The index of the
 * last refreshed entry is kept so the horizontal offset can push the popup further left near the
 * right end.
 */
package no.syrolin.oilwidget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Custom implementation of the MarkerView.
 */
public class ChartCandleMarkerView extends MarkerView {

    private DecimalFormat df = new DecimalFormat("0.00");
    private TextView tvValue;
    private ArrayList<String> labels;
    private Context context;
    private Integer currentIndex = 0;

    public ChartCandleMarkerView(Context context, ArrayList<String> labels) {
        super(context, R.layout.chart_candle_marker_view);
        this.labels = labels;
        this.context = context;
        tvValue = (TextView) findViewById(R.id.tvValue);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast assumes the chart feeds only candle entries; any other Entry type throws
        // ClassCastException.
        CandleEntry entry = (CandleEntry) e;
        currentIndex = entry.getXIndex();
        // The label list is indexed by the entry's x index, so it needs at least one label per x
        // position, or get throws IndexOutOfBoundsException.
        String s = "" + labels.get(e.getXIndex());
        s += "\n O: " + df.format(entry.getOpen());
        s += "\n H: " + df.format(entry.getHigh());
        s += "\n L: " + df.format(entry.getLow());
        s += "\n C: " + df.format(entry.getClose());
        tvValue.setText(s);
        highlight.toString();
    }

    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        Integer t = getWidth() / 2;
        // With 30 labels, indices 25 and up count as the last items (30 - 5), so the popup shifts
        // left by the dimension's pixel size on top of half its width.
        if(currentIndex >= labels.size()-5){ // If click last items
            t += context.getResources().getDimensionPixelOffset(R.dimen.chartCandleMarkerOffset);
        }
        // The sum is negated so the popup extends left from the point rather than right.
        return -t;
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
