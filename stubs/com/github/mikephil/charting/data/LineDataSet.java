// Stand-in for MPAndroidChart 2.x, which no registry serves here.
// It keeps what it is given and draws nothing more.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawCubic(boolean enabled) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setFillColor(int color) {
    }

    public void setCircleColor(int color) {
    }

    public void setFillAlpha(int alpha) {
    }

    public void setCircleSize(float size) {
    }
}
