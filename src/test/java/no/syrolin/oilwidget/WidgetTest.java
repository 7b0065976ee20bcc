/*
 * Robolectric tests for the four home-screen widget providers, which build widgets through
 * ShadowAppWidgetManager, drive them by broadcast, alarm or click, and read back their views. The
 * first test seeds cached quotes and points the fetch at a dead address, so only the cache can
 * fill the widgets. It then restores the host so that a tap loads new prices. The other tests
 * check that a tap opens the overview and that enabling and disabling a provider schedules and
 * cancels the alarm.
 */
package no.syrolin.oilwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrolin.oilwidget.com.apiData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class WidgetTest extends HostTest {

    /** Quotes as the overview caches them: Brent, WTI, Gas. */
    static final String CACHE = "[{\"LastTradePriceOnly\":\"50.00\",\"Change\":\"0.50\",\"DaysRange\":\"49 - 51\",\"Open\":\"49.50\"},"
            + "{\"LastTradePriceOnly\":\"55.00\",\"Change\":\"-1.00\",\"DaysRange\":\"54 - 56\",\"Open\":\"55.50\"},"
            + "{\"LastTradePriceOnly\":\"2.000\",\"Change\":\"0.010\",\"DaysRange\":\"1.9 - 2.1\",\"Open\":\"1.990\"}]";

    Application app;
    SharedPreferences settings;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests seed this preference file with keys such as lastHtml, WidgetClick, Interval
        // and hourFormat.
        settings = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Reads the current text of one view Robolectric inflated for that widget; a viewId that is
     * not a TextView throws ClassCastException.
     */
    String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void widgetsShowCacheThenFreshPricesAndRefreshOnTap() {
        // WidgetClick 1 makes a tap refresh the prices, which the last block relies on;
        // tapOpensTheOverview leaves it unset and gets the overview instead.
        settings.edit().putString("lastHtml", CACHE).putLong("liveLastUpdate", 0L).putInt("WidgetClick", 1).commit();
        String host = System.getProperty(apiData.API_PROPERTY);
        System.setProperty(apiData.API_PROPERTY, "http://127.0.0.1:1/");   // nothing answers there
        Class<?>[] classes = {WidgetSmall.class, WidgetMedium.class, WidgetMediumFancy.class, WidgetLarge.class};
        int[] layouts = {R.layout.widget_small, R.layout.widget_medium, R.layout.widget_medium_fancy, R.layout.widget_large};
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = widgets.createWidget((Class<? extends AppWidgetProvider>) classes[i], layouts[i]);
        }
        // Once the large widget shows its progress bar, the first update is under way.
        waitFor(() -> widgets.getViewFor(ids[3]).findViewById(R.id.progressBar).getVisibility() == View.VISIBLE);
        app.sendBroadcast(new Intent("GET_FINANCE_DATA"));
        // The cache's second entry is WTI at 55.00; with the fetch failing, only the cache can
        // give this value.
        waitFor(() -> text(ids[0], R.id.txtWtiValue).equals("$55.00"));
        for (int i = 0; i < 4; i++) {
            assertEquals("$55.00", text(ids[i], R.id.txtWtiValue));
            assertEquals("$50.00", text(ids[i], R.id.txtBrentValue));
        }
        // 1.79% is 1.00 over the previous price 55.00 + 1.00 = 56.00, that is 1.786% rounded to
        // two places.
        assertEquals("-1.00 (1.79%)", text(ids[2], R.id.txtWidgChangeWTI));
        // Red for WTI's -1.00, green for Brent's +0.50.
        assertEquals(Color.parseColor("#ffb0b0"), ((TextView) widgets.getViewFor(ids[3]).findViewById(R.id.txtWidgChangeWTI)).getCurrentTextColor());
        assertEquals(Color.parseColor("#b7edb8"), ((TextView) widgets.getViewFor(ids[3]).findViewById(R.id.txtWidgChangeBrent)).getCurrentTextColor());
        // With hourFormat unset the time is 24-hour; it is set to 1 below and the 12-hour form is
        // checked.
        assertTrue(text(ids[1], R.id.txtMediumLastUpdate).matches("\\d\\d:\\d\\d:\\d\\d"));
        ImageView arrow = widgets.getViewFor(ids[2]).findViewById(R.id.imgWidgWti);
        assertEquals(R.drawable.arrow_down_red_24dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // the refresh alarm redraws the cache, and its failed hidden fetch leaves that drawing
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // each fetch ends before the next step
        new WidgetAlarm(app).startAlarm(60000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // fireAlarm sends the alarm's PendingIntent; idling the main looper delivers it and runs
        // the work it posts.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            assertEquals("$55.00", text(id, R.id.txtWtiValue));
            assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.progressBar).getVisibility());
        }

        // With the host back, the taps' fetches can bring the $70.00 WTI and $80.00 Brent prices
        // awaited below.
        System.setProperty(apiData.API_PROPERTY, host);
        settings.edit().putInt("hourFormat", 1).commit();
        for (int id : ids) {
            widgets.getViewFor(id).findViewById(R.id.oilWidget).performClick();
        }
        // Waiting on both the first and the last widget covers the small and large providers
        // before the checks.
        waitFor(() -> text(ids[0], R.id.txtWtiValue).equals("$70.00") && text(ids[3], R.id.txtWtiValue).equals("$70.00"));
        assertEquals("$80.00", text(ids[2], R.id.txtBrentValue));
        assertTrue(text(ids[3], R.id.txtMediumLastUpdate).matches("\\d{1,2}:\\d\\d:\\d\\d [AP]M"));
        assertTrue(loggedEvents().contains("USAGE_WidgetSync"));
    }

    @Test
    public void tapOpensTheOverview() {
        // No WidgetClick is written here, so the tap takes the default action and starts the app.
        int id = widgets.createWidget(WidgetSmall.class, R.layout.widget_small);
        widgets.getViewFor(id).findViewById(R.id.oilWidget).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("goOverview", false));
    }

    @Test
    public void firstWidgetStartsTheAlarmAndTheLastStopsIt() {
        // 15 * 60 * 1000 = 900000 ms, the exact interval the check below expects on the scheduled
        // alarm.
        settings.edit().putInt("Interval", 15 * 60 * 1000).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The provider gets ACTION_APPWIDGET_ENABLED directly, as the system sends it when the
        // first widget is placed.
        new WidgetMedium().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertEquals(15 * 60 * 1000, alarms.peekNextScheduledAlarm().interval);
        // only this app's widgets can receive it, as it was made
        assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).isImmutable());
        assertEquals(app.getPackageName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getPackage());
        new WidgetMedium().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // peekNextScheduledAlarm gives null once the DISABLED broadcast has cancelled the alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
