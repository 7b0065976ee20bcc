package no.syrolin.oilwidget.com;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One quote of the quotes array. Every value is kept as the text the host sent.
 */
public class apiDataFormat {

    private String LastTradePriceOnly;
    private String Change;
    private String DaysRange;
    private String Open;

    public apiDataFormat(JSONObject quote) throws JSONException {
        LastTradePriceOnly = quote.getString("LastTradePriceOnly");
        Change = quote.getString("Change");
        DaysRange = quote.getString("DaysRange");
        Open = quote.getString("Open");
    }

    public String getLastTradePriceOnly() {
        return LastTradePriceOnly;
    }

    public String getChange() {
        return Change;
    }

    public String getDaysRange() {
        return DaysRange;
    }

    public String getOpen() {
        return Open;
    }
}
