// Stand-in for MPAndroidChart 2.x, which no registry serves here.
// It keeps what it is given and draws nothing more.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class CandleData extends ChartData<CandleDataSet> {

    public CandleData(ArrayList<String> xVals, CandleDataSet dataSet) {
        super(xVals, dataSet);
    }
}
