/*
 * Downloads the news list for the device locale on a background task and shows it through a
 * NewsAdapter, or shows an error text and a refresh button when that fails. onCreateView binds the
 * views and starts the first download; the swipe gesture and the refresh button each start
 * another. The task shows the swipe spinner before loading, then on the UI thread passes the
 * response to parseJson, which expects a "rows" array, and hides the spinner. A tap on a row opens
 * the URL stored in that row's txtRowURL view.
 */
package no.syrolin.oilwidget;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * The value read from this key decides dark_mode in onCreateView.
     */
    private static final String ARG_PARAM2 = "param2";

    private boolean dark_mode = false;

    private ListView listViewNews;
    private TextView txtDownloadError;
    private ImageButton btnRefresh;

    private String mParam1;
    private String mParam2;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment newInstance(String param1, String param2) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsFragment() {
        // Required empty public constructor
    }

    /**
     * Reads both parameters only when arguments exist, so a fragment made without newInstance
     * leaves them null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mParam2 must be non-null here; "0" selects dark mode and any other value light mode.
        if (mParam2.equals("0")) {
            dark_mode = true;
        } else {
            dark_mode = false;
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        AnalyticsApplication app = (AnalyticsApplication) getActivity().getApplication();
        setViews(view);

        // The first download starts as the view is created; later ones come only from the swipe or
        // the refresh button.
        new GetFinanceDataYQLAsync().execute("");

        return view;
    }

    private void setViews(View view) {
        listViewNews = (ListView) view.findViewById(R.id.listViewNews);
        txtDownloadError = (TextView) view.findViewById(R.id.txtChartDownloadError);
        btnRefresh = (ImageButton) view.findViewById(R.id.btnChartRefresh);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        // Swipe and button share one handler, so both hide the error state before reloading.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                btnChartRefresh_Click();
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnChartRefresh_Click();
            }
        });

        listViewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The URL comes from the row's view, where NewsAdapter wrote it, not from the
                    // adapter's list; if no app can open it the exception is printed and nothing
                    // happens.
                    TextView txtThisUrl = (TextView) view.findViewById(R.id.txtRowURL);

                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(txtThisUrl.getText().toString()));
                    startActivity(browse);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Expects a shape like {"rows":[{"head":...,"net":...}]}, each element becoming one row; a
     * null or empty result, the no-network marker, a parse failure or an empty array all show the
     * error state and leave any earlier adapter in place.
     */
    private void parseJson(String json) {

        if (json != null && !json.isEmpty() && !json.equals("Error: No Network")) {

            try {

                JSONObject jsonObject = new JSONObject(json);
                JSONArray jA = jsonObject.getJSONArray("rows");

                ArrayList<JSONObject> newsItems = new ArrayList<JSONObject>();

                if (jA.length() > 0) {


                    for (int i = 0; i < jA.length(); i++) {

                        newsItems.add(jA.getJSONObject(i));
                    }

                    // A new adapter is built on every successful load instead of updating the old
                    // one.
                    NewsAdapter newsAdapter = new NewsAdapter(getActivity(), newsItems, R.layout.row_news);
                    listViewNews.setAdapter(newsAdapter);
                } else {
                    setDownloadError();
                }

            } catch (Exception ex) {
                setDownloadError();
                ex.printStackTrace();
            }
        } else {
            setDownloadError();
        }
    }

    /**
     * Hides the error state before restarting the task; setDownloadError shows it again if the new
     * load fails.
     */
    private void btnChartRefresh_Click() {
        btnRefresh.setVisibility(View.INVISIBLE);
        txtDownloadError.setVisibility(View.INVISIBLE);

        new GetFinanceDataYQLAsync().execute("");
    }

    private void setDownloadError() {
        btnRefresh.setVisibility(View.VISIBLE);
        txtDownloadError.setVisibility(View.VISIBLE);
    }

    public class GetFinanceDataYQLAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the refresh indicator

            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the layout's queue rather than called directly, so the spinner
                    // state is set on the UI thread after work already queued there.
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });

        }

        @Override
        protected String doInBackground(String... urls) {

            // Returns the marker string that parseJson checks for, so a missing network ends in
            // the error state without any request.
            if (!util.isNetworkAvailable(getActivity())) {
                return "Error: No Network";
            }

            // The default locale's toString, such as "en_US", is passed to the fetch.
            String newsLocale = Locale.getDefault().toString();
            return apiData.GetBackgroundNews(newsLocale);
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread, so parseJson can touch the views directly.
            parseJson(result);

            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }
}
