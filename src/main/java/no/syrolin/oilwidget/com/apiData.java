package no.syrolin.oilwidget.com;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.URLEncoder;

import no.syrolin.oilwidget.Config;

import org.json.JSONObject;

/**
 * Requests to the finance host. Every call blocks, so callers run them off the UI thread.
 */
public class apiData {

    /**
     * System property that points every request at another host, e.g. a replacement on this
     * machine. Without it the base is the Config address that api picks.
     */
    public static final String API_PROPERTY = "oilwidget.api";

    /**
     * Base URL for api -1 (Config.defaultApi), 0 (Config.api) or 1 (Config.api_no_https).
     */
    public static String getApiUrl(int api) {
        int which = api == -1 ? Config.defaultApi : api;
        return System.getProperty(API_PROPERTY, which == 1 ? Config.api_no_https : Config.api);
    }

    /**
     * Quotes of the Brent, WTI and Gas chains stored in the "data" preferences, in that order. With
     * chains true it first fetches the chain document (diffs, news when news is "true", and the
     * current chain codes, which it stores). Never null: any failure gives a result whose
     * isFailed() is true.
     */
    public static apiDataResult getBackgroundDataV2(Context context, int api, String locale, String news, boolean chains) {
        apiDataResult result = new apiDataResult();
        try {
            String base = getApiUrl(api);
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
            if (chains) {
                String chain = wget.get(base + "chains?news=" + encode(news) + "&l=" + encode(locale));
                JSONObject codes = new JSONObject(chain).getJSONObject("chains");
                settings.edit()
                        .putString("brent_chain", codes.getString("brent"))
                        .putString("wti_chain", codes.getString("wti"))
                        .putString("gas_chain", codes.getString("gas"))
                        .apply();
                result.setChain(chain);
            }
            String symbols = settings.getString("brent_chain", Config.BRENT_CHAIN) + ","
                    + settings.getString("wti_chain", Config.WTI_CHAIN) + ","
                    + settings.getString("gas_chain", Config.GAS_CHAIN);
            JSONObject quotes = new JSONObject(wget.get(base + "quotes?s=" + encode(symbols)));
            result.setStockClosed(quotes.getBoolean("closed"));
            result.setHtml(quotes.getJSONArray("quotes").toString());
        } catch (Exception e) {
            e.printStackTrace();
            result.setFailed(true);
        }
        return result;
    }

    /**
     * Commodities as {"r":[...]} JSON text, or null when the request failed.
     */
    public static String GetBackgroundCommodities(String filter, String locale) {
        return get("commodities?l=" + encode(locale) + "&c=" + encode(filter));
    }

    /**
     * News as {"rows":[...]} JSON text, or null when the request failed.
     */
    public static String GetBackgroundNews(String locale) {
        return get("news?l=" + encode(locale));
    }

    /**
     * Chart rows of a benchmark over a range as {"rows":[...]} JSON text, or null when the request
     * failed.
     */
    public static String GetBackgroundChartData(String benchmark, String range) {
        return get("chart?b=" + encode(benchmark) + "&r=" + encode(range));
    }

    private static String get(String query) {
        try {
            return wget.get(getApiUrl(-1) + query);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
