/*
 * Shows one web page, whose address arrives as the first argument, in a WebView with JavaScript
 * on, while a progress bar covers the wait. The WebViewClient swaps the bar for the page once
 * loading reaches 100 percent. If the main page fails, it hides the bar and shows the error text
 * and the refresh button. The refresh button resets that state and calls loadWeb again, which
 * shows the error state at once when no network is available.
 */
package no.syrolin.oilwidget;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import no.syrolin.oilwidget.com.util;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsWebFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsWebFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private WebView webView;
    private TextView txtChartDownloadError;
    private ImageButton btnChartRefresh;
    private ProgressBar pbNewsWeb;

    private String mParam1;
    private String mParam2;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewsWebFragment.
     */
    public static NewsWebFragment newInstance(String param1, String param2) {
        NewsWebFragment fragment = new NewsWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsWebFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mParam1 is the URL that loadWeb opens.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news_web, container, false);

        AnalyticsApplication app = (AnalyticsApplication) getActivity().getApplication();
        String locale = Locale.getDefault().toString();

        pbNewsWeb = (ProgressBar) view.findViewById(R.id.pbNewsWeb);
        webView = (WebView) view.findViewById(R.id.webView);
        txtChartDownloadError = (TextView) view.findViewById(R.id.txtChartDownloadError);
        btnChartRefresh = (ImageButton) view.findViewById(R.id.btnChartRefresh);

        // A transparent background lets the fragment's layout show through while the page is
        // blank.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before loading is complete, so the bar is swapped for
                // the page only once progress reports 100.
                if (webView.getProgress() == 100) {
                    pbNewsWeb.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page counts; a failed image or script on it leaves the page shown.
                if (!request.isForMainFrame())
                    return;
                // The WebView's visibility is left as it was; only the bar is hidden and the error
                // text and refresh button shown.
                pbNewsWeb.setVisibility(View.GONE);
                btnChartRefresh.setVisibility(View.VISIBLE);
                txtChartDownloadError.setVisibility(View.VISIBLE);
            }
        });

        loadWeb();

        btnChartRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRefresh_Click();
            }
        });

        return view;
    }

    /**
     * Without a network no load starts and the error state is shown directly, so none of the
     * WebViewClient callbacks run.
     */
    private void loadWeb() {
        if (util.isNetworkAvailable(getActivity())) {
            webView.loadUrl(mParam1);
        } else {
            pbNewsWeb.setVisibility(View.GONE);
            btnChartRefresh.setVisibility(View.VISIBLE);
            txtChartDownloadError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bar and hides the error state before retrying, the same state a first load starts
     * from.
     */
    private void btnRefresh_Click() {
        pbNewsWeb.setVisibility(View.VISIBLE);
        btnChartRefresh.setVisibility(View.INVISIBLE);
        txtChartDownloadError.setVisibility(View.INVISIBLE);

        loadWeb();
    }
}
