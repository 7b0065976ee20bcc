// Stand-in for MPAndroidChart 2.x, which no registry serves here.
// It keeps what it is given and draws nothing more.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
    }

    public void setIncreasingColor(int color) {
    }

    public void setDecreasingColor(int color) {
    }

    public void setShadowColor(int color) {
    }

    public void setShadowWidth(float width) {
    }
}
