/*
 * Popup marker for a line chart. refreshContent shows the highlighted entry's label with its value
 * to two decimals and records the entry's index. The offset methods use that index and the label
 * count to center the popup above the point, shifting it further left near the right end.
 */
package no.syrolin.oilwidget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Custom implementation of the MarkerView.
 */
public class ChartLineMarkerView extends MarkerView {

    private DecimalFormat df = new DecimalFormat("0.00");
    private TextView tvValue;
    private ArrayList<String> labels;
    private Context context;
    private Integer currentIndex = 0;

    public ChartLineMarkerView(Context context, ArrayList<String> labels) {
        super(context, R.layout.chart_line_marker_view);
        this.labels = labels;
        this.context = context;
        tvValue = (TextView) findViewById(R.id.tvValue);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        currentIndex = e.getXIndex();
        // For label "Mon" and value 71.5, the text is "Mon" and "71.50" on two lines.
        tvValue.setText(labels.get(e.getXIndex()) + "\n" + df.format(e.getVal()));
        highlight.toString();
    }

    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        Integer t = getWidth() / 2;
        // The threshold is four from the end here, versus five in the candle marker. With 20
        // labels, indices 16 and up get the extra left shift from the line-marker dimension.
        if(currentIndex >= labels.size()-4){ // If click last items
            t += context.getResources().getDimensionPixelOffset(R.dimen.chartLineMarkerOffset);
        }
        return -t;
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
