// Stand-in for MPAndroidChart 2.x, which no registry serves here.
// It keeps what it is given and draws nothing more.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
