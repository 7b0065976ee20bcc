/*
 * Holds one energy quote and turns its numbers into display strings. The full constructor parses
 * the text fields, replaces unparseable ones with 0.0 and derives Close as Price minus Change,
 * while the short constructor builds an empty entry whose formatters all return "n/a" forms.
 * setDiff shifts the prices by given differences, setFlatt replaces them with a flat day, and
 * priceChange compares Price with OldPrice for highlighting. An entry named "gas" is formatted to
 * three decimals and any other to two.
 */
package no.syrolin.oilwidget;

import java.text.DecimalFormat;

import no.syrolin.oilwidget.com.util;

public class EnergyData {

    private String Name;
    private String Text;
    private String strChain;

    private boolean showExtra;
    private int img;
    private Double Price;
    private Double OldPrice;
    private Double Open;
    private Double Close;
    private Double DayLow;
    private Double DayHigh;
    private Double Change;
    /**
     * When true, priceChange reports 0 whatever Price and OldPrice hold.
     */
    private boolean doResetChange;
    /**
     * Set by the short constructor and by a setDiff call that fails or gets a null argument,
     * cleared by the full constructor and setFlatt; every formatter except getChainFormat checks
     * it first.
     */
    private boolean isEmpty;

    DecimalFormat df = new DecimalFormat("0.00");
    DecimalFormat df3 = new DecimalFormat("0.000");

    public EnergyData(String Name, String Text, String strChain, int imgId) {
        this.doResetChange = false;
        this.Name = Name;
        this.Text = Text;
        this.strChain = strChain;
        this.img = imgId;
        this.isEmpty = true;
    }


    /**
     * Example: Price "81.00" and Change "-0.50" give Close 81.5; an Open of "abc" is stored as
     * 0.0; dayRange only fills DayLow and DayHigh.
     */
    public EnergyData(String Name, String Text, String strChain, int imgId, String Price, String Change, String dayRange, String Open, String OldPrice) {
        this.isEmpty = false;
        this.doResetChange = false;
        this.Name = Name;
        this.Text = Text;
        this.strChain = strChain;
        this.img = imgId;

        this.Price = util.tryParseDouble(Price);
        this.OldPrice = util.tryParseDouble(OldPrice);
        this.Change = util.tryParseDouble(Change);
        this.Open = util.tryParseDouble(Open);

        if (this.Price == null) {
            this.Price = 0.0;
        }

        if (this.OldPrice == null) {
            this.OldPrice = 0.0;
        }

        if (this.Change == null) {
            this.Change = 0.0;
        }

        if (this.Open == null) {
            this.Open = 0.0;
        }

        // Close is the previous close; with Price 2.50 and Change 0.10 it is 2.40.
        this.Close = this.Price - this.Change;

        // "78.10 - 81.20" splits into exactly two parts. Any other shape leaves DayLow and DayHigh
        // null, and the day range then shows as "n/a - n/a".
        if (dayRange != null && dayRange.contains("-")) {
            String s[] = dayRange.split("\\-");
            if (s.length == 2) {
                this.DayLow = util.tryParseDouble(s[0].trim());
                this.DayHigh = util.tryParseDouble(s[1].trim());
            }
        }

    }

