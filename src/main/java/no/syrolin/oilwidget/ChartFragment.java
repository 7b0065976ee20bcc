package no.syrolin.oilwidget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import no.syrolin.oilwidget.com.apiData;
import no.syrolin.oilwidget.com.usage;
import no.syrolin.oilwidget.com.util;

import org.json.JSONArray;
import org.json.JSONObject;

/*****************************************************************************
 *
 * ChartFragment
 *
 * */
public class ChartFragment extends Fragment {

    //region instance variables
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";   // options
    private static final String ARG_PARAM5 = "param5";   // backgroundColor
    private static final String ARG_PARAM6 = "param6";   // chart title
    private static final String ARG_PARAM7 = "param7";   // unit
    private String benchmark;
    private String range;
    private String theme;
    private String options;
    private String description;
    private String unit = "$";    // defaults to $
    private String benchmarkKey;   // benchmark key used for data requests
    private LineChart mChart;
    private LineData currentDataSet;
    private boolean dark_mode = false;
    private boolean filled = true;
    private boolean isCandleChart = true;
    private boolean guideLines = true;
    private CandleStickChart candleChart;

    // Quote details
    private RelativeLayout quoteDetails;
    private TextView txtPriceLastClose;
    private ImageView imgPriceChange;
    private TextView txtPriceChange;
    private TextView txtPriceHigh;
    private TextView txtPriceLow;
    private ArrayList<String> labels;

    // error handling (progressbar, warning etc.)
    private ProgressBar spChartLoading;
    private TextView txtChartDownloadError;
    private ImageButton btnChartRefresh;

    // Firebase Analytics
    private FirebaseAnalytics mTracker;

    // true while the line chart is being touched
    private boolean isTouching = false;
    //endregion


