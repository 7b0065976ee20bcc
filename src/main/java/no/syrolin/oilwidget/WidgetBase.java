/*
 * Drives a home-screen widget that shows WTI and Brent values with their changes. Most broadcasts
 * reach onReceive, which redraws at once from the html cached under "lastHtml". It then, through
 * _onUpdate, starts one GetFinanceDataYQLAsync per widget id of the concrete provider class to
 * fetch fresh data. Both paths parse the data into EnergyData and hand the formatted strings to
 * SetWidgetData, which sizes text with fitLayout and draws a tinted background bitmap for the
 * layout GetViewID returns. The "data" preferences are shared state holding interval, click mode,
 * colour, opacity, hour format and timestamps, and onEnabled and onDisabled start and stop the
 * WidgetAlarm.
 */
package no.syrolin.oilwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.syrolin.oilwidget.com.apiData;
import no.syrolin.oilwidget.com.apiDataFormat;
import no.syrolin.oilwidget.com.apiDataResult;
import no.syrolin.oilwidget.com.usage;
import no.syrolin.oilwidget.com.util;
import no.syrolin.oilwidget.com.wget;

public class WidgetBase extends AppWidgetProvider {


    /**
     * Same string as AppWidgetManager.ACTION_APPWIDGET_UPDATE, so the system's own update
     * broadcasts also take the auto-update branch in onReceive.
     */
    public static final String ACTION_AUTO_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String ACTION_SYNC = "SYNC";
    public static final String ACTION_GET_FINANCE_DATA = "GET_FINANCE_DATA";
    /**
     * 1000 ms × 60 × 30 = 1,800,000 ms, 30 minutes, used when the "Interval" preference is unset.
     */
    public static int DefaultInterval = 1000 * 60 * 30;
    /**
     * Time shown by SetWidgetData; both of its callers set this just before calling, either from
     * the cached "liveLastUpdate" or from the moment a fetch finished.
     */
    private Date LastUpdate;