    public boolean isShowExtra() {
        return showExtra;
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    public void setPrice(Double price) {
        this.Price = price;
    }

    /**
     * Shifts Price, OldPrice, Open, DayLow and DayHigh down by priceDiff and Close by closeDiff,
     * then recomputes Change; Price 80, Close 79, priceDiff 2 and closeDiff 1 give Price 78, Close
     * 78 and Change 0.
     */
    public void setDiff(Double priceDiff, Double closeDiff) {

        try {

            if (priceDiff != null && closeDiff != null) {
                this.Price = this.Price - priceDiff;

                if (this.OldPrice != null) {
                    this.OldPrice = this.OldPrice - priceDiff;
                }

                this.Open = this.Open - priceDiff;
                // A null DayLow or DayHigh throws when unboxed here and the catch marks the entry
                // empty; Price, OldPrice and Open have already been shifted by then.
                this.DayLow = this.DayLow - priceDiff;
                this.DayHigh = this.DayHigh - priceDiff;
                this.Close = this.Close - closeDiff;
                this.Change = this.Price - this.Close;
            } else {
                this.isEmpty = true;
            }

        } catch (Exception ex) {
            this.isEmpty = true;
        }
    }

    /**
     * Example: priceFlatt 3.0 and closeFlatt 2.8 set Price, Open, DayLow and DayHigh to 3.0, Close
     * to 2.8 and Change to 0.2; if either argument is null nothing changes, isEmpty included.
     */
    public void setFlatt(Double priceFlatt, Double closeFlatt) {
        if (priceFlatt != null && closeFlatt != null) {
            this.Price = priceFlatt;
            this.Change = priceFlatt - closeFlatt;
            this.Open = priceFlatt;
            this.Close = closeFlatt;
            this.DayLow = priceFlatt;
            this.DayHigh = priceFlatt;
            this.isEmpty = false;
        }
    }

    // Getter Methods

    public String getName() {
        return this.Name;
    }

    public String getText() {
        return this.Text;
    }

    public Double getPrice() {
        return this.Price;
    }

    public Double getChange() {
        return this.Change;
    }

    public Double getOpen() {
        return this.Open;
    }

    public Double getClose() {
        return this.Close;
    }

    public Double getDayLow() {
        return this.DayLow;
    }

    public Double getDayHigh() {
        return this.DayHigh;
    }

    public int getImg() {
        return this.img;
    }

    public String getPriceFormat() {

        if (this.isEmpty) {
            return "$n/a";
        } else {
            if ("gas".equals(this.getName())) {
                return "$" + df3.format(this.Price);
            } else {
                return "$" + df.format(this.Price);
            }
        }
    }

    /**
     * The percentage is Change over the previous close, Price minus Change, with its sign stripped
     * so direction shows only in the first part; Price 78.5 and Change -1.5 give "-1.50 (1.88%)".
     */
    public String getChangeFormat() {

        if (this.isEmpty) {
            return "n/a (n/a)";
        } else {
            if ("gas".equals(this.getName())) {
                // DecimalFormat uses the default locale's symbols, so a U+2212 minus is swapped
                // for an ASCII hyphen; if Price equals Change the divisor is zero and the double
                // division gives infinity or NaN rather than throwing.
                return df3.format(this.Change).replace("\u2212", "-") +
                        " (" + df.format((Change.doubleValue() / (Price.doubleValue() - Change.doubleValue())) * 100).replace("\u2212", "").replace("-", "") + "%)";
            } else {
                return df.format(this.Change).replace("\u2212", "-") +
                        " (" + df.format((Change.doubleValue() / (Price.doubleValue() - Change.doubleValue())) * 100).replace("\u2212", "").replace("-", "") + "%)";
            }
        }
    }

    public String getOpenFormat() {
        if (this.isEmpty) {
            return "n/a";
        } else {
            if ("gas".equals(this.getName())) {
                return df3.format(this.Open);
            } else {
                return df.format(this.Open);
            }
        }
    }

    public String getCloseFormat() {
        if (this.isEmpty) {
            return "n/a";
        } else {
            if ("gas".equals(this.getName())) {
                return df3.format(this.Close);
            } else {
                return df.format(this.Close);
            }
        }
    }

    /**
     * DayLow and DayHigh stay null when the day range did not parse, so they are checked besides
     * isEmpty.
     */
    public String getDayRangeFormat() {
        if (this.isEmpty || this.DayLow == null || this.DayHigh == null) {
            return "n/a - n/a";
        } else {
            if ("gas".equals(this.getName())) {
                return df3.format(this.DayLow) + " - " + df3.format(this.DayHigh);
            } else {
                return df.format(this.DayLow) + " - " + df.format(this.DayHigh);
            }
        }
    }

    /**
     * Example: "ABC.NYM" shows as "ABC".
     */
    public String getChainFormat() {
        return this.strChain.replace(".NYM", "");
    }

    public void setDoResetChange(boolean doResetChange) {
        this.doResetChange = doResetChange;
    }

    // 1 = high / -1 = low / 0 = equal
    public int priceChange() {

        // An empty entry, a pending reset and a missing OldPrice all count as no change, so none
        // of them is highlighted.
        if (this.isEmpty) {
            return 0;
        }

        if (doResetChange) {
            return 0;
        }

        if (this.OldPrice == null) {
            return 0;
        }

        //if high/low return, ellers fortsette
        if (this.Price > this.OldPrice) {
            return 1;
        } else if (this.Price < this.OldPrice) {
            return -1;
        }
        return 0;
    }

    /**
     * Only a positive or null Change returns true.
     */
    public boolean isPriceHigher() {
        if (this.Change != null && this.Change <= 0) {
            return false;
        } else {
            return true;
        }
    }

}
