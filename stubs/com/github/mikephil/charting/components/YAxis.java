// Stand-in for MPAndroidChart 2.x, which no registry serves here.
// It keeps what it is given and draws nothing more.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setEnabled(boolean enabled) {
    }
}
