package no.syrolin.oilwidget.com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import no.syrolin.oilwidget.AnalyticsApplication;

public class usage {

    /**
     * Sends one usage event, e.g. "USAGE_ActivityChart", to analytics.
     */
    public static void addUsage(Context context, String event) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", event);
        ((AnalyticsApplication) context.getApplicationContext()).trackEvent(bundle);
    }

    /**
     * Opens the app's page in the store app.
     */
    public static void rateApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
