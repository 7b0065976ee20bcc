/*
 * Settings screen for the widget and the app. onCreateView inflates the layout, loads every
 * control from the "data" SharedPreferences file and wires the listeners, and onStop writes the
 * controls back through SaveSettings. Spinner positions are stored as plain ints, except the
 * update interval, which is translated from position to milliseconds and back. The two interval
 * switch statements must therefore stay in step with each other and with the order of the
 * UpdateIntervals entries. The colour choice lives in colorPos and colorReal, which setActiveColor
 * sets and SaveSettings reads. After saving, the alarm is rescheduled and a GET_FINANCE_DATA
 * broadcast asks for fresh data.
 */
package no.syrolin.oilwidget;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copied from the arguments in onCreate. mParam2 is compared with "0" in onCreateView, so it
     * has to be non-null by then.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Their selected positions are what gets saved, so each stored int is an index into the array
     * resource that backs the spinner.
     */
    private Spinner spLastUpdateInt, spWidgetClick, spAppColorMode, spTimeFormat, spSettingsShowLiveNews;
    private TextView txtUpdateIntervalHeader, txtWidgetClickHeader, txtTimeFormatHeader, txtSettingsAppColorMode, txtSettingsShowLiveNews, txtSettingsIntervalWarning;
    /**
     * colorPos is the 0 to 4 index saved as DefaultColorPos, and colorReal is the matching opaque
     * colour int saved as DefaultColor. Both are set only by setActiveColor, so they always change
     * together.
     */
    private int colorPos, colorReal;
    /**
     * Progress is used as an alpha value from 0 to 255, both by setColorOpacity and by the range
     * check when it is loaded.
     */
    private SeekBar settingsOpseekBar;
    private Button btnBlack, btnYel, btnRed, btnGreen, btnBlue;
    private RelativeLayout relBlack, relYel, relRed, relGreen, relBlue;
    private Switch swWti, swBrent, swGas, swREBCO, swDubai, swWCS, swOpec, swOman;
    /**
     * Set from mParam2 each time onCreateView runs: "0" gives true, and any other string gives
     * false.
     */
    private boolean dark_mode = false;
    /**
     * Assigned in onCreateView, where it is read to restore every control.
     */
    private SharedPreferences settings;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        // The parameters travel in a Bundle through setArguments rather than through the
        // constructor, so the framework can restore them when it rebuilds the fragment with the
        // empty constructor. onCreate reads them back.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Maps the interval spinner to milliseconds, writes every control under its key in one editor,
     * sets the theme, reschedules the alarm and requests a data refresh. It is called from onStop,
     * which catches anything it throws. Example: position 6 gives 2 * 60 * 60 * 1000 = 7,200,000
     * ms.
     */
    private void SaveSettings() {
        // A position outside 0 to 9 matches no case and keeps this 0.
        int interval = 0;
        switch (spLastUpdateInt.getSelectedItemPosition()){
            // -1 marks the disabled choice. The alarm check below and the case -1 in onCreateView
            // both depend on this exact value.
            case 0:
                // disabled
                interval = -1;
                // disable interval service
                break;
            case 1:
                // once every 1 minutes
                interval   = 60 * 1000;
                break;
            case 2:
                // once every 5 minutes
                interval   = 5 * 60 * 1000;
                break;
            case 3:
                // once every 15 minutes
                interval   = 15 * 60 * 1000;
                break;
            case 4:
                // once every 30 minutes
                interval   = 30 * 60 * 1000;
                break;
            case 5:
                // once every 1 hour
                interval  = 60 * 60 * 1000;
                break;
            case 6:
                // once every 2 hours
                interval   = 2 * 60 * 60 * 1000;
                break;
            case 7:
                // once every 6 hours
                interval   = 6 * 60 * 60 * 1000;
                break;
            case 8:
                // once every 12 hours
                interval   = 12 * 60 * 60 * 1000;
                break;
            // The largest value, 24 * 60 * 60 * 1000 = 86,400,000 ms, still fits in an int, so
            // none of these products overflow.
            case 9:
                // once every 24 hours
                interval   = 24 * 60 * 60 * 1000;
                break;
        }

        // Must name the same "data" file that onCreateView reads, or saved values are never shown
        // again.
        SharedPreferences.Editor edit = getActivity().getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        Integer appColorMode;
        edit.putInt("Interval", interval);
        edit.putInt("WidgetClick", spWidgetClick.getSelectedItemPosition());
        edit.putInt("hourFormat", spTimeFormat.getSelectedItemPosition());

        appColorMode = spAppColorMode.getSelectedItemPosition();
        edit.putInt("appColorMode", appColorMode);

        // Position 0 selects AppTheme and any other position selects Dark. setTheme affects views
        // the activity inflates afterwards, not ones already on screen.
        if (appColorMode == 0) {
            getActivity().setTheme(R.style.AppTheme);
        } else {
            getActivity().setTheme(R.style.Dark);
        }

        edit.putInt("ShowLiveNews", spSettingsShowLiveNews.getSelectedItemPosition());

        // Widget settings
        edit.putInt("DefaultColor", colorReal);
        // Both values come from the last setActiveColor call, so the saved position and the saved
        // colour describe the same swatch.
        edit.putInt("DefaultColorPos", colorPos);
        // Progress is stored raw. onCreateView replaces any value outside 0 to 255 with 68 when it
        // loads.
        edit.putInt("DefaultOpacity", settingsOpseekBar.getProgress());

        edit.putBoolean("enWti", swWti.isChecked());
        edit.putBoolean("enBrent", swBrent.isChecked());
        edit.putBoolean("enGas", swGas.isChecked());
        edit.putBoolean("enREBCO", swREBCO.isChecked());
        edit.putBoolean("enDubai", swDubai.isChecked());
        edit.putBoolean("enWCS", swWCS.isChecked());
        edit.putBoolean("enOPEC", swOpec.isChecked());
        edit.putBoolean("enOman", swOman.isChecked());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Code in this process that reads the file afterwards, such as handling of the broadcast
        // below, already sees the new values.
        edit.apply();

        WidgetAlarm alarm = new WidgetAlarm(getActivity().getApplicationContext());
        // stopAlarm runs on every save, and startAlarm runs only when the interval is not -1. The
        // disabled choice therefore ends with only the stop call.
        alarm.stopAlarm();
        if (interval > -1){
            alarm.startAlarm(interval);
        }
        // get updated finance data
        Intent updateIntent = new Intent("GET_FINANCE_DATA");
        // The intent carries only the action name. The settings themselves reach other code
        // through the preferences written above.
        getActivity().sendBroadcast(updateIntent);

        // build a summary of the saved settings
        try {
            // Eight 0/1 digits built by boolToStr, one per switch, in this order with Oman before
            // OPEC. All switches on gives "11111111".
            String wStatus = boolToStr(swWti.isChecked()) + boolToStr(swBrent.isChecked()) + boolToStr(swGas.isChecked()) + boolToStr(swREBCO.isChecked()) + boolToStr(swDubai.isChecked()) + boolToStr(swWCS.isChecked()) + boolToStr(swOman.isChecked()) + boolToStr(swOpec.isChecked());
            String logmsg = "Int:%1$s H-form:%2$s AppColor:%3$s WC:%4$s COL:%5$s OP:%6$s LN:%7$s OE:%8$s";
            // Example: interval 300000, time format 1, colour mode 0, widget click 0, colorPos 4,
            // opacity 68, live news 0 and all switches on yield "Int:300000 H-form:1 AppColor:0
            // WC:0 COL:4 OP:68 LN:0 OE:11111111".
            logmsg = String.format(logmsg, interval, spTimeFormat.getSelectedItemPosition(), spAppColorMode.getSelectedItemPosition(), spWidgetClick.getSelectedItemPosition(), colorPos, settingsOpseekBar.getProgress(), spSettingsShowLiveNews.getSelectedItemPosition(), wStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance, which leaves both
        // parameters null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }
    /**
     * Runs after onCreate has copied the arguments. Every view is looked up before any listener or
     * setActiveColor uses it. The seek bar listener is attached before the saved opacity is set,
     * so the buttons get tinted on load. Adapters are set before setSelection, because selecting
     * needs the entries in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // is dark mode
        if (mParam2.equals("0")) {
            dark_mode = true;
        } else {
            dark_mode = false;
        }


        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // An activity context and an application context resolve a preference name to the same app
        // file, so this reads what SaveSettings wrote.
        settings = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        settingsOpseekBar = (SeekBar) rootView.findViewById(R.id.settingsOpseekBar);
        swWti = (Switch) rootView.findViewById(R.id.swWTI);
        swBrent = (Switch) rootView.findViewById(R.id.swBrent);
        swGas = (Switch) rootView.findViewById(R.id.swGas);
        swREBCO = (Switch) rootView.findViewById(R.id.swREBCO);
        swDubai = (Switch) rootView.findViewById(R.id.swDubai);
        swWCS = (Switch) rootView.findViewById(R.id.swWCS);
        swOpec = (Switch) rootView.findViewById(R.id.swOpec);
        swOman = (Switch) rootView.findViewById(R.id.swOman);

        // Each switch defaults to on when its key was never saved, so a first run shows all eight
        // switches enabled.
        Boolean prefWti = settings.getBoolean("enWti", true);
        Boolean prefBrent = settings.getBoolean("enBrent", true);
        Boolean prefGas = settings.getBoolean("enGas", true);
        Boolean prefREBCO = settings.getBoolean("enREBCO", true);
        Boolean prefDubai = settings.getBoolean("enDubai", true);
        Boolean prefWCS = settings.getBoolean("enWCS", true);
        Boolean prefOPEC = settings.getBoolean("enOPEC", true);
        Boolean prefOman = settings.getBoolean("enOman", true);

        swWti.setChecked(prefWti);
        swBrent.setChecked(prefBrent);
        swGas.setChecked(prefGas);
        swREBCO.setChecked(prefREBCO);
        swDubai.setChecked(prefDubai);
        swWCS.setChecked(prefWCS);
        swOpec.setChecked(prefOPEC);
        swOman.setChecked(prefOman);

        btnBlack = (Button) rootView.findViewById(R.id.settingsBtnBlack);
        btnYel = (Button) rootView.findViewById(R.id.settingsBtnYel);
        btnRed = (Button) rootView.findViewById(R.id.settingsBtnRed);
        btnGreen = (Button) rootView.findViewById(R.id.settingsBtnGreen);
        btnBlue = (Button) rootView.findViewById(R.id.settingsBtnBlue);
        relBlack = (RelativeLayout) rootView.findViewById(R.id.settingsRelBlack);
        relYel = (RelativeLayout) rootView.findViewById(R.id.settingsRelYel);
        relRed = (RelativeLayout) rootView.findViewById(R.id.settingsRelRed);
        relGreen = (RelativeLayout) rootView.findViewById(R.id.settingsRelGreen);
        relBlue = (RelativeLayout) rootView.findViewById(R.id.settingsRelBlue);

        spLastUpdateInt = (Spinner) rootView.findViewById(R.id.spUpdateInt);
        spTimeFormat = (Spinner) rootView.findViewById(R.id.spTimeFormat);
        spWidgetClick = (Spinner) rootView.findViewById(R.id.spWidgetClick);
        spAppColorMode = (Spinner) rootView.findViewById(R.id.spAppColorMode);
        spSettingsShowLiveNews = (Spinner) rootView.findViewById(R.id.spSettingsShowLiveNews);

        txtUpdateIntervalHeader = (TextView) rootView.findViewById(R.id.settingsUpdateInvervalHeader);
        txtTimeFormatHeader = (TextView) rootView.findViewById(R.id.settingsTimeFormatHeader);
        txtWidgetClickHeader = (TextView) rootView.findViewById(R.id.settingsWidgetClickHeader);
        txtSettingsAppColorMode = (TextView) rootView.findViewById(R.id.txtSettingsAppColorMode);
        txtSettingsShowLiveNews = (TextView) rootView.findViewById(R.id.txtSettingsShowLiveNews);

        txtSettingsIntervalWarning = (TextView) rootView.findViewById(R.id.txtSettingsIntervalWarning);

        // Every progress change recolours the colour buttons, including the programmatic
        // setProgress call further down.
        settingsOpseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setColorOpacity();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each colour button passes its own id, which moves the grey highlight and updates
        // colorPos and colorReal for the next save.
        btnBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActiveColor(R.id.settingsBtnBlack);
            }
        });
        btnYel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActiveColor(R.id.settingsBtnYel);
            }
        });
        btnRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActiveColor(R.id.settingsBtnRed);
            }
        });
        btnGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActiveColor(R.id.settingsBtnGreen);
            }
        });
        btnBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActiveColor(R.id.settingsBtnBlue);
            }
        });

        // A tap on a header opens its spinner's picker through performClick, so the label acts as
        // part of the control.
        txtUpdateIntervalHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spLastUpdateInt.performClick();
            }
        });
        txtTimeFormatHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spTimeFormat.performClick();
            }
        });
        txtWidgetClickHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spWidgetClick.performClick();
            }
        });
        txtSettingsAppColorMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spAppColorMode.performClick();
            }
        });
        txtSettingsShowLiveNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spSettingsShowLiveNews.performClick();
            }
        });

        // Saved positions index into these array resources, so reordering an array changes what
        // the stored ints mean.
        ArrayAdapter<CharSequence> uiAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.UpdateIntervals, R.layout.spinner_item);
        uiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLastUpdateInt.setAdapter(uiAdapter);

        ArrayAdapter<CharSequence> wcAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.widgetClick, R.layout.spinner_item);
        wcAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWidgetClick.setAdapter(wcAdapter);

        ArrayAdapter<CharSequence> tfAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.hourFormat, R.layout.spinner_item);
        tfAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTimeFormat.setAdapter(tfAdapter);

        ArrayAdapter<CharSequence> acmAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.appColorMode, R.layout.spinner_item);
        spAppColorMode.setAdapter(acmAdapter);

        ArrayAdapter<CharSequence> spShowLiveNewsAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.appLiveNews, R.layout.spinner_item);
        spShowLiveNewsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSettingsShowLiveNews.setAdapter(spShowLiveNewsAdapter);

        // Reverses the mapping in SaveSettings, from milliseconds back to a position. A missing
        // key falls back to WidgetBase.DefaultInterval. A stored value not listed here matches no
        // case and leaves the selection unchanged.
        switch (settings.getInt("Interval", WidgetBase.DefaultInterval)){
            case -1:
                // disabled
                spLastUpdateInt.setSelection(0);
                break;
            case 60 * 1000:
                // once every 1 minutes
                spLastUpdateInt.setSelection(1);
                break;
            case 5 * 60 * 1000:
                // once every 5 minutes
                spLastUpdateInt.setSelection(2);
                break;
            case 15 * 60 * 1000:
                // once every 15 minutes
                spLastUpdateInt.setSelection(3);
                break;
            case 30 * 60 * 1000:
                // once every 30 minutes
                spLastUpdateInt.setSelection(4);
                break;
            case 60 * 60 * 1000:
                // once every 1 hour
                spLastUpdateInt.setSelection(5);
                break;
            case 2 * 60 * 60 * 1000:
                // once every 2 hours
                spLastUpdateInt.setSelection(6);
                break;
            case 6 * 60 * 60 * 1000:
                // once every 6 hours
                spLastUpdateInt.setSelection(7);
                break;
            case 12 * 60 * 60 * 1000:
                // once every 12 hours
                spLastUpdateInt.setSelection(8);
                break;
            case 24 * 60 * 60 * 1000:
                // once every 24 hours
                spLastUpdateInt.setSelection(9);
                break;
        }
        // These stored positions go straight to setSelection and default to the first entry when
        // the key is absent.
        int wc = settings.getInt("WidgetClick", 0);
        spWidgetClick.setSelection(wc);
        int hf = settings.getInt("hourFormat", 0);
        spTimeFormat.setSelection(hf);
        int acm = settings.getInt("appColorMode", 0);
        spAppColorMode.setSelection(acm);
        int sln = settings.getInt("ShowLiveNews", 0);
        spSettingsShowLiveNews.setSelection(sln);

        // Mirrors the live choice into MainActivity.appColorMode. The host activity must be a
        // MainActivity, or the cast throws ClassCastException.
        spAppColorMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((MainActivity)getActivity()).appColorMode = spAppColorMode.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Shows the warning only for positions 1 and 2, the 1 minute and 5 minute intervals. A
        // Spinner reports its selection to the listener on its next layout, so the warning also
        // matches the restored interval when the screen opens.
        spLastUpdateInt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // 1 minute or 5 minutes
                if (i == 1 || i == 2) {
                    txtSettingsIntervalWarning.setVisibility(View.VISIBLE);
                } else {
                    txtSettingsIntervalWarning.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Missing keys fall back to the Config defaults.
        int dcp = settings.getInt("DefaultColorPos", Config.DefaultColorPos);
        int dop = settings.getInt("DefaultOpacity", Config.DefaultOpacity);
        try {
            // An out-of-range opacity resets the bar to 68 (hex 44) instead of using the stored
            // value. Within range, 0 gives fully transparent buttons and 255 gives opaque ones in
            // setColorOpacity.
            if (dop > 255 || dop < 0) {
                settingsOpseekBar.setProgress(68);
            } else {
                settingsOpseekBar.setProgress(dop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Positions follow the colorPos values assigned in setActiveColor (0 blue through 4
        // black). Any unknown position falls back to black.
        switch (dcp){
            case 0:
                setActiveColor(R.id.settingsBtnBlue);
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

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Clears every colour frame to white, then greys the frame of the chosen button and records
     * its position and opaque colour. An id that matches none of the five leaves all frames white
     * and keeps colorPos and colorReal as they were. Example: settingsBtnRed gives colorPos 2 and
     * colorReal 0xFFFF0000.
     */
    private void setActiveColor(int id) {
        int activeColor = Color.parseColor("#808080");
        int inactiveColor = Color.parseColor("#FFFFFF");

        relBlack.setBackgroundColor(inactiveColor);
        relYel.setBackgroundColor(inactiveColor);
        relRed.setBackgroundColor(inactiveColor);
        relGreen.setBackgroundColor(inactiveColor);
        relBlue.setBackgroundColor(inactiveColor);

        if (id == R.id.settingsBtnBlack) {
            relBlack.setBackgroundColor(activeColor);
            colorPos = 4;
            colorReal = Color.parseColor("#000000");
        } else if (id == R.id.settingsBtnYel) {
            relYel.setBackgroundColor(activeColor);
            colorPos = 3;
            colorReal = Color.parseColor("#FFD800");
        } else if (id == R.id.settingsBtnRed) {
            relRed.setBackgroundColor(activeColor);
            colorPos = 2;
            colorReal = Color.parseColor("#FF0000");
        } else if (id == R.id.settingsBtnGreen) {
            relGreen.setBackgroundColor(activeColor);
            colorPos = 1;
            colorReal = Color.parseColor("#267F00");
        } else if (id == R.id.settingsBtnBlue) {
            relBlue.setBackgroundColor(activeColor);
            colorPos = 0;
            colorReal = Color.parseColor("#0026FF");
        }
    }

    /**
     * Turns the seek bar progress into a hex alpha and prefixes it to each button's RGB, giving
     * #AARRGGBB. Example: progress 68 gives "44", so black becomes #44000000. Only the buttons are
     * tinted; the saved DefaultColor stays opaque.
     */
    private void setColorOpacity() {
        String hex = Integer.toHexString(settingsOpseekBar.getProgress());
        // Color.parseColor accepts only 6 or 8 hex digits. Without the padding, progress 10 ("a")
        // would build a 7-digit string and throw, so it becomes "0a" instead.
        if (hex.length() == 1) hex = "0" + hex;
        btnBlack.setBackgroundColor(Color.parseColor("#"+hex+"000000"));
        btnYel.setBackgroundColor(Color.parseColor("#"+hex+"FFD800"));
        btnRed.setBackgroundColor(Color.parseColor("#"+hex+"FF0000"));
        btnGreen.setBackgroundColor(Color.parseColor("#"+hex+"267F00"));
        btnBlue.setBackgroundColor(Color.parseColor("#"+hex+"0026FF"));
    }

    /**
     * Settings are saved on every stop, so leaving the screen is what commits changes. Exceptions
     * are caught so that super.onStop always runs, which the framework requires.
     */
    @Override
    public void onStop() {
        try {
            SaveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Maps true to "1" and false to "0" for the switch digits in the saved-settings summary.
     */
    private String boolToStr(boolean b) {
        if (b) return "1";
        else return "0";
    }

    }
