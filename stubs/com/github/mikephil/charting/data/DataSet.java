// Stand-in for MPAndroidChart 2.x, which no registry serves here.
// It keeps what it is given and draws nothing more.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class DataSet<E extends Entry> {

    private final List<E> yVals;
    private final String label;
    private ValueFormatter valueFormatter;

    public DataSet(List<E> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<E> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    /**
     * Style setters keep nothing in this stub, whereas MPAndroidChart's data set stores each value
     * for drawing.
     */
    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    public void setColor(int color) {
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
    }
}