    @Override
    public void onReceive(Context context, Intent intent) {

        // super dispatches the standard widget lifecycle broadcasts to onUpdate, onEnabled and
        // onDisabled before the action checks below run.
        super.onReceive(context, intent);
        // Periodic update: redraw from the cache at once, then fetch with hideLoading set so no
        // spinner is shown.
        if (ACTION_AUTO_UPDATE.equals(intent.getAction())) {
            UpdateWidgetFromCache(context);
            _onUpdate(context, true);
        }
        else if (ACTION_SYNC.equals(intent.getAction())) {

            // Manual sync, sent by a widget tap when "WidgetClick" is 1. The usage record is
            // inside the try so a failure there cannot stop the fetch below, which shows the
            // progress bar.
            try{

                if(this.GetViewID() != R.layout.widget_small && this.GetViewID() != R.layout.widget_medium
                        && this.GetViewID() != R.layout.widget_medium_fancy)
                    this.GetViewID();
                usage.addUsage(context, "USAGE_WidgetSync");

            }catch (Exception ex){ex.printStackTrace();}

            _onUpdate(context, false);
        }
        else if(ACTION_GET_FINANCE_DATA.equals(intent.getAction())){
            // Redraws from the cache only; no network fetch starts.
            UpdateWidgetFromCache(context);
        }
        else{
            // Any other action, including lifecycle broadcasts super has already handled, redraws
            // and then fetches quietly.
            UpdateWidgetFromCache(context);
            _onUpdate(context, true);
            Log.d("", intent.getAction());
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        _onUpdate(context, false);
    }

    /**
     * Starts one fetch task per widget of the concrete provider class, so n widgets give n
     * independent fetches and, when hideLoading is set, n usage records. With no widgets the loop
     * does nothing.
     */
    private void _onUpdate(Context context, boolean hideLoading) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, this.getClass());
        int[] WidgetIDs = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int i = 0; i < WidgetIDs.length; ++i) {
            try {
                new GetFinanceDataYQLAsync(context, appWidgetManager, WidgetIDs[i], hideLoading).execute("gzgz");
                if(hideLoading)
                    usage.addUsage(context, "USAGE_WidgetAutoUpdate");
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        try{
            // The same "data" file GetSettings caches; an interval of 0 or less leaves the alarm
            // off.
            SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
            int interval = sharedPref.getInt("Interval", DefaultInterval);
            if(interval > 0)
                new WidgetAlarm(context.getApplicationContext()).startAlarm(interval);
            UpdateWidgetFromCache(context);

           AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();

            if(this.GetViewID() != R.layout.widget_small && this.GetViewID() != R.layout.widget_medium
                    && this.GetViewID() != R.layout.widget_medium_fancy)
                this.GetViewID();
        }catch (Exception ex){ex.printStackTrace();}
        // Placed outside the try so a fresh fetch starts even when alarm setup or the cache redraw
        // threw.
        _onUpdate(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        // The alarm is shared by all four widget classes, so it is cancelled only when none of
        // them has a widget left, not when just this class loses its last one.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] WidgetIDs1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetSmall.class));
        int[] WidgetIDs2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetMedium.class));
        int[] WidgetIDs3 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetMediumFancy.class));
        int[] WidgetIDs4 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetLarge.class));

        if(WidgetIDs1.length == 0 &&WidgetIDs2.length == 0 && WidgetIDs3.length == 0 && WidgetIDs4.length == 0)
            new WidgetAlarm(context.getApplicationContext()).stopAlarm();

        if(this.GetViewID() != R.layout.widget_small && this.GetViewID() != R.layout.widget_medium
                && this.GetViewID() != R.layout.widget_medium_fancy)
            this.GetViewID();
    }

    /**
     * Explicit broadcast to the concrete subclass, so a tap lands in this provider's onReceive
     * with the given action. Request code 0 is shared, but PendingIntents with different actions
     * still differ because the action is part of intent matching.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Rebuilds the widget without network: the html under "lastHtml" is parsed again, entry 1
     * becoming WTI and entry 0 Brent. "liveLastUpdate" is copied to the "LastUpdate" key and to
     * the field so the shown time matches the cached data; when missing it is 0, the epoch. With
     * no cache, or if parsing throws, the pushed views carry only the click handler and hidden
     * spinner over the layout's default texts. The push goes to every id of this class at once.
     */
    private void UpdateWidgetFromCache(Context context){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.GetViewID());
        this.SetWidgetOnClick(context, remoteViews);

        try{
            remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        }catch (Exception ex){ex.printStackTrace();}

        try{
            String cache = this.GetSettings(context).getString("lastHtml", null);
            if(cache != null){
                apiDataResult result = new apiDataResult();
                result.setHtml(cache);
                apiDataFormat[] dataArray = result.parse();
                EnergyData energyWti = Shared.getEnergyData(context,"wti",0,null,0,dataArray[1],null);
                EnergyData energyBrent = Shared.getEnergyData(context,"brent",0,null,0,dataArray[0],null);
                SharedPreferences.Editor editor = this.GetSettings(context).edit();
                Long lastUpdate = this.GetSettings(context).getLong("liveLastUpdate", 0L);
                LastUpdate = new Date(lastUpdate);
                editor.putLong("LastUpdate", lastUpdate);
                editor.apply();
                this.SetWidgetData(context,remoteViews,energyWti.getPriceFormat(),energyBrent.getPriceFormat(),energyWti.getChangeFormat(),energyBrent.getChangeFormat());
            }

        }catch (Exception ex){ex.printStackTrace();}

        ComponentName componentName = new ComponentName(context, this.getClass());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * Fills texts, sizes and background for the layout GetViewID returns; the four layout checks
     * are exclusive, so at most one branch runs. Any exception skips the rest of the try, leaving
     * the views as set so far.
     */
    private void SetWidgetData(Context context, RemoteViews remoteViews, String wtiFormat, String brentFormat, String wtiCFormat,String brentCFormat){
        try{
            remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        }catch (Exception ex){ex.printStackTrace();}

        try{
            float scaleX = fitLayout(context);
            int color = GetSettings(context).getInt("DefaultColor", Config.DefaultColor);
            int opacity = GetSettings(context).getInt("DefaultOpacity", Config.DefaultOpacity);

            // Builds "#AARRGGBB": the stored colour keeps only its RGB bits and "DefaultOpacity"
            // supplies alpha. Example: colour 0x123456 with opacity 128 gives "80" and "123456",
            // so #80123456; opacity 5 gives "5", padded to "05". Opacity must stay within 0..255:
            // 256 gives "100", the string grows to ten characters, Color.parseColor rejects it and
            // the catch skips all drawing.
            String c = String.format("%06X", (0xFFFFFF & color));
            String a = Integer.toHexString(opacity);
            if(a.length()==1)
                a = "0" + a;
            int finalColor = Color.parseColor("#" + a + c);


            remoteViews.setTextViewText(R.id.txtBrentValue, brentFormat);
            remoteViews.setTextViewText(R.id.txtWtiValue, wtiFormat);

            // Only the medium, fancy and large layouts show an update time. hourFormat 0 gives
            // 24-hour "14:05:09"; any other value gives 12-hour "2:05:09 PM", where the default
            // locale may print the marker as "a.m." or "p.m.", rewritten to AM and PM.
            if(this.GetViewID() == R.layout.widget_medium || this.GetViewID() == R.layout.widget_medium_fancy || this.GetViewID() == R.layout.widget_large) {
                int hourFormat = GetSettings(context).getInt("hourFormat", 0);
                String showHour = hourFormat == 0 ? new SimpleDateFormat("HH:mm:ss").format(LastUpdate) : new SimpleDateFormat("h:mm:ss aa").format(LastUpdate).replace("a.m.", "AM").replace("p.m.", "PM");
                remoteViews.setTextViewText(R.id.txtMediumLastUpdate, showHour);
            }




            // Medium: fitMedium sets text sizes, and layout_bg tinted with finalColor is drawn
            // onto a bitmap sized from 115 by 70 through util.convertDpToPixel, truncated to int;
            // the bitmap replaces the widgetBackground image.
            if(this.GetViewID() == R.layout.widget_medium){
                fitMedium(remoteViews, scaleX);
                float width =util.convertDpToPixel(context,115);
                float height = util.convertDpToPixel(context,70);
                Bitmap bitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
                LayerDrawable layerDrawable = (LayerDrawable)ContextCompat.getDrawable(context,R.drawable.layout_bg);
                // Opacity 0 gives alpha "00"; the CLEAR filter then blanks everything the layer
                // drawable draws, not only the tinted fill.
                if(a.equals("00"))
                    layerDrawable.setColorFilter(0,PorterDuff.Mode.CLEAR);
                // Every background drawable used in this method must hold a GradientDrawable layer
                // with id layFancyBackground; otherwise the cast or setColor throws and the catch
                // drops the background.
                GradientDrawable shape =  (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layFancyBackground);
                shape.setColor(finalColor);
                layerDrawable.setBounds(0, 0, (int)width,(int)height);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.draw(canvas);
                remoteViews.setImageViewBitmap(R.id.widgetBackground, bitmap);
            }

            // Fancy: shows the change strings and colours them by sign, over layout_fancy drawn at
            // 148 by 85.
            if(this.GetViewID() == R.layout.widget_medium_fancy){
                fitFancy(remoteViews, scaleX);
                remoteViews.setTextViewText(R.id.txtWidgChangeWTI, wtiCFormat);
                remoteViews.setTextViewText(R.id.txtWidgChangeBrent, brentCFormat);

                // A change counts as negative if it contains an ASCII hyphen or the typographic
                // minus sign; negatives get red text and the red arrow, anything else, including
                // "0.00", green.
                if(wtiCFormat.contains("-") || wtiCFormat.contains("−")) {
                    remoteViews.setTextColor(R.id.txtWidgChangeWTI, Color.parseColor("#ffb0b0"));
                    remoteViews.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_red_24dp);

                }
                else {
                    remoteViews.setTextColor(R.id.txtWidgChangeWTI, Color.parseColor("#b7edb8"));
                    remoteViews.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_green_24dp);
                }

                if(brentCFormat.contains("-") || brentCFormat.contains("−")) {
                    remoteViews.setTextColor(R.id.txtWidgChangeBrent, Color.parseColor("#ffb0b0"));
                    remoteViews.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_red_24dp);
                }
                else {
                    remoteViews.setTextColor(R.id.txtWidgChangeBrent, Color.parseColor("#b7edb8"));
                    remoteViews.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_green_24dp);
                }
                float width =util.convertDpToPixel(context,148);
                float height = util.convertDpToPixel(context,85);
                Bitmap bitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
                LayerDrawable layerDrawable = (LayerDrawable)ContextCompat.getDrawable(context,R.drawable.layout_fancy);
                if(a.equals("00"))
                            layerDrawable.setColorFilter(0,PorterDuff.Mode.CLEAR);
                GradientDrawable shape =  (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layFancyBackground);
                shape.setColor(finalColor);
                layerDrawable.setBounds(0, 0, (int)width,(int)height);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.draw(canvas);
                remoteViews.setImageViewBitmap(R.id.widgetBackground, bitmap);
            }

            // Small: no change text, only the arrows show the sign; the background comes from
            // layout_small at 65 by 85.
            if(this.GetViewID() == R.layout.widget_small){
                fitSmall(remoteViews,scaleX);

                if(wtiCFormat.contains("-") || wtiCFormat.contains("−"))
                    remoteViews.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_red_24dp);
                else
                    remoteViews.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_green_24dp);

                if(brentCFormat.contains("-") || brentCFormat.contains("−"))
                    remoteViews.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_red_24dp);
                else
                    remoteViews.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_green_24dp);


                float width =util.convertDpToPixel(context,65);
                float height = util.convertDpToPixel(context,85);
                Bitmap bitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
                LayerDrawable layerDrawable = (LayerDrawable)ContextCompat.getDrawable(context,R.drawable.layout_small);
                if(a.equals("00"))
                    layerDrawable.setColorFilter(0,PorterDuff.Mode.CLEAR);
                GradientDrawable shape =  (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layFancyBackground);
                shape.setColor(finalColor);
                layerDrawable.setBounds(0, 0, (int)width,(int)height);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.draw(canvas);
                remoteViews.setImageViewBitmap(R.id.widgetBackground, bitmap);
            }

            // Large: same colouring as fancy, with fitLarge sizes and layout_fancy drawn at 230 by
            // 148.
            if(this.GetViewID() == R.layout.widget_large){
                fitLarge(remoteViews,scaleX);
                remoteViews.setTextViewText(R.id.txtWidgChangeWTI, wtiCFormat);
                remoteViews.setTextViewText(R.id.txtWidgChangeBrent, brentCFormat);

                if(wtiCFormat.contains("-") || wtiCFormat.contains("−")) {
                    remoteViews.setTextColor(R.id.txtWidgChangeWTI, Color.parseColor("#ffb0b0"));
                    remoteViews.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_red_24dp);
                }
                else {
                    remoteViews.setTextColor(R.id.txtWidgChangeWTI, Color.parseColor("#b7edb8"));
                    remoteViews.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_green_24dp);
                }

                if(brentCFormat.contains("-") || brentCFormat.contains("−"))
                {
                    remoteViews.setTextColor(R.id.txtWidgChangeBrent, Color.parseColor("#ffb0b0"));
                    remoteViews.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_red_24dp);
                }
                else {
                    remoteViews.setTextColor(R.id.txtWidgChangeBrent, Color.parseColor("#b7edb8"));
                    remoteViews.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_green_24dp);
                }


                float width =util.convertDpToPixel(context,230);
                float height = util.convertDpToPixel(context,148);
                Bitmap bitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
                LayerDrawable layerDrawable = (LayerDrawable)ContextCompat.getDrawable(context,R.drawable.layout_fancy);
                if(a.equals("00"))
                    layerDrawable.setColorFilter(0,PorterDuff.Mode.CLEAR);
                GradientDrawable shape =  (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layFancyBackground);
                shape.setColor(finalColor);
                layerDrawable.setBounds(0, 0, (int)width,(int)height);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.draw(canvas);
                remoteViews.setImageViewBitmap(R.id.widgetBackground, bitmap);
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * "WidgetClick" 1 makes a tap send ACTION_SYNC back to this provider; any other value, default
     * 0, opens MainActivity with goOverview set. FLAG_IMMUTABLE is added only from API 23, where
     * it exists. If anything throws, the catch falls back to opening MainActivity.
     */
    private void SetWidgetOnClick(Context context, RemoteViews remoteViews){

        try{
            int action = GetSettings(context).getInt("WidgetClick", 0);
            if(action != 1) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("goOverview", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.oilWidget, pendingIntent);
            }
            else {
                remoteViews.setOnClickPendingIntent(R.id.oilWidget, getPendingSelfIntent(context, ACTION_SYNC));
            }
        }
        catch(Exception ex)
        {
            try{
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("goOverview", true);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.oilWidget, pendingIntent);
            }catch (Exception ex2){ex2.printStackTrace();}
            ex.printStackTrace();
        }
    }

    /**
     * Lazily cached "data" preferences; the same file holds every setting read in this class,
     * including onEnabled's "Interval".
     */
    SharedPreferences _settings;
    private SharedPreferences GetSettings(Context context) {
        if (_settings == null)
            _settings = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        return _settings;
    }

    wget wget;

    /**
     * Every RemoteViews here is inflated from this id, and SetWidgetData picks its branch by
     * comparing it with the four widget layouts; the 0 returned here matches none of them.
     */
    public int GetViewID(){
        return 0;
    }

    /**
     * Refreshes one widget: onPreExecute and onPostExecute run on the main thread around
     * doInBackground, which fetches on a worker thread. It reads and writes the enclosing
     * provider's LastUpdate and settings, so it is created from a provider instance.
     */
    public class GetFinanceDataYQLAsync extends AsyncTask<String, Void, apiDataResult> {
        private AppWidgetManager WidgetManager;
        private int WidgetID;
        private Context con;
        private String resp;
        ProgressBar p;
        private boolean hideLoading;

        public GetFinanceDataYQLAsync(Context c, AppWidgetManager appWidgetManager, int appWidgetId, boolean hideLoading) {
            con = c;
            WidgetID = appWidgetId;
            WidgetManager = appWidgetManager;
            this.hideLoading = hideLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RemoteViews remoteViews = new RemoteViews(con.getPackageName(), GetViewID());
            if(!hideLoading)
                remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);

            try{
                SetWidgetOnClick(con, remoteViews);
            }catch (Exception ex){ex.printStackTrace();}
            // updateAppWidget replaces the whole view, so until onPostExecute the widget shows the
            // layout's default texts. A hidden update leaves the widget's current drawing instead.
            if(!hideLoading)
                WidgetManager.updateAppWidget(WidgetID, remoteViews);
        }

        @Override
        protected apiDataResult doInBackground(String... urls) {
            try {
                // Locale in Locale.toString form, for example "en_US", passed on to the fetch.
                String locale = Locale.getDefault().toString();
                return apiData.getBackgroundDataV2(con,-1,locale,"false", true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return new apiDataResult();
            }
        }

        @Override
        protected void onPostExecute(apiDataResult result) {
            RemoteViews remoteViews = new RemoteViews(con.getPackageName(), GetViewID());
            // The progress bar starts visible and only SetWidgetData hides it. It therefore stays
            // visible when the fetch failed, returned no html, or parsing threw. A hidden update
            // that drew nothing leaves the widget as it was.
            remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
            SetWidgetOnClick(con, remoteViews);
            // Set once SetWidgetData has returned; that method catches its own exceptions, so true
            // means parsing succeeded, not that every view was filled.
            boolean drawn = false;
            try {
                if(!result.isFailed()) {
                    if(result.hasHtml()){
                        try{
                            apiDataFormat[] dataArray = result.parse();
                            // Entry 1 is WTI and entry 0 Brent, as in the cache path; an array
                            // with fewer than two entries throws here and is caught, leaving the
                            // spinner visible.
                            EnergyData energyWti = Shared.getEnergyData(con,"wti",0,null,0,dataArray[1],null);
                            EnergyData energyBrent = Shared.getEnergyData(con,"brent",0,null,0,dataArray[0],null);
                            // The local fetch time becomes the shown update time and is stored
                            // under "LastUpdate"; UpdateWidgetFromCache reads "liveLastUpdate"
                            // instead.
                            LastUpdate = new Date();
                            SharedPreferences.Editor editor = GetSettings(con).edit();
                            editor.putLong("LastUpdate", LastUpdate.getTime());
                            editor.apply();
                            SetWidgetData(con,remoteViews,energyWti.getPriceFormat(),energyBrent.getPriceFormat(),energyWti.getChangeFormat(),energyBrent.getChangeFormat());
                            drawn = true;
                        }catch (Exception ex){ex.printStackTrace();}
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(drawn || !hideLoading)
                WidgetManager.updateAppWidget(WidgetID, remoteViews);
        }
    }

    // Finds the text size offset that brings the rendered height of a 12sp text to the target height
    private Float fitLayout(Context context){
        Float offset = 0f;
        Float baseFont = 12f;
        // Target glyph height of "test" in scaled units: 104 / 12 ≈ 8.667.
        Float targetFontScale = 104f / 12f;

        TextView textView = new TextView(context);
        textView.setText("test");
        textView.setTextSize(baseFont);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();

        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        String text = "test";
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Pixel height divided by scaledDensity, times fontScale. Example: 24 px at scaledDensity
        // 3.0 and fontScale 1.0 gives 8.0, below 8.667, so the second loop grows the text.
        Float currentScale = (bounds.height() / metrics.scaledDensity) * configuration.fontScale;

        // Each pass sets 12 + offset sp, re-measures, then steps offset by 0.1, so the result is
        // one step past the size that crossed the target: if 12.1 sp first reaches it, 0.2 is
        // returned. Equality at the start returns 0. textPaint is the TextView's own paint, so
        // setTextSize changes what getTextBounds measures.
        if(currentScale >= targetFontScale){
            while(currentScale>targetFontScale){
                textView.setTextSize(baseFont + offset);
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                textView.measure(widthSpec, heightSpec);
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                currentScale = (bounds.height() / metrics.scaledDensity) * configuration.fontScale;
                offset = offset - 0.1f;
            }
        }
        else{
            while(currentScale<targetFontScale){
                textView.setTextSize(baseFont + offset);
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                textView.measure(widthSpec, heightSpec);
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                currentScale = (bounds.height() / metrics.scaledDensity) * configuration.fontScale;
                offset = offset + 0.1f;
            }
        }
        return offset;
    }

    /**
     * Adds fitLayout's offset to fixed base sizes; setFloat calls setTextSize on each remote
     * TextView, in sp. With offset -0.5, titles become 12.5 and values 13.5.
     */
    private void fitSmall(RemoteViews remoteViews, Float offset){
        remoteViews.setFloat(R.id.txtWtiTitle, "setTextSize", 13 + offset);
        remoteViews.setFloat(R.id.txtBrentTitle, "setTextSize", 13 + offset);
        remoteViews.setFloat(R.id.txtWtiValue, "setTextSize", 14 + offset);
        remoteViews.setFloat(R.id.txtBrentValue, "setTextSize", 14 + offset);
    }

    /**
     * Titles and values 14, location labels 8 and the update time 10, each plus the offset.
     */
    private void fitMedium(RemoteViews remoteViews, Float offset){
        remoteViews.setFloat(R.id.txtWtiTitle, "setTextSize", 14 + offset);
        remoteViews.setFloat(R.id.txtBrentTitle, "setTextSize", 14 + offset);
        remoteViews.setFloat(R.id.txtWtiValue, "setTextSize", 14 + offset);
        remoteViews.setFloat(R.id.txtBrentValue, "setTextSize",14 + offset);
        remoteViews.setFloat(R.id.txtWtiLoc, "setTextSize",8 + offset);
        remoteViews.setFloat(R.id.txtBrentLoc, "setTextSize", 8 + offset);
        remoteViews.setFloat(R.id.txtMediumLastUpdate, "setTextSize", 10 + offset);
    }

    /**
     * Small's title and value sizes plus change labels at 11 and medium's location and time
     * labels.
     */
    private void fitFancy(RemoteViews remoteViews, Float offset){
        remoteViews.setFloat(R.id.txtWtiTitle, "setTextSize", 13 + offset);
        remoteViews.setFloat(R.id.txtBrentTitle, "setTextSize",13 + offset);
        remoteViews.setFloat(R.id.txtWtiValue, "setTextSize",14 + offset);
        remoteViews.setFloat(R.id.txtBrentValue, "setTextSize", 14 + offset);
        remoteViews.setFloat(R.id.txtWidgChangeWTI, "setTextSize",11 + offset);
        remoteViews.setFloat(R.id.txtWidgChangeBrent, "setTextSize",11 + offset);
        remoteViews.setFloat(R.id.txtWtiLoc, "setTextSize",8 + offset);
        remoteViews.setFloat(R.id.txtBrentLoc,"setTextSize",8 + offset);
        remoteViews.setFloat(R.id.txtMediumLastUpdate, "setTextSize", 10 + offset);
    }

    /**
     * The largest set: values 28, titles and change labels 20, time 15; location labels stay at
     * base 8.
     */
    private void fitLarge(RemoteViews remoteViews, Float offset){
        remoteViews.setFloat(R.id.txtWtiTitle, "setTextSize", 20 + offset);
        remoteViews.setFloat(R.id.txtBrentTitle,"setTextSize",20 + offset);
        remoteViews.setFloat(R.id.txtWtiValue, "setTextSize", 28 + offset);
        remoteViews.setFloat(R.id.txtBrentValue, "setTextSize", 28 + offset);
        remoteViews.setFloat(R.id.txtWidgChangeWTI, "setTextSize",20 + offset);
        remoteViews.setFloat(R.id.txtWidgChangeBrent, "setTextSize",20 + offset);
        remoteViews.setFloat(R.id.txtWtiLoc, "setTextSize", 8 + offset);
        remoteViews.setFloat(R.id.txtBrentLoc, "setTextSize",8 + offset);
        remoteViews.setFloat(R.id.txtMediumLastUpdate, "setTextSize", 15 + offset);
    }
}
