/*
 * Schedules and cancels a repeating alarm that broadcasts WidgetLarge.ACTION_AUTO_UPDATE within
 * this app's package. Both methods build an equal intent with the same request code ALARM_ID, so
 * the PendingIntent in stopAlarm matches the one startAlarm registered and cancel removes it.
 */
package no.syrolin.oilwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class WidgetAlarm {
    private final int ALARM_ID =0;

    private Context mContext;

    public WidgetAlarm(Context context){
        mContext = context;
    }

    public void startAlarm(int interval){
        Calendar calendar = Calendar.getInstance();
        // The first delivery comes one interval from now, then once every interval: 1,800,000 ms
        // fires 30 minutes out and every 30 minutes after. RTC alarms do not wake a sleeping
        // device.
        calendar.add(Calendar.MILLISECOND, interval);
        Intent intent = new Intent(WidgetLarge.ACTION_AUTO_UPDATE).setPackage(mContext.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_ID, intent,  PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(
                AlarmManager.RTC,
                calendar.getTimeInMillis(),
                interval,
                pendingIntent);
    }

    public void stopAlarm(){
        Intent intent = new Intent(WidgetLarge.ACTION_AUTO_UPDATE).setPackage(mContext.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_ID, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
