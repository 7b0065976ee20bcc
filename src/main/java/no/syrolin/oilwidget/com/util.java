/*
 * Static helpers used across the screens: dp and pixel conversion, lenient number parsing, a
 * connectivity check, reading the host's UTC time text and showing it as local time, a short age
 * string, and slide-in animations. There is no shared state; only formatUTCDateStrToHourStr reads
 * a preference, "hourFormat" in "data".
 */
package no.syrolin.oilwidget.com;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class util {

    public static float convertDpToPixel(Context context, float dp) {
        // Scales by densityDpi over the 160 dpi baseline: at 320 dpi, 10 dp gives 10 * 320 / 160 =
        // 20 px; the float dp makes the whole expression float.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static float convertPixelsToDp(float px, Context context) {
        // The inverse: 20 px at 320 dpi gives 20 * 160 / 320 = 10 dp.
        return px * DisplayMetrics.DENSITY_DEFAULT / context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The number in s ("82.10", "-0.45"), or null when s is null or not a number.
     */
    public static Double tryParseDouble(String s) {
        try {
            // Trimming lets " 82.10 " parse; the catch takes both the NullPointerException of a
            // null s and the NumberFormatException of text such as "n/a".
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same rules as tryParseDouble, at float precision.
     */
    public static Float tryParseFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads a UTC time written in pattern, e.g. "16.12.2026 08:00:00" with "dd.MM.yyyy HH:mm:ss".
     * Null when it does not match.
     */
    public static Date formatUTCDateStrToLocalDate(Context context, String utc, String pattern) {
        // Locale.US keeps month names and digits readable whatever the device language; the UTC
        // zone makes the parsed Date the right instant.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utc);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The UTC time text (in pattern) as local time, in fmt24 when the "hourFormat" preference is 0
     * (24-hour) and in fmt12 otherwise. Null when the text does not match.
     */
    public static String formatUTCDateStrToHourStr(Context context, String utc, String pattern, String fmt24, String fmt12) {
        Date date = formatUTCDateStrToLocalDate(context, utc, pattern);
        if (date == null) {
            return null;
        }
        int hourFormat = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE).getInt("hourFormat", 0);
        // A SimpleDateFormat built without a zone formats in the device's default zone, which
        // turns the UTC instant into local time: 08:00 UTC with fmt24 "HH:mm" shows as 09:00 on a
        // device at UTC+1.
        return new SimpleDateFormat(hourFormat == 0 ? fmt24 : fmt12).format(date);
    }

    /**
     * Time elapsed since date, short: "45 sec", "12 min", "3 h", "2 d".
     */
    public static String getTimeString(Date date) {
        // Integer division truncates: 119 s gives "1 min" and 7199 s gives "1 h"; a date in the
        // future gives negative seconds, which fall into the first branch, e.g. "-5 sec".
        long seconds = (new Date().getTime() - date.getTime()) / 1000;
        if (seconds < 60) {
            return seconds + " sec";
        } else if (seconds < 60 * 60) {
            return seconds / 60 + " min";
        } else if (seconds < 24 * 60 * 60) {
            return seconds / (60 * 60) + " h";
        }
        return seconds / (24 * 60 * 60) + " d";
    }

    public static Animation animateInFromLeft(int duration) {
        return slideIn(-1.0f, duration);
    }

    public static Animation animateInFromRight(int duration) {
        return slideIn(1.0f, duration);
    }

    private static Animation slideIn(float fromX, int duration) {
        // Moves from fromX times the view's own width to its place, with no vertical move; -1
        // starts one full width to the left, and the interpolator starts slow and speeds up.
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        a.setDuration(duration);
        a.setInterpolator(new AccelerateInterpolator());
        return a;
    }
}
