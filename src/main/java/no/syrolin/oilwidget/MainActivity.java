package no.syrolin.oilwidget;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

import no.syrolin.oilwidget.com.apiData;

/**
 * The app's start. An options menu opens each screen in the container; a chart opens on the back
 * stack over the current screen, with the range picker in the toolbar while it shows.
 */
public class MainActivity extends AppCompatActivity {

    private static final String[] RANGES = {"day", "week", "month", "year"};

    /**
     * Range of the charts opened from here, as the range picker last set it.
     */
    public String CurrentChartRange = RANGES[0];
    /**
     * 0 is R.style.AppTheme, which the screens call dark mode; anything else is R.style.Dark.
     */
    public int appColorMode;

    private SharedPreferences settings;
    private Spinner spChartRange;
    /**
     * Benchmark, description and unit of the chart last opened, for the range picker to reload it.
     */
    private String[] openChart;
    private AlertDialog consentDialog;
    private boolean goOverview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        appColorMode = settings.getInt("appColorMode", 0);
        setTheme(appColorMode == 0 ? R.style.AppTheme : R.style.Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setRangePicker();
        // The picker shows only while a chart fills the container.
        getFragmentManager().addOnBackStackChangedListener(this::invalidateOptionsMenu);
        if (savedInstanceState == null) {
            showOverview();
        }
    }

    private void setRangePicker() {
        ArrayList<ItemData> ranges = new ArrayList<>();
        ranges.add(new ItemData(R.string.rangeDay, 0));
        ranges.add(new ItemData(R.string.rangeWeek, 0));
        ranges.add(new ItemData(R.string.rangeMonth, 0));
        ranges.add(new ItemData(R.string.rangeYear, 0));
        spChartRange = (Spinner) findViewById(R.id.spChartRange);
        spChartRange.setAdapter(new SpinnerAdapter(this, ranges, R.layout.spinner_item));
        SpinnerInteractionListener listener = new SpinnerInteractionListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (userSelect && openChart != null) {
                    CurrentChartRange = RANGES[pos];
                    setChartFragment(openChart[0], CurrentChartRange, openChart[1], openChart[2]);
                }
                super.onItemSelected(parent, view, pos, id);
            }
        };
        spChartRange.setOnTouchListener(listener);
        spChartRange.setOnItemSelectedListener(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean chartOpen = getFragmentManager().findFragmentById(R.id.container) instanceof ChartFragment;
        spChartRange.setVisibility(chartOpen ? View.VISIBLE : View.GONE);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String mode = String.valueOf(appColorMode);
        switch (item.getItemId()) {
            case R.id.menuOverview:
                showOverview();
                return true;
            case R.id.menuCommodities:
                showScreen(CommoditiesFragment.newInstance("", mode), null);
                return true;
            case R.id.menuNews:
                showScreen(NewsFragment.newInstance("", mode), null);
                return true;
            case R.id.menuWebNews:
                showScreen(NewsWebFragment.newInstance(apiData.getApiUrl(-1) + "webnews?l=" + Locale.getDefault(), mode), null);
                return true;
            case R.id.menuSettings:
                showScreen(SettingsFragment.newInstance("", mode), null);
                return true;
            case R.id.menuWidgetSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.menuRate:
                new RateFragment().show(getFragmentManager(), "rate");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOverview() {
        showScreen(EnergyFragment.newInstance("", String.valueOf(appColorMode)), "energy");
    }

    /**
     * Replaces the screen; an open chart and its back stack go with it. The old screen stops (the
     * settings save) before the new one reads the settings.
     */
    private void showScreen(Fragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment current = fm.findFragmentById(R.id.container);
        if (current != null) {
            fm.beginTransaction().remove(current).commit();
            fm.executePendingTransactions();
        }
        fm.beginTransaction().add(R.id.container, fragment, tag).commit();
    }

    /**
     * Shows the chart of a benchmark over a range in place of the screen, on the back stack, with
     * the quote details (options "").
     */
    public void setChartFragment(String benchmark, String range, String description, String unit) {
        openChart = new String[]{benchmark, description, unit};
        ChartFragment chart = ChartFragment.newInstance(benchmark, range, String.valueOf(appColorMode), "", 0, description, unit);
        getFragmentManager().beginTransaction().replace(R.id.container, chart).addToBackStack(null).commit();
    }

    /**
     * A widget tap ("goOverview") brings the overview back; the screen changes once resumed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        goOverview = intent.getBooleanExtra("goOverview", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (goOverview) {
            goOverview = false;
            showOverview();
        }
    }

    /**
     * Asks once whether usage may go to analytics, keeps the answer as "consent" and switches the
     * tracker's collection by it.
     */
    public void consent() {
        if (consentDialog != null || settings.contains("consent")) {
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean yes = which == DialogInterface.BUTTON_POSITIVE;
                settings.edit().putBoolean("consent", yes).apply();
                AnalyticsApplication.getTracker(getApplication()).setAnalyticsCollectionEnabled(yes);
            }
        };
        consentDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.consentTitle)
                .setMessage(R.string.consentMessage)
                .setPositiveButton(R.string.consentYes, answer)
                .setNegativeButton(R.string.consentNo, answer)
                .setCancelable(false)
                .show();
    }

    /**
     * The benchmark's name and what it is.
     */
    public void viewDialog(String type) {
        int name;
        int info;
        switch (type) {
            case "wti": name = R.string.NavBarWTI; info = R.string.info_wti; break;
            case "brent": name = R.string.NavBarBrent; info = R.string.info_brent; break;
            case "gas": name = R.string.NavBarGas; info = R.string.info_gas; break;
            case "wcs": name = R.string.NavBarWCS; info = R.string.info_wcs; break;
            case "rebco": name = R.string.NavBarRebco; info = R.string.info_rebco; break;
            case "dubai": name = R.string.NavBarDubai; info = R.string.info_dubai; break;
            case "oman": name = R.string.NavBarOman; info = R.string.info_oman; break;
            case "opec": name = R.string.NavBarOpec; info = R.string.info_opec; break;
            default: return;
        }
        new AlertDialog.Builder(this).setTitle(name).setMessage(info).setPositiveButton(android.R.string.ok, null).show();
    }
}
