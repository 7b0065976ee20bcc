package no.syrolin.oilwidget.com;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * What one request to the host gave: the quotes JSON array ("html", cached by the overview as
 * "lastHtml"), the chain document when it was asked for, and whether the request failed.
 */
public class apiDataResult {

    private String html;
    private String chain;
    private boolean failed = false;
    private boolean stockClosed = false;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public boolean hasHtml() {
        return html != null && !html.isEmpty();
    }

    public String getChain() {
        return chain;
    }

    public void setChain(String chain) {
        this.chain = chain;
    }

    public boolean hasChain() {
        return chain != null && !chain.isEmpty();
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isStockClosed() {
        return stockClosed;
    }

    public void setStockClosed(boolean stockClosed) {
        this.stockClosed = stockClosed;
    }

    /**
     * One apiDataFormat per quote, in the order of the array: Brent, WTI, Gas as apiData asks.
     * Throws when html is not a JSON array of complete quotes.
     */
    public apiDataFormat[] parse() throws JSONException {
        JSONArray quotes = new JSONArray(html);
        apiDataFormat[] list = new apiDataFormat[quotes.length()];
        for (int i = 0; i < quotes.length(); i++) {
            list[i] = new apiDataFormat(quotes.getJSONObject(i));
        }
        return list;
    }
}