    //region fragment boilerplate methods
    public ChartFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to return a config'ed instance of the ChartFragment
     *
     * @param benchmark - which commodity are we to graph?
     * @param range - time range for the price chart
     * @param theme - "0" = dark
     * @param options - extra text shown in the year range header
     * @param backgroundColor - background color
     * @param description - Chart Description header to be used (Live Cattle for example).
     * @param unit - String value containing currency unit ($ by default) used for labels etc.
     * @return instance of ChartFragment prepared with the requested properties
     */
    public static ChartFragment newInstance(String benchmark, String range,
                                            String theme, String options, int backgroundColor,
                                            String description, String unit) {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, benchmark);
        args.putString(ARG_PARAM2, range);
        args.putString(ARG_PARAM3, theme);
        args.putString(ARG_PARAM4, options);
        args.putInt(ARG_PARAM5, backgroundColor);
        args.putString(ARG_PARAM6, description);
        args.putString(ARG_PARAM7, unit);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, benchmark, range and theme stay null, and onCreateView fails on them.
        // Create the fragment through newInstance.
        if (getArguments() != null) {
            benchmark = getArguments().getString(ARG_PARAM1);
            range = getArguments().getString(ARG_PARAM2);
            theme = getArguments().getString(ARG_PARAM3);
            options = getArguments().getString(ARG_PARAM4);
            description = getArguments().getString(ARG_PARAM6);
            unit = getArguments().getString(ARG_PARAM7);

            // Honor user LineChart <> CandleChart view selection
            SharedPreferences dataSharedPrefs
                    = getActivity().getApplicationContext().
                          getSharedPreferences("data", Context.MODE_PRIVATE);
            isCandleChart = dataSharedPrefs.getBoolean("isCandleChart", true);

            // These checks must run after the saved preference is read, because they override it.
            // The "week" remap below depends on isCandleChart already being settled here.
            if ("day".equals(range)) { isCandleChart = false; }  // intra-day charts use the LineChart
            if ("wcs".equals(benchmark)
                    || "dubai".equals(benchmark)
                    || "oman".equals(benchmark)
                    || "rebco".equals(benchmark)
                    || "opec".equals(benchmark))
            {
                isCandleChart = false;   // these benchmarks always use the LineChart
            }
            else if ("week".equals(range) && isCandleChart) {
                // This applies only while the candle chart is still selected. After the remap,
                // formatLabel no longer sees "week", so these candle labels use the date format
                // instead of weekday and time.
                range = "7day";  // candle charts request the weekly range as "7day"
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // theme must be non-null. Only "0" selects dark mode, and any other value gives the light
        // styling.
        if (theme.equals("0")) {
            dark_mode = true;
        } else {
            dark_mode = false;
        }

        View view = inflater.inflate(R.layout.fragment_chart, container, false);

        //region Map benchmark names to their request keys
        benchmarkKey = benchmark;
        switch (benchmark)
        {
            case "Live Cattle":
                benchmarkKey = "cattle";
                break;
            case "Feeder Cattle":
                benchmarkKey = "feeder";
                break;
            case "Lean Hogs":
                benchmarkKey = "hogs";
                break;
            case "Heating Oil":
                benchmarkKey = "oil";
                break;
            case "Orange Juice":
                benchmarkKey = "orange";
                break;
            case "RBOB Gasoline":
                benchmarkKey = "rbob";
                break;
            case "Soybeans":
                benchmarkKey = "soybean";
                break;
            case "Soybean Meal":
                benchmarkKey = "sm";
                break;
            case "Soybean Oil":
                benchmarkKey = "bo";
                break;
            case "Rough Rice":
                benchmarkKey = "rice";
                break;
            case "Oats":
                benchmarkKey = "oat";
                break;
            case "Platinum":
                benchmarkKey = "pl";
                break;
            case "Palladium":
                benchmarkKey = "pa";
                break;
            case "Copper":
                benchmarkKey = "hg";
                break;
            case "Aluminum":
                benchmarkKey = "ali";
                break;
        }
        //endregion

        // Find UI elements for Quote Details etc.
        TextView txtChartYearRangeHeader = (TextView) view.findViewById(R.id.txtChartYearRangeHeader);
        TextView txtChartYearRange = (TextView) view.findViewById(R.id.txtChartYearRange);
        RelativeLayout chartYearRange = (RelativeLayout) view.findViewById(R.id.chartYearRange);

        quoteDetails = (RelativeLayout) view.findViewById(R.id.quoteDetails);
        // The panel starts GONE so that setQuoteDetails is allowed to fill and animate it.
        quoteDetails.setVisibility(View.GONE);
        txtPriceLastClose = (TextView) view.findViewById(R.id.txtPriceLastClose);
        imgPriceChange = (ImageView) view.findViewById(R.id.imgPriceChange);
        txtPriceChange = (TextView) view.findViewById(R.id.txtPriceChange);
        txtPriceHigh = (TextView) view.findViewById(R.id.txtPriceHigh);
        txtPriceLow = (TextView) view.findViewById(R.id.txtPriceLow);

        mChart = (LineChart) view.findViewById(R.id.barChart1);

        // Candle chart instance
        candleChart = (CandleStickChart) view.findViewById(R.id.candleStickChart);

        ImageButton btnChartStyle = (ImageButton) view.findViewById(R.id.btnChartStyle);

        // Options either show an empty year range header ("null+btn")
        // or supply the text shown in it
        if (options != null && !options.isEmpty() && options.equals("null+btn"))
        {
            guideLines = false;

            chartYearRange.setVisibility(View.VISIBLE);
            txtChartYearRange.setVisibility(View.INVISIBLE);
            txtChartYearRangeHeader.setVisibility(View.INVISIBLE);
        }
        else if (options != null && !options.isEmpty() && !options.equals("null"))
        {
            guideLines = false;

            chartYearRange.setVisibility(View.VISIBLE);
            txtChartYearRange.setText(options);
        }

        // Set onClick behaviour for the chart style button
        btnChartStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    MainActivity ma = ((MainActivity) getActivity());
                    // Flips the saved chart style, which onCreate reads for the reloaded chart.
                    SharedPreferences dataSharedPrefs = ma.getApplicationContext()
                            .getSharedPreferences("data", Context.MODE_PRIVATE);
                    dataSharedPrefs.edit().putBoolean("isCandleChart",
                            !dataSharedPrefs.getBoolean("isCandleChart", true)).apply();
                    // The activity reloads the chart with the mapped request key, its current
                    // range and no options. If the host is not a MainActivity, the cast fails and
                    // the exception is only logged.
                    ma.setChartFragment(benchmarkKey, ma.CurrentChartRange, null, unit);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        // refresh button / download error / spinner controls
        spChartLoading = (ProgressBar) view.findViewById(R.id.spChartLoading);
        txtChartDownloadError = (TextView) view.findViewById(R.id.txtChartDownloadError);
        btnChartRefresh = (ImageButton) view.findViewById(R.id.btnChartRefresh);
        btnChartRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChartRefresh_Click();
            }
        });


        // Track whether the line chart is being touched
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouching = true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isTouching = false;
                }

                // let the chart handle the event as well
                return false;
            }
        });

        // Download the chart data in the background
        getJsonTask getJsonTask = new getJsonTask();
        getJsonTask.execute("");

        // Record usage
        usage.addUsage(getActivity(), "USAGE_ActivityChart");

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Screen rotated to landscape
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setValueVisibleLineChart();
            setValueVisibleCandleChart();

            quoteDetails.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setValueVisibleLineChart();
            setValueVisibleCandleChart();

            quoteDetails.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    /**
     * Exposes the internal touch state of LineChart
     * @return true if the fragment is visible and the line chart is being touched
     */
    public boolean isTouching() {
        // This reports false whenever the fragment is hidden, even if the last touch never reached
        // ACTION_UP.
        return isVisible() && isTouching;
    }

    //region page / fragment boilerplate event logic

    /**
     * Simply reattempts to initiate the Async api data download
     */
    private void btnChartRefresh_Click() {
        // The error controls are hidden before the retry. onPreExecute then shows the spinner.
        btnChartRefresh.setVisibility(View.INVISIBLE);
        txtChartDownloadError.setVisibility(View.INVISIBLE);
        getJsonTask getJsonTask = new getJsonTask();
        getJsonTask.execute("");
    }

    /**
     * Parses the downloaded chart data and graphs it out.
     *
     */
    private void parseJson(String response) {

        // Attempt JSONArray parse, if theres any exception thrown, whatever it is, theres nothing
        // that can be done save mark the UI accordingly.
        try
        {
            // Any failure lands in the catch below. This includes the "Error: No Network" string
            // from doInBackground and a null response, since neither is a JSON object.
            JSONObject jObj = new JSONObject(response);
            JSONArray dataArray = jObj.getJSONArray("rows");

            if (isCandleChart)
            {
                CandleData oChartData = buildCandleChartDataSet(dataArray);      // open, high, low, close

                candleChart.setVisibility(View.VISIBLE);
                buildChartCandle(oChartData);
            } else
            {
                LineData oChartData = buildLineChartDataSet(dataArray);     // single value per point

                // The line chart stays hidden while its data is built. buildLineChart makes it
                // visible again once the data is set.
                mChart.setVisibility(View.INVISIBLE);
                buildLineChart(oChartData);
            }
        }
        catch (Exception ex)
        {
            // The spinner is hidden by onPostExecute after this returns, whether or not the parse
            // succeeded.
            ex.printStackTrace();
            btnChartRefresh.setVisibility(View.VISIBLE);
            txtChartDownloadError.setVisibility(View.VISIBLE);
        }

    }
    //endregion

    //region instance logic

    /**
     * Formats the xAxis label from UTC date to appropriate string based on various conditions
     *
     * @param text String containing the UTC formatted date string
     * @return String containing either Day Of Week, Date or Time based on the current selected date range
     */
    private String formatLabel(String text) {

        String label = null;

        // Only the exact values "day" and "week" get weekday and time labels. Every other range,
        // including "7day", is parsed as a "dd.MM.yyyy" date and formatted with the device's
        // locale date format.
        if (range.equals("day") || range.equals("week")) {
            //"03.08.2016 08:00:00" // "EEE HH:mm"
            label = util.formatUTCDateStrToHourStr(getActivity(), text, "dd.MM.yyyy HH:mm:ss",
                    "EEE HH:mm", "EEE h:mm aa");
        } else {

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            Date convertedDate = null;
            try {
                convertedDate = sdf.parse(text);
            } catch (ParseException e) {
            }

            java.text.DateFormat dateFormat = DateFormat.getDateFormat(getActivity());
            label = dateFormat.format(convertedDate);
        }

        // "n/a" is returned only when the chosen formatter produced null.
        return (label != null) ? label : "n/a";
    }

    /**
     * Builds the line chart data set from the downloaded rows
     *
     * @throws Exception
     */
    private LineData buildLineChartDataSet(JSONArray dataArray) throws Exception {

        // store datapoint labels
        labels = new ArrayList<String>();
        // Add datapoints
        ArrayList<Entry> entries = new ArrayList<>();

        // Boxed values are used so that null can mean no value has been seen yet.
        Float currentPrice = null;
        Float high = null;
        Float low = null;

        for (int i = 0; i < dataArray.length(); i++) {

            JSONObject data = dataArray.getJSONObject(i);

            String lbl = data.getString("l");//l
            String sval = data.getString("v");//v
            Float val = util.tryParseFloat(sval);
            // want last price (so we can show latest w/delta)
            if (i == dataArray.length() - 1) {
                currentPrice = val; // last point
            }
            // track min/max values (for the high/low charts)
            else {
                if (low == null) {
                    low = val;
                } else if (val != null && val < low) {
                    low = val;
                }

                if (high == null) {
                    high = val;
                } else if (val != null && val > high) {
                    high = val;
                }
            }

            // Every row adds a label, so an entry's x index i names its own label. Rows whose value
            // does not parse get no entry.
            labels.add(formatLabel(lbl));
            if (val != null) {
                entries.add(new Entry(val, i));
            }
        }

        // Reality checking
        if (currentPrice != null && high != null && low != null) {
            setQuoteDetails(currentPrice, high, low);
        }


        // Populate the Line Chart
        LineDataSet oDataSet;

        oDataSet = new LineDataSet(entries, null);
        oDataSet.setDrawCubic(true);
        oDataSet.setDrawFilled(filled);

        Context context = getActivity();
        oDataSet.setValueTextColor(getColor(context, R.attr.chartValueTextColor));
        oDataSet.setFillColor(getColor(context, R.attr.chartFill));
        oDataSet.setColor(getColor(context, R.attr.chartColor));
        oDataSet.setCircleColor(getColor(context, R.attr.chartCircleColor));
        // Fill alpha runs from 0 to 255, so 120 is just under half opacity.
        oDataSet.setFillAlpha(120);
        oDataSet.setCircleSize(0f);   // don't render circle size
        oDataSet.setValueTextSize(13f);
        oDataSet.setDrawHorizontalHighlightIndicator(false); // no horizontal highlight line
        oDataSet.setDrawVerticalHighlightIndicator(true);    // but definitely a vertical guideline

        oDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                // Values are shown as raw floats, for example 52.5 prints as "52.5", with no fixed
                // decimals.
                return Float.toString(value);
            }
        });
        return (new LineData(labels, oDataSet));
    }

    /**
     * Builds the candle chart data set from the downloaded rows
     *
     * @param dataArray rows with label, open, high, low, close and volume values
     * @return candle chart data
     * @throws Exception
     */
    private CandleData buildCandleChartDataSet(JSONArray dataArray) throws Exception {


        labels = new ArrayList<String>();
        ArrayList<CandleEntry> entries = new ArrayList<>();

        Float currentPrice = null;
        Float high = null;
        Float low = null;

        for (int i = 0; i < dataArray.length(); i++) {

            JSONObject data = dataArray.getJSONObject(i);

            String l = data.getString("l");
            String sOpen = data.getString("o");
            String sHigh = data.getString("h");
            String sLow = data.getString("lo");
            String sClose = data.getString("v");
            // A missing or non-integer "vo", or any other missing field, throws JSONException.
            // That fails the whole parse and shows the error and refresh controls.
            Integer iVol = data.getInt("vo");

            Float open = util.tryParseFloat(sOpen);
            Float candleHigh = util.tryParseFloat(sHigh);
            Float candleLow = util.tryParseFloat(sLow);
            Float close = util.tryParseFloat(sClose);

            // want last price (so we can show latest w/delta)
            if (i == dataArray.length() - 1) {
                currentPrice = close;
            }
            // track min/max values (for the high/low charts)
            else {
                if (low == null) {
                    low = close;
                } else if (close != null && close < low) {
                    low = close;
                }

                if (high == null) {
                    high = close;
                } else if (close != null && close > high) {
                    high = close;
                }
            }

            // As in the line chart, every row adds a label, and only rows whose values all parsed
            // add an entry.
            labels.add(formatLabel(l));

            // MPAndroidChart takes the candle values in the order x index, shadow high, shadow
            // low, open, close.
            if (open != null && candleHigh != null && candleLow != null && close != null) {
                entries.add(new CandleEntry(i, candleHigh, candleLow, open, close));
            }
        }

        // Reality checking
        if (currentPrice != null && high != null && low != null) {
            setQuoteDetails(currentPrice, high, low);
        }

        // Populate the Candle Chart
        CandleDataSet oDataSet = new CandleDataSet(entries, null);

        Context context = getActivity();
        oDataSet.setValueTextColor(getColor(context, R.attr.chartValueTextColor));
        oDataSet.setColor(getColor(context, R.attr.chartColor));

        // styling
        oDataSet.setValueTextSize(13f);
        oDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        oDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        oDataSet.setIncreasingColor(getColor(context, R.attr.chartIncreasingColor));
        oDataSet.setDecreasingColor(getColor(context, R.attr.chartDecreasingColor));
        oDataSet.setShadowColor(Color.LTGRAY);
        oDataSet.setShadowWidth(0.8f);
        // disable horizontal selection highlight
        // but leave vertical selection highlight
        oDataSet.setDrawHorizontalHighlightIndicator(false);
        oDataSet.setDrawVerticalHighlightIndicator(true);

        oDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return Float.toString(value);
            }
        });


        return (new CandleData(labels, oDataSet));
    }

    /**
     * Encapsulates MPAndroidChart spec for loading data and graphing it
     *
     * @param oChartData line chart data to show
     */
    private void buildLineChart(LineData oChartData) {

        currentDataSet = oChartData;


        XAxis xAxis = mChart.getXAxis();

        YAxis yAxisLeft = mChart.getAxisLeft();
        YAxis yAxisRight = mChart.getAxisRight();


        if (dark_mode) {
            xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.chartXTextColor));
            yAxisLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.chartLeftTextColor));

            mChart.setBorderColor(ContextCompat.getColor(getActivity(), R.color.chartBorderColor));
            mChart.setDrawGridBackground(false);

            mChart.setDescriptionColor(ContextCompat.getColor(getActivity(), R.color.chartBorderColor));
        }

        // Y
        yAxisLeft.setTextSize(13f);
        // The left axis fits the data range instead of starting at zero.
        yAxisLeft.setStartAtZero(false);

        yAxisLeft.setDrawGridLines(guideLines); //y grid lines

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);

        xAxis.setDrawGridLines(false);

        // this is Right Y Axis Stuff
        yAxisRight.setEnabled(false);

        mChart.setData(currentDataSet);
        mChart.getLegend().setEnabled(false);
        // Descriptions are chosen from the original benchmark value, not the mapped request key.
        // Names without a match use the description argument.
        if (benchmark.equals("wti")) {
            mChart.setDescription("West Texas Intermediate (WTI)");
        } else if (benchmark.equals("brent")) {
            mChart.setDescription("Brent - Europe");
        } else if (benchmark.equals("gas")) {
            mChart.setDescription("Natural Gas");
        } else if (benchmark.equals("rebco")) {
            mChart.setDescription("Russian Export Blend Crude Oil");
        } else if (benchmark.equals("dubai")) {
            mChart.setDescription("Dubai Crude Oil");
        } else if (benchmark.equals("wcs")) {
            mChart.setDescription("Western Canadian Select");
        } else if (benchmark.equals("opec")) {
            mChart.setDescription("OPEC Basket Price");
        } else if (benchmark.equals("oman")) {
            mChart.setDescription("Oman Crude Oil");
        } else {
            mChart.setDescription(description);   // allow chart description header to be externally sourced
        }
        mChart.notifyDataSetChanged();

        mChart.setVisibility(View.VISIBLE);
        setValueVisibleLineChart();

        // The marker view gets the same label list that was used for the x axis. Each data build
        // replaces that list.
        ChartLineMarkerView mv = new ChartLineMarkerView(getActivity(), labels);
        mChart.setMarkerView(mv);

        mChart.animateX(400);
    }

    /**
     * Encapsulates MPAndroidChart spec for loading data and graphing it
     *
     * @param oChartData candle chart data to show
     */
    private void buildChartCandle(CandleData oChartData) {
        XAxis xAxis = candleChart.getXAxis();

        YAxis yAxisLeft = candleChart.getAxisLeft();
        YAxis yAxisRight = candleChart.getAxisRight();

        if (dark_mode) {
            xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.chartXTextColor));
            yAxisLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.chartLeftTextColor));

            candleChart.setBorderColor(ContextCompat.getColor(getActivity(), R.color.chartBorderColor));
            candleChart.setDrawGridBackground(false);

            candleChart.setDescriptionColor(ContextCompat.getColor(getActivity(), R.color.chartBorderColor));
        }

        // Y
        yAxisLeft.setTextSize(13f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);
        xAxis.setDrawGridLines(false);

        yAxisLeft.setStartAtZero(false);
        yAxisLeft.setDrawGridLines(guideLines);

        yAxisRight.setEnabled(false);

        candleChart.setData(oChartData);
        candleChart.getLegend().setEnabled(false);
        if (benchmark.equals("wti")) {
            candleChart.setDescription("West Texas Intermediate (WTI)");
        } else if (benchmark.equals("brent")) {
            candleChart.setDescription("Brent - Europe");
        } else if (benchmark.equals("gas")) {
            candleChart.setDescription("Natural Gas");
        } else if (benchmark.equals("rebco")) {
            candleChart.setDescription("Russian Export Blend Crude Oil");
        } else if (benchmark.equals("dubai")) {
            candleChart.setDescription("Dubai Crude Oil");
        } else if (benchmark.equals("wcs")) {
            candleChart.setDescription("Western Canadian Select");
        } else if (benchmark.equals("opec")) {
            candleChart.setDescription("OPEC Basket Price");
        } else if (benchmark.equals("oman")) {
            candleChart.setDescription("Oman Crude Oil");
        } else {
            candleChart.setDescription(description);   // allow chart description header to be externally sourced
        }
        candleChart.notifyDataSetChanged();

        candleChart.setVisibility(View.VISIBLE);
        setValueVisibleCandleChart();

        ChartCandleMarkerView mv = new ChartCandleMarkerView(getActivity(), labels);
        candleChart.setMarkerView(mv);

        // filled is never changed in this class, so the candle chart always animates along Y.
        if (filled) {
            candleChart.animateY(400);
        } else {
            candleChart.animateX(400);
        }
    }

    /**
     * Bind double data values to appropriate UI elements, TextViews and images etc.
     *
     * @param currentPrice - current benchmark price
     * @param day_open     - highest earlier price in the range
     * @param day_close    - lowest earlier price in the range
     */
    private void setQuoteDetails(float currentPrice, float day_open, float day_close) {

        // This runs only in portrait and only while the panel is still GONE. Once it has been made
        // VISIBLE, here or by a rotation to portrait, later calls do nothing, so the grow
        // animation plays at most once per view.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && quoteDetails.getVisibility() == View.GONE) {

            // quote details are only shown when no options are set
            if (options != null && !options.isEmpty()) {
                return;
            }

            String s;

            // Last price
            DecimalFormat df = new DecimalFormat("0.00");

            Context context = getActivity();

            txtPriceLastClose.setText(unit + df.format(currentPrice));

            float priceChange = currentPrice - day_open;
            // currentPrice - priceChange equals day_open, so this is the change as a percent of
            // day_open. Because day_open receives the highest earlier close, the change is
            // measured from that high. For example, a high of 50.00 and a current price of 45.00
            // show "-5.00 (-10.00)". If day_open is 0, the float division gives infinity or NaN
            // instead of throwing.
            float percentChange = ((priceChange) / ((currentPrice - priceChange))) * 100;

            // Green means the last close is at or above the earlier high. Anything lower shows
            // red.
            if (currentPrice >= day_open) {
                imgPriceChange.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.arrow_down_green_24dp));
                txtPriceChange.setTextColor(ContextCompat.getColor(context,
                        R.color.priceChangeUp));
            } else {
                imgPriceChange.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.arrow_down_red_24dp));
                txtPriceChange.setTextColor(ContextCompat.getColor(context, R.color.priceChangeDown));
            }

            s = df.format(priceChange) + " (" + df.format(percentChange) + ")";
            txtPriceChange.setText(s);

            // The high shown is the larger of the current price and the earlier high.
            if (currentPrice > day_open) {
                txtPriceHigh.setText(df.format(currentPrice));
            } else {
                txtPriceHigh.setText(df.format(day_open));
            }

            // The low shown is the smaller of the current price and the earlier low.
            if (currentPrice < day_close) {
                txtPriceLow.setText(df.format(currentPrice));
            } else {
                txtPriceLow.setText(df.format(day_close));
            }


            // The panel's height is animated from 0 to quoteDetailsHeight over 500 ms. The
            // interpolator set on the AnimatorSet applies to this animator.
            ValueAnimator animator = ValueAnimator.ofInt(0,
                    getResources().getDimensionPixelOffset(R.dimen.quoteDetailsHeight))
                    .setDuration(500);

            // Grow the quote details panel to its full height
            animator.addUpdateListener(animation -> {
                Integer value = (Integer) animation.getAnimatedValue();
                quoteDetails.getLayoutParams().height = value;

                quoteDetails.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(animator);
            animatorSet.start();

            // The panel is marked VISIBLE right away, and its height then grows on each frame of
            // the animation.
            quoteDetails.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region helper methods
    @Override
    public void onDetach() {
        super.onDetach();

        ((MainActivity) getActivity()).invalidateOptionsMenu();
    }

    private void setValueVisibleLineChart() {
        // Limit the number of drawn values by screen size
        // to prevent squish

        try
        {
            // Any failure here, such as no attached activity, is only logged. In that case the
            // chart keeps its previous value count.
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

            float dpX = util.convertPixelsToDp(metrics.widthPixels, getActivity());
            float dpY = util.convertPixelsToDp(mChart.getHeight(), getActivity());

            // large screen / full landscape
            if (dpX > 700 && dpY > 300) {
                mChart.setMaxVisibleValueCount(50);
            }

            // mid screen / full portrait
            else if (dpX > 700) {
                mChart.setMaxVisibleValueCount(22);
            }

            // small screen / full portrait
            else if (dpX > 500) {
                mChart.setMaxVisibleValueCount(20);
            }

            // bordline obscenly small screen / full portrait
            else if (dpX > 300) {
                mChart.setMaxVisibleValueCount(10);
            }

            // obscenely small screen / full portrait
            else {
                mChart.setMaxVisibleValueCount(7);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void setValueVisibleCandleChart() {
        // Limit the number of drawn values by screen size
        // to prevent squish

        try
        {
            // This uses the same thresholds as the line chart, measured against the candle chart's
            // height.
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

            float dpX = util.convertPixelsToDp(metrics.widthPixels, getActivity());
            float dpY = util.convertPixelsToDp(candleChart.getHeight(), getActivity());

            // large screen / full landscape
            if (dpX > 700 && dpY > 300) {
                candleChart.setMaxVisibleValueCount(50);
            }

            // mid screen / full portrait
            else if (dpX > 700) {
                candleChart.setMaxVisibleValueCount(22);
            }

            // small screen / full portrait
            else if (dpX > 500) {
                candleChart.setMaxVisibleValueCount(20);
            }

            // bordline obscenly small screen / full portrait
            else if (dpX > 300) {
                candleChart.setMaxVisibleValueCount(10);
            }

            // obscenely small screen / full portrait
            else {
                candleChart.setMaxVisibleValueCount(7);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves a color attribute from the current theme
     *
     * @param context context whose theme is used
     * @param attrId  attribute to resolve
     * @return the resolved color value
     */
    private int getColor(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // If the theme lacks the attribute, resolveAttribute returns false and data keeps its
        // initial value.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }
    //endregion

    /**
     * Downloads the chart data in the background
     */
    public class getJsonTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spChartLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Without a network, a marker string is returned instead of data. parseJson cannot
            // parse it as JSON, so the error and refresh controls appear.
            if(!util.isNetworkAvailable(getActivity())) {
                return "Error: No Network";
            }
            else {

                if (benchmarkKey.equals("opec") && range.equals("day")) {
                    // This changes the shared range field on the background thread before
                    // parseJson reads it. As a result, labels for this request use the "week"
                    // branch of formatLabel.
                    range = "week";
                }

                return apiData.GetBackgroundChartData(benchmarkKey, range);
            }
        }

        @Override
        protected void onPostExecute(String response) {

            parseJson(response);
            spChartLoading.setVisibility(View.INVISIBLE);
        }
    }

}
