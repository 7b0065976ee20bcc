/*
 * Fragment that shows a pull-to-refresh list of commodity prices. On view creation, and again on
 * each swipe or refresh-button tap, it starts an AsyncTask that fetches a JSON string off the main
 * thread. Back on the main thread, parseJson builds CommoditiesData rows into a new adapter, or
 * reveals the error text and refresh button. The task toggles the spinner around the fetch.
 * Tapping a row asks the hosting MainActivity to open a chart for that commodity.
 */
package no.syrolin.oilwidget;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Locale;

import no.syrolin.oilwidget.com.apiData;
import no.syrolin.oilwidget.com.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommoditiesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set from the second argument in onCreateView, where "0" means dark.
     */
    private boolean dark_mode = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listViewCommodities;
    private TextView txtDownloadError;
    private ImageButton btnRefresh;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommoditiesFragment.
     */
    public static CommoditiesFragment newInstance(String param1, String param2) {
        CommoditiesFragment fragment = new CommoditiesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CommoditiesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This dereferences the argument read in onCreate, so the fragment expects to be created
        // through newInstance with a non-null second parameter.
        if(mParam2.equals("0")){ // Dark mode
            dark_mode = true;
        }else{ // Light mode
            dark_mode = false;
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_commodities, container, false);
        // Views must be bound before the task starts, because onPreExecute posts to the swipe
        // layout right away.
        setViews(v);

        new GetFinanceDataYQLAsync().execute("");

        return v;
    }

    private void setViews(View v) {
        listViewCommodities = (ListView) v.findViewById(R.id.listViewNews);

        txtDownloadError = (TextView) v.findViewById(R.id.txtChartDownloadError);
        btnRefresh = (ImageButton) v.findViewById(R.id.btnChartRefresh);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                btnChartRefresh_Click();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        btnChartRefresh_Click();
                    }
                }
        );

        listViewCommodities.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int pos, long id) {
                        TextView txtchartName = (TextView) view.findViewById(R.id.txtEnergyName);
                        TextView txtPriceFormat = (TextView) view.findViewById(R.id.txtEnergyPriceFormat);
                        // Only the first character of the price-format text is passed on as the
                        // chart format. An empty format text throws
                        // StringIndexOutOfBoundsException here.
                        String priceFormatLetterOnly = ((TextView) view.findViewById(R.id.txtEnergyPriceFormat)).getText().toString().substring(0,1);

                        // The left title is the commodity name. The right title is name and format
                        // joined by " - ", for example "Gold - USD/oz".
                        showChart(txtchartName.getText().toString(), txtchartName.getText().toString() + " - " + txtPriceFormat.getText().toString(), priceFormatLetterOnly);
                    }
                }
        );
    }

    private void parseJson(String jsonStr) {
        try {
            // The same sentinel string that doInBackground returns when offline is treated like an
            // empty or null reply.
            if (jsonStr != null && !jsonStr.isEmpty() && !jsonStr.equals("Error: No Network")) {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // The reply must be an object with an array under "r". Each element needs string
                // keys r, n, p, s, c and f, passed in that order as real name, name, price,
                // symbol, change and format.
                JSONArray response = jsonObj.getJSONArray("r");

                ArrayList<CommoditiesData> commoditiesDataList = new ArrayList<>();

                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject mobj = response.getJSONObject(i);

                        // A missing key in any element throws, and the catch below then shows the
                        // error with no rows set.
                        commoditiesDataList.add(new CommoditiesData(
                                mobj.getString("r"),
                                mobj.getString("n"),
                                mobj.getString("p"),
                                mobj.getString("s"),
                                mobj.getString("c"),
                                mobj.getString("f")
                        ));
                    }

                    // A fresh adapter is installed on every successful load, replacing the
                    // previous rows wholesale.
                    CommoditiesAdapter adapter = new CommoditiesAdapter(getActivity(), commoditiesDataList, R.layout.row_commodities);
                    listViewCommodities.setAdapter(adapter);
                } else {
                    // An empty array is shown as a download error, the same as a failed fetch.
                    setDownloadError();
                }
            } else { // If NO NETWORK or API is down
                setDownloadError();
            }
        } catch (Exception ex) {
            setDownloadError();
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the button and the swipe gesture. The error views are hidden before refetching so
     * they only reappear if this attempt fails too.
     */
    private void btnChartRefresh_Click(){
        btnRefresh.setVisibility(View.INVISIBLE);
        txtDownloadError.setVisibility(View.INVISIBLE);
        new GetFinanceDataYQLAsync().execute("");
    }

    /**
     * Only shows the views; the list keeps whatever adapter it had before.
     */
    private void setDownloadError() {
        btnRefresh.setVisibility(View.VISIBLE);
        txtDownloadError.setVisibility(View.VISIBLE);
    }

    public class GetFinanceDataYQLAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is set through post so the change runs on the layout's message queue,
            // after the view is laid out.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // When offline, the sentinel string is returned instead of calling the API, and
            // parseJson maps it to the error views.
            if (!util.isNetworkAvailable(getActivity())) { // Check if NETWORK available
                return "Error: No Network";
            }

            // The default locale string, for example "en_US", is sent with the request.
            return apiData.GetBackgroundCommodities(params[0], Locale.getDefault().toString());
        }

        @Override
        protected void onPostExecute(String result) {
            // Parsing runs on the main thread here because it touches the list and error views.
            parseJson(result);
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void showChart(String chartTitle, String chartTitleRight, String chartFormat) {
        try{
            MainActivity mainActivity = (MainActivity)getActivity();
            // Assumes the host is MainActivity; in any other activity the cast fails and the
            // exception is only printed. The activity's current chart range is reused for the new
            // chart.
            mainActivity.setChartFragment(chartTitle, mainActivity.CurrentChartRange, chartTitleRight, chartFormat);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
