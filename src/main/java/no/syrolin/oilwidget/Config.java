/*
 * Compile-time settings: chain symbols, default widget color and opacity, update intervals,
 * feature switches, and the API base addresses. Everything is a constant except the index of the
 * default API.
 */
package no.syrolin.oilwidget;

public class Config {

    public static final String BRENT_CHAIN = "BZK16.NYM";
    public static final String WTI_CHAIN = "CLK16.NYM";
    public static final String GAS_CHAIN = "NGJ16.NYM";

    public static final int DefaultColorPos = 4;
    public static final int DefaultOpacity = 104;
    /**
     * The alpha byte 0x68 equals 104, matching DefaultOpacity on a black base color.
     */
    public static final int DefaultColor = 0x68000000;

    public static final int newsUpdate = 15;
    /**
     * 60 * 60 gives 3600.
     */
    public static final int newsIsNew = 60 * 60;
    public static final boolean IsAdsDisabled = false;
    public static final boolean IsStockClosed = false;
    public static final boolean IsNorLang = false;

    public static final int getChainsUpdate = 20;
    public static final boolean IsDebugging = false;

    /**
     * The only mutable field, so it can be changed at run time.
     */
    public static int defaultApi = 0;
    public static final String api = "http://www.finance-host.example/v7/Finance/";
    public static final String api_no_https = "http://www.finance-host.example/v7/Finance/";

}
