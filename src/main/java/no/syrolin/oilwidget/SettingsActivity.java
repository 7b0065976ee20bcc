/*
 * Shows and stores the widget settings: an update-interval spinner, four option spinners, a
 * five-swatch colour picker with an opacity slider, and one switch per price source. onCreate
 * inflates the layout before calling onCreateView, which looks up every view, attaches the spinner
 * adapters and listeners, and restores each control from the private "data" preferences file.
 * While the screen is open, the swatches and the slider only change fields and the button
 * previews. SaveSettings, run from onBackPressed and onStop, writes every value back under the
 * same keys, restarts the WidgetAlarm with the chosen interval and broadcasts a widget update.
 */
package no.syrolin.oilwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends AppCompatActivity {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Spinner spLastUpdateInt, spTimeFormat, spWidgetClick, spAppColorMode, spSettingsShowLiveNews;
    private SeekBar settingsOpseekBar;
    private Button btnBlack, btnYel, btnRed, btnGreen, btnBlue;
    private SharedPreferences settings;
    /**
     * colorPos is the swatch index (0 blue, 1 green, 2 red, 3 yellow, 4 black) and colorReal the
     * matching opaque RGB value. Only setActiveColor assigns them, and SaveSettings stores both so
     * the next load can pick the swatch again from the index.
     */
    private int colorReal, colorPos;
    private RelativeLayout relBlack, relYel, relRed, relGreen, relBlue;
    /**
     * One switch per price source; each is restored from and saved to its own "en..." boolean key.
     */
    private Switch swWti, swBrent, swGas, swREBCO, swDubai, swWCS, swOpec, swOman;
    private TextView txtUpdateIntervalHeader, txtTimeFormatHeader, txtWidgetClickHeader, txtSettingsAppColorMode, txtSettingsShowLiveNews, txtSettingsIntervalWarning;
    private boolean dark_mode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must follow setContentView, because every findViewById inside onCreateView needs the
        // inflated layout.
        onCreateView(this);

    }

        /**
         * Copies the current state of every control into the "data" preferences file, then
         * reschedules the refresh alarm and asks widgets to redraw. It runs on both back
         * navigation and onStop, so leaving by the back key saves twice with the same values.
         */
        private void SaveSettings(){
        SharedPreferences.Editor editor;
        Context context;
        int interval = 0;
        // Maps the spinner position to the stored interval. This table has to stay the exact
        // inverse of the switch in onCreateView: position 3 saves 900000, and reading 900000 later
        // selects position 3 again. Position 0 saves -1. A position outside 0–9 leaves interval at
        // 0.
        switch(spLastUpdateInt.getSelectedItemPosition()) {
            case 0:
                interval = -1;break;
            case 1:
                interval = 60000; break;
            case 2:
                interval = 300000; break;
            case 3:
                interval = 900000; break;
            case 4:
                interval = 1800000;break;
            case 5:
                interval = 3600000;break;
            case 6:
                interval = 7200000; break;
            case 7:
                interval = 21600000;break;
            case 8:
                interval = 43200000; break;
            case 9:
                interval = 86400000; break;

        }
        context = getBaseContext().getApplicationContext();
        // The file name must match the one read in onCreateView.
        editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putInt("Interval", interval);
        editor.putInt("WidgetClick", spWidgetClick.getSelectedItemPosition());
        editor.putInt("hourFormat", spTimeFormat.getSelectedItemPosition());
        editor.putInt("appColorMode", spAppColorMode.getSelectedItemPosition());
        editor.putInt("ShowLiveNews", spSettingsShowLiveNews.getSelectedItemPosition());
        // Both the colour and its index are saved; onCreateView reads back only the index.
        editor.putInt("DefaultColor", colorReal);
        editor.putInt("DefaultColorPos", colorPos);
        editor.putInt("DefaultOpacity", settingsOpseekBar.getProgress());
        editor.putBoolean("enWti", swWti.isChecked());
        editor.putBoolean("enBrent", swBrent.isChecked());
        editor.putBoolean("enGas", swGas.isChecked());
        editor.putBoolean("enREBCO", swREBCO.isChecked());
        editor.putBoolean("enDubai", swDubai.isChecked());
        editor.putBoolean("enWCS", swWCS.isChecked());
        editor.putBoolean("enOPEC", swOpec.isChecked());
        editor.putBoolean("enOman", swOman.isChecked());

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the alarm and the broadcast below already see the new values.
        editor.apply();
            WidgetAlarm alarm = new WidgetAlarm(getBaseContext().getApplicationContext());
            // The old alarm is always cancelled first so that changing the interval never leaves
            // two schedules running. A value of -1 (position 0) stops here with no alarm, while 0
            // or any positive value starts a new one.
            alarm.stopAlarm();
            if (interval >-1){
                alarm.startAlarm(interval);
            }

            // Sends the standard AppWidgetManager.ACTION_APPWIDGET_UPDATE action so receivers
            // registered for it can redraw with the saved settings.
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            getBaseContext().sendBroadcast(intent);
        try {
            String eo1 = boolToStr(swWti.isChecked())+boolToStr(swBrent.isChecked()) +
                    boolToStr(swGas.isChecked()) + boolToStr(swREBCO.isChecked())+boolToStr(swDubai.isChecked()) +
                    boolToStr(swWCS.isChecked()) + boolToStr(swOman.isChecked())+boolToStr(swOpec.isChecked());

            String atext=String.format("Int:%1$s H-form:%2$s AppColor:%3$s WC:%4$s COL:%5$s OP:%6$s LN:%7$s OE:%8$s",interval, spTimeFormat.getSelectedItemPosition(),
                    spAppColorMode.getSelectedItemPosition(),spWidgetClick.getSelectedItemPosition(),colorPos,settingsOpseekBar.getProgress(), spSettingsShowLiveNews.getSelectedItemPosition(), eo1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires the whole screen to the activity passed in and loads the saved state into it. Adapters
     * are attached before any setSelection call, because a selection needs the spinner's items to
     * point at. Every key and default read here has to match what SaveSettings writes.
     */
    public void onCreateView(AppCompatActivity activity) {
        AnalyticsApplication application = ((AnalyticsApplication)this.getApplication());
        // Same file name and mode as SaveSettings, so both sides share one preferences store.
        this.settings = this.getSharedPreferences("data", Context.MODE_PRIVATE);
        settingsOpseekBar = (SeekBar)activity.findViewById(R.id.settingsOpseekBar);

        swWti = (Switch)activity.findViewById(R.id.swWTI);
        swBrent = (Switch)activity.findViewById(R.id.swBrent);
        swGas = (Switch)activity.findViewById(R.id.swGas);
        swREBCO = (Switch)activity.findViewById(R.id.swREBCO);
        swDubai = (Switch)activity.findViewById(R.id.swDubai);
        swWCS= (Switch)activity.findViewById(R.id.swWCS);
        swOpec = (Switch)activity.findViewById(R.id.swOpec);
        swOman = (Switch)activity.findViewById(R.id.swOman);

        // Every source defaults to true, so on first run all switches start checked.
        Boolean enWti= settings.getBoolean("enWti", true);
        Boolean enBrent=settings.getBoolean("enBrent", true);
        Boolean enGas=settings.getBoolean("enGas", true);
        Boolean enREBCO=settings.getBoolean("enREBCO", true);
        Boolean enDubai=settings.getBoolean("enDubai", true);
        Boolean enWCS=settings.getBoolean("enWCS", true);
        Boolean enOPEC=settings.getBoolean("enOPEC", true);
        Boolean enOman=settings.getBoolean("enOman", true);
        swWti.setChecked(enWti);
        swBrent.setChecked(enBrent);
        swGas.setChecked(enGas);
        swREBCO.setChecked(enREBCO);
        swDubai.setChecked(enDubai);
        swWCS.setChecked(enWCS);
        swOpec.setChecked(enOPEC);
        swOman.setChecked(enOman);

        btnBlack = (Button)activity.findViewById(R.id.settingsBtnBlack);
        btnYel= (Button)activity.findViewById(R.id.settingsBtnYel);
        btnRed = (Button)activity.findViewById(R.id.settingsBtnRed);
        btnGreen = (Button)activity.findViewById(R.id.settingsBtnGreen);
        btnBlue = (Button)activity.findViewById(R.id.settingsBtnBlue);

        relBlack = (RelativeLayout)activity.findViewById(R.id.settingsRelBlack);
        relYel = (RelativeLayout)activity.findViewById(R.id.settingsRelYel);
        relRed = (RelativeLayout)activity.findViewById(R.id.settingsRelRed);
        relGreen = (RelativeLayout)activity.findViewById(R.id.settingsRelGreen);
        relBlue = (RelativeLayout)activity.findViewById(R.id.settingsRelBlue);

        spLastUpdateInt = (Spinner)activity.findViewById(R.id.spUpdateInt);
        spTimeFormat = (Spinner)activity.findViewById(R.id.spTimeFormat);
        spWidgetClick = (Spinner)activity.findViewById(R.id.spWidgetClick);
        spAppColorMode= (Spinner)activity.findViewById(R.id.spAppColorMode);
        spSettingsShowLiveNews = (Spinner) activity.findViewById(R.id.spSettingsShowLiveNews);

        txtUpdateIntervalHeader = (TextView)activity.findViewById(R.id.settingsUpdateInvervalHeader);
        txtTimeFormatHeader = (TextView)activity.findViewById(R.id.settingsTimeFormatHeader);
        txtWidgetClickHeader = (TextView)activity.findViewById(R.id.settingsWidgetClickHeader);
        txtSettingsAppColorMode = (TextView)activity.findViewById(R.id.txtSettingsAppColorMode);
        txtSettingsShowLiveNews = (TextView)activity.findViewById(R.id.txtSettingsShowLiveNews);

        txtSettingsIntervalWarning = (TextView) activity.findViewById(R.id.txtSettingsIntervalWarning);
        // Each change to the slider recolours the five swatch buttons so the chosen opacity can be
        // previewed. This also fires when setProgress restores the saved value further down, which
        // brings the previews in line on first display.
        settingsOpseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setColorOpacity();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each swatch button routes to setActiveColor with its own id, and that method decides the
        // index and colour to store.
        this.btnBlack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActiveColor(R.id.settingsBtnBlack);
            }
        });
        this.btnYel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActiveColor(R.id.settingsBtnYel);
            }
        });
        this.btnRed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActiveColor(R.id.settingsBtnRed);
            }
        });
        this.btnGreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActiveColor(R.id.settingsBtnGreen);
            }
        });
        this.btnBlue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActiveColor(R.id.settingsBtnBlue);
            }
        });

        // The header labels forward a tap to their spinner so that the whole row opens the
        // dropdown.
        txtUpdateIntervalHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                    spLastUpdateInt.performClick();
                }
        });

        txtTimeFormatHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spTimeFormat.performClick();
            }
        });

        txtWidgetClickHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spWidgetClick.performClick();
            }
        });

        txtSettingsAppColorMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spAppColorMode.performClick();
            }
        });

        txtSettingsShowLiveNews.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spSettingsShowLiveNews.performClick();
            }
        });



        // All five spinners use the shared spinner_item layout and get their entries from
        // string-array resources. The saved positions below are plain indexes into those arrays.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getBaseContext(),
                R.array.UpdateIntervals, R.layout.spinner_item);
        spLastUpdateInt.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(getBaseContext(),
                R.array.widgetClick, R.layout.spinner_item);

        spWidgetClick.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(getBaseContext(),
                R.array.hourFormat, R.layout.spinner_item);
        spTimeFormat.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(getBaseContext(),
                R.array.appColorMode, R.layout.spinner_item);
        spAppColorMode.setAdapter(adapter);


        adapter = ArrayAdapter.createFromResource(getBaseContext(),
                R.array.appLiveNews, R.layout.spinner_item);
        spSettingsShowLiveNews.setAdapter(adapter);

        //Init values

        int lastUpdateDelay = settings.getInt("Interval", WidgetBase.DefaultInterval);
        // A missing key falls back to WidgetBase.DefaultInterval. A stored value that matches none
        // of the ten cases leaves the spinner on its default first item.
        switch (lastUpdateDelay) {
            case -1:
                spLastUpdateInt.setSelection(0);break;
            case 60000:
                spLastUpdateInt.setSelection(1);break;
            case 300000:
                spLastUpdateInt.setSelection(2);break;
            case 900000:
                spLastUpdateInt.setSelection(3);break;
            case 1800000:
                spLastUpdateInt.setSelection(4);break;
            case 3600000:
                spLastUpdateInt.setSelection(5);break;
            case 7200000:
                spLastUpdateInt.setSelection(6);break;
            case 21600000:
                spLastUpdateInt.setSelection(7);break;
            case 43200000:
                spLastUpdateInt.setSelection(8);break;
            case 86400000:
                spLastUpdateInt.setSelection(9);break;

        }
        // These positions are applied without a range check, so they rely on the arrays being at
        // least as long as any index SaveSettings could have written.
        int widgetCLickAction = settings.getInt("WidgetClick", 0);
        spWidgetClick.setSelection(widgetCLickAction);

        int hourFormat = settings.getInt("hourFormat", 0);
        spTimeFormat.setSelection(hourFormat);

        int appColorMode = settings.getInt("appColorMode", 0);
        spAppColorMode.setSelection(appColorMode);

        int liveNewsPos = settings.getInt("ShowLiveNews", 0);
        spSettingsShowLiveNews.setSelection(liveNewsPos);

        // The listener on spAppColorMode has empty bodies, so changing the mode takes effect only
        // through the value SaveSettings stores.
        spAppColorMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spLastUpdateInt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 and 2 are the two shortest intervals in the table (60000 and
                // 300000), and only these show the warning text. Every other position hides it
                // with GONE, so it takes up no room in the layout.
                if (position == 1||position==2){
                    txtSettingsIntervalWarning.setVisibility(View.VISIBLE);
                }else{
                    txtSettingsIntervalWarning.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A missing key falls back to the Config defaults for both the swatch index and the
        // opacity.
        int defCol = settings.getInt("DefaultColorPos", Config.DefaultColorPos);
        int defOp = settings.getInt("DefaultOpacity", Config.DefaultOpacity);
        try {
            // Only 0–255 is kept as a valid alpha; anything else, for example 300 or -5, puts the
            // slider at 68 instead.
            if (defOp > 255 || -1 >= defOp) {
                settingsOpseekBar.setProgress(68);
            } else {
                settingsOpseekBar.setProgress(defOp);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Converts the saved index back into a button id, the reverse of the assignments in
        // setActiveColor. An unknown index selects black, the same as index 4.
        switch (defCol) {
            case 0:  setActiveColor(R.id.settingsBtnBlue);
                break;
            case 1:
                setActiveColor(R.id.settingsBtnGreen);
                break;
            case 2:
                setActiveColor(R.id.settingsBtnRed);
                break;
            case 3:
                setActiveColor(R.id.settingsBtnYel);
                break;
            case 4:
                setActiveColor(R.id.settingsBtnBlack);
                break;
            default:
                setActiveColor(R.id.settingsBtnBlack);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();// Always call the superclass method first

    }

    /**
     * Marks one swatch as chosen and records its index and colour. All five frames are first reset
     * to white and then only the matching one is turned grey, so at most one highlight ever shows.
     * An id that matches no button leaves every frame white and keeps the previous colorPos and
     * colorReal.
     */
    private void setActiveColor(int btnId) {
        int activeColor = Color.parseColor("#808080");
        int unActiveColor = Color.parseColor("#FFFFFF");
        this.relBlack.setBackgroundColor(unActiveColor);
        this.relYel.setBackgroundColor(unActiveColor);
        this.relRed.setBackgroundColor(unActiveColor);
        this.relGreen.setBackgroundColor(unActiveColor);
        this.relBlue.setBackgroundColor(unActiveColor);
        if (btnId == R.id.settingsBtnBlack) {
            this.relBlack.setBackgroundColor(activeColor);
            this.colorPos = 4;
            this.colorReal  = Color.parseColor("#000000");
        } else if (btnId == R.id.settingsBtnYel) {
            this.relYel.setBackgroundColor(activeColor);
            this.colorPos = 3;
            this.colorReal = Color.parseColor("#FFD800");
        } else if (btnId == R.id.settingsBtnRed) {
            this.relRed.setBackgroundColor(activeColor);
            this.colorPos = 2;
            this.colorReal = Color.parseColor("#FF0000");
        } else if (btnId == R.id.settingsBtnGreen) {
            this.relGreen.setBackgroundColor(activeColor);
            this.colorPos = 1;
            this.colorReal = Color.parseColor("#267F00");
        } else if (btnId == R.id.settingsBtnBlue) {
            this.relBlue.setBackgroundColor(activeColor);
            this.colorPos = 0;
            this.colorReal = Color.parseColor("#0026FF");
        }
    }

    /**
     * Turns the slider value into the alpha byte of an #AARRGGBB string for each swatch preview.
     * Only the button previews change: colorReal stays opaque, and the opacity is saved separately
     * as DefaultOpacity.
     */
    private void setColorOpacity() {
        String HexaVal = Integer.toHexString(this.settingsOpseekBar.getProgress());
        // Pads a one-digit hex value so the alpha always fills two characters. For example,
        // progress 10 gives "a", which becomes "0a" and then "#0a000000" for black.
        if (HexaVal.length() == 1) {
            HexaVal = "0" + HexaVal;
        }
        btnBlack.setBackgroundColor(Color.parseColor("#" + HexaVal + "000000"));
        btnYel.setBackgroundColor(Color.parseColor("#" + HexaVal + "FFD800"));
        btnRed.setBackgroundColor(Color.parseColor("#" + HexaVal + "FF0000"));
        btnGreen.setBackgroundColor(Color.parseColor("#" + HexaVal + "267F00"));
        btnBlue.setBackgroundColor(Color.parseColor("#" + HexaVal + "0026FF"));
    }

    @Override
    public void onStop() {
        // Any exception thrown while saving is printed and swallowed, so super.onStop() still
        // runs.
        try {
            SaveSettings();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        super.onStop();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar's up arrow through onBackPressed, so it saves and sets a result
        // exactly as the back key does.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_CANCELED with an empty Intent; the settings reach the rest
        // of the app through the preferences file, not through the result.
        setResult(RESULT_CANCELED, new Intent());
        SaveSettings();
        super.onBackPressed();
    }

    /**
     * Turns a switch state into "1" or "0".
     */
    private String boolToStr(boolean bb){
        return bb ? "1": "0";
    }
}
