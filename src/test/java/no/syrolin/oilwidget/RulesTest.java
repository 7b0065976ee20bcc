/*
 * Checks the app's rules without driving the UI: how an energy row turns raw quote strings into
 * price, change, close and range text, and how a commodity symbol splits into symbol and chain. It
 * also covers how quote JSON parses or fails, what a fetch from the host returns with and without
 * stored chains, and how the util helpers parse numbers and format times. Only
 * hostDataAsksStoredChainsAndFailsWithoutTheHost needs the host that HostTest starts. It also
 * depends on HostTest resetting the API property before each test, because it points that property
 * at a closed port.
 */
package no.syrolin.oilwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.TimeZone;

import no.syrolin.oilwidget.com.apiData;
import no.syrolin.oilwidget.com.apiDataFormat;
import no.syrolin.oilwidget.com.apiDataResult;
import no.syrolin.oilwidget.com.util;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends HostTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void energyDataPricesChangesAndPercentages() {
        EnergyData wti = new EnergyData("wti", "WTI", "CLT.NYM", 0, "80.50", "1.25", "78.10 - 81.20", "79.00", "80.00");
        // The close is derived as the price less the change: 80.50 - 1.25 = 79.25. The percentage
        // is the change against that close: 1.25 / 79.25 ≈ 1.58%.
        assertEquals("$80.50", wti.getPriceFormat());
        assertEquals("1.25 (1.58%)", wti.getChangeFormat());
        assertEquals("79.25", wti.getCloseFormat());
        assertEquals("78.10 - 81.20", wti.getDayRangeFormat());
        assertEquals("n/a - n/a", new EnergyData("wti", "WTI", "CLT", 0, "80.50", "1.25", "n/a", "79.00", "80.00").getDayRangeFormat());
        assertEquals("CLT", wti.getChainFormat());
        assertEquals(1, wti.priceChange());
        assertTrue(wti.isPriceHigher());
        // With the reset flag set, priceChange reports 0 even though the price went up.
        wti.setDoResetChange(true);
        assertEquals(0, wti.priceChange());

        EnergyData gas = new EnergyData("gas", "Gas", "NGT.NYM", 0, "3.000", "-0.100", "2.9 - 3.1", "3.05", "3.1");
        assertEquals("$3.000", gas.getPriceFormat());
        // The close is 3.000 + 0.100 = 3.100, and 0.100 / 3.100 ≈ 3.23%. The percentage carries no
        // sign; only the change does.
        assertEquals("-0.100 (3.23%)", gas.getChangeFormat());
        assertEquals(-1, gas.priceChange());
        assertFalse(gas.isPriceHigher());

        // a diff row: the benchmark less the diff, its close less the previous diff
        EnergyData wcs = new EnergyData("wcs", "WCS", "WCS Hardisty", 0, "70.00", "-2.00", "69.00 - 72.00", "71.00", null);
        // The price is 70.00 - 10.0 = 60.00. The benchmark close is 70.00 - (-2.00) = 72.00, less
        // the previous diff 9.0 gives 63.00. The change is 60.00 - 63.00 = -3.00, and 3.00 / 63.00
        // ≈ 4.76%. The range shifts by the diff: 69 - 72 becomes 59 - 62.
        wcs.setDiff(10.0, 9.0);
        assertEquals("$60.00", wcs.getPriceFormat());
        assertEquals("63.00", wcs.getCloseFormat());
        assertEquals("-3.00 (4.76%)", wcs.getChangeFormat());
        assertEquals("59.00 - 62.00", wcs.getDayRangeFormat());
        EnergyData unknownDiff = new EnergyData("wcs", "WCS", "WCS", 0, "70.00", "-2.00", "69 - 72", "71", null);
        // A null current diff leaves the price unknown, even though the benchmark has one.
        unknownDiff.setDiff(null, 9.0);
        assertEquals("$n/a", unknownDiff.getPriceFormat());

        // the flat OPEC row
        EnergyData opec = new EnergyData("opec", "OPEC", "ORB", 0);
        assertEquals("n/a (n/a)", opec.getChangeFormat());
        // The change is 75.0 - 74.0 = 1.00, and 1.00 / 74.0 ≈ 1.35%. A flat row has no range of
        // its own, so both ends show the price.
        opec.setFlatt(75.0, 74.0);
        assertEquals("$75.00", opec.getPriceFormat());
        assertEquals("1.00 (1.35%)", opec.getChangeFormat());
        assertEquals("75.00 - 75.00", opec.getDayRangeFormat());
    }

    @Test
    public void commoditySymbolSplitsIntoSymbolAndChain() {
        CommoditiesData chained = new CommoditiesData("Heating Oil", "Heating Oil", "2.50", "HO|HOF27", "-0.05", "$/gal");
        // Text before the bar is the chain and text after it is the contract. The symbol shows the
        // contract over the chain. With no bar the chain is empty, and with two bars the symbol is
        // null.
        assertEquals("HOF27\nHO", chained.getSymbol());
        assertEquals("HO", chained.getChain());
        assertFalse(chained.isPriceHigher());
        CommoditiesData plain = new CommoditiesData("Gold", "Gold", "1", "GCG27", "+1", "$/oz");
        assertEquals("GCG27", plain.getSymbol());
        assertEquals("", plain.getChain());
        assertNull(new CommoditiesData("X", "X", "1", "A|B|C", "1", "$").getSymbol());
    }

    @Test
    public void quotesParseInOrderAndBadQuotesThrow() throws JSONException {
        apiDataResult result = new apiDataResult();
        result.setHtml(WidgetTest.CACHE);
        // The cached text holds three quotes, and parse keeps their order, so index 1 is the
        // second quote.
        apiDataFormat[] quotes = result.parse();
        assertEquals(3, quotes.length);
        assertEquals("55.00", quotes[1].getLastTradePriceOnly());
        assertEquals("-1.00", quotes[1].getChange());
        assertEquals("54 - 56", quotes[1].getDaysRange());
        assertEquals("55.50", quotes[1].getOpen());
        // The three inputs fail in different ways: a bare array with no quotes object, an empty
        // quote list, and text that is not JSON. All three end in a JSONException.
        for (String bad : new String[]{"[{\"LastTradePriceOnly\":\"1\"}]", "{\"quotes\":[]}", "<html>"}) {
            result.setHtml(bad);
            try {
                result.parse();
                throw new AssertionError("parsed " + bad);
            } catch (JSONException expected) {
                // the callers keep what they had
            }
        }
    }

    @Test
    public void hostDataAsksStoredChainsAndFailsWithoutTheHost() throws JSONException {
        SharedPreferences settings = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        apiDataResult quotes = apiData.getBackgroundDataV2(context, -1, "en_US", "false", false);
        // the default chains are unknown to the host: no quotes
        assertEquals(0, quotes.parse().length);
        // With chains requested, the fetch stores each chain under a key such as wti_chain, and
        // the reply also carries the news. The quotes then come back in the order WTI, then the
        // diff benchmark, then gas.
        apiDataResult withChains = apiData.getBackgroundDataV2(context, -1, "en_US", "true", true);
        assertEquals("CLT.NYM", settings.getString("wti_chain", null));
        assertTrue(withChains.getChain().contains("\"news\""));
        apiDataFormat[] parsed = withChains.parse();
        assertEquals("80.00", parsed[0].getLastTradePriceOnly());
        assertEquals("70.00", parsed[1].getLastTradePriceOnly());
        assertEquals("3.000", parsed[2].getLastTradePriceOnly());
        assertFalse(withChains.isStockClosed());

        System.setProperty(apiData.API_PROPERTY, "http://127.0.0.1:1/");
        apiDataResult failed = apiData.getBackgroundDataV2(context, -1, "en_US", "false", true);
        // When the connection fails, the result is marked failed and has no text, and the news
        // fetch returns null, so callers can keep what they have.
        assertTrue(failed.isFailed());
        assertFalse(failed.hasHtml());
        assertNull(apiData.GetBackgroundNews("en_US"));
    }

    @Test
    public void utilParsesNumbersAndUtcTimes() {
        // The leading space is trimmed. n/a, null and an empty string all give null rather than
        // throwing.
        assertEquals(82.1, util.tryParseDouble(" 82.10"), 1e-9);
        assertNull(util.tryParseDouble("n/a"));
        assertNull(util.tryParseDouble(null));
        assertEquals(-0.45f, util.tryParseFloat("-0.45"), 1e-6);
        assertNull(util.tryParseFloat(""));

        Date date = util.formatUTCDateStrToLocalDate(context, "06.12.2026 15:00:00", "dd.MM.yyyy HH:mm:ss");
        // The string is read as UTC, so the instant comes out the same whatever the default zone.
        assertEquals(1796569200000L, date.getTime());
        assertNull(util.formatUTCDateStrToLocalDate(context, "2026-12-06", "dd.MM.yyyy HH:mm:ss"));
        TimeZone zone = TimeZone.getDefault();
        // Oslo is one hour ahead of UTC in December, so 15:00 UTC shows as 16:00. Setting
        // hourFormat to 1 switches to the twelve-hour pattern. The old zone is restored so that
        // later tests keep it.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
        try {
            assertEquals("Sun 16:00", util.formatUTCDateStrToHourStr(context, "06.12.2026 15:00:00", "dd.MM.yyyy HH:mm:ss", "EEE HH:mm", "EEE h:mm aa"));
            context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("hourFormat", 1).commit();
            assertEquals("Sun 4:00 PM", util.formatUTCDateStrToHourStr(context, "06.12.2026 15:00:00", "dd.MM.yyyy HH:mm:ss", "EEE HH:mm", "EEE h:mm aa"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void elapsedTimeIsShort() {
        long now = System.currentTimeMillis();
        // Each case expects the largest whole unit that fits, with its count.
        assertEquals("45 sec", util.getTimeString(new Date(now - 45 * 1000)));
        assertEquals("12 min", util.getTimeString(new Date(now - 12 * 60 * 1000)));
        assertEquals("3 h", util.getTimeString(new Date(now - 3 * 60 * 60 * 1000 - 1000)));
        assertEquals("2 d", util.getTimeString(new Date(now - 2 * 24 * 60 * 60 * 1000 - 1000)));
    }
}
