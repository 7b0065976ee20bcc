/*
 * Checks that the two settings screens save what the user changed, reschedule the update alarm and
 * redraw the home screen widget. The in-app settings screen saves when the user leaves it, and the
 * widget settings activity saves on up. The FillingCanvas shadow fills the widget's background
 * bitmap with the colour of the rounded rectangle drawn on it, so background() can read the widget
 * colour from a single pixel. Every check reads the same data preferences and the same shadow
 * alarm manager that the app writes to.
 */
package no.syrolin.oilwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@Config(shadows = FillingCanvas.class)
public class SettingsTest extends HostTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("data", Context.MODE_PRIVATE);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    static int spinner(View screen, int id) {
        return ((Spinner) screen.findViewById(id)).getSelectedItemPosition();
    }

    int background(int widget) {
        ImageView view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.widgetBackground);
        // One pixel is enough, because FillingCanvas fills the whole bitmap with the drawn colour.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void settingsAreSavedOnStopAndRedrawTheWidget() {
        // The widget is drawn from the cached quotes, so redrawing it needs no fetch.
        settings.edit().putString("lastHtml", WidgetTest.CACHE).commit();
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetMedium.class, R.layout.widget_medium);

        startApp();
        shadowOf(controller.get()).clickMenuItem(R.id.menuSettings);
        controller.get().getFragmentManager().executePendingTransactions();
        View screen = controller.get().findViewById(R.id.spUpdateInt).getRootView();
        ((Spinner) screen.findViewById(R.id.spUpdateInt)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.spTimeFormat)).setSelection(1);
        ((SeekBar) screen.findViewById(R.id.settingsOpseekBar)).setProgress(0x80);
        // The colour button takes the opacity set just before it. Red at 0x80 becomes #80FF0000.
        screen.findViewById(R.id.settingsBtnRed).performClick();
        ((Switch) screen.findViewById(R.id.swGas)).setChecked(false);
        assertEquals(Color.parseColor("#80FF0000"), ((ColorDrawable) screen.findViewById(R.id.settingsBtnRed).getBackground()).getColor());

        // Leaving the screen is what saves the values. Before this click, none of them are stored.
        shadowOf(controller.get()).clickMenuItem(R.id.menuOverview);
        controller.get().getFragmentManager().executePendingTransactions();
        // Spinner position 3 maps to 15 minutes, both in the stored interval and in the alarm's
        // repeat. Red is stored as colour position 2, and turning gas off leaves seven overview
        // rows.
        assertEquals(15 * 60 * 1000, settings.getInt("Interval", 0));
        assertEquals(1, settings.getInt("hourFormat", 0));
        assertEquals(2, settings.getInt("DefaultColorPos", 0));
        assertFalse(settings.getBoolean("enGas", true));
        assertEquals(15 * 60 * 1000, alarms.peekNextScheduledAlarm().interval);
        // The widget redraws asynchronously, so its colour is awaited.
        waitFor(() -> background(widget) == Color.parseColor("#80FF0000"));
        assertEquals(7, controller.get().<ListView>findViewById(R.id.lvEnergy).getAdapter().getCount());

        shadowOf(controller.get()).clickMenuItem(R.id.menuSettings);
        controller.get().getFragmentManager().executePendingTransactions();
        View again = controller.get().findViewById(R.id.spUpdateInt).getRootView();
        // Reopening the screen reads the values back: the spinner position, the opacity, and a
        // grey #808080 surround on the red choice.
        assertEquals(3, spinner(again, R.id.spUpdateInt));
        assertEquals(0x80, ((SeekBar) again.findViewById(R.id.settingsOpseekBar)).getProgress());
        assertEquals(Color.parseColor("#808080"), ((ColorDrawable) again.findViewById(R.id.settingsRelRed).getBackground()).getColor());
    }

    @Test
    public void widgetSettingsAreSavedOnUpAndDisabledIntervalSetsNoAlarm() {
        settings.edit().putInt("DefaultOpacity", 300).commit();
        startApp();
        shadowOf(controller.get()).clickMenuItem(R.id.menuWidgetSettings);
        ActivityController<SettingsActivity> widgetSettings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup();
        SettingsActivity activity = widgetSettings.get();
        // With no interval stored yet, the interval spinner starts at position 4.
        assertEquals(4, spinner(activity.getWindow().getDecorView(), R.id.spUpdateInt));
        // an opacity out of 0..255 reads back as 68
        assertEquals(68, ((SeekBar) activity.findViewById(R.id.settingsOpseekBar)).getProgress());
        ((Spinner) activity.findViewById(R.id.spUpdateInt)).setSelection(0);
        ((Spinner) activity.findViewById(R.id.spWidgetClick)).setSelection(1);
        activity.findViewById(R.id.settingsBtnBlue).performClick();
        // Going up saves and finishes the activity. Position 0 stores -1, and no alarm gets
        // scheduled for it.
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
        assertEquals(-1, settings.getInt("Interval", 0));
        assertEquals(1, settings.getInt("WidgetClick", 0));
        assertEquals(Color.parseColor("#0026FF"), settings.getInt("DefaultColor", 0));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
