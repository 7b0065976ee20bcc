package no.syrolin.oilwidget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import financehost.FinanceHost;
import no.syrolin.oilwidget.com.apiData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs the app under Robolectric against the finance host replacement from stubs/, started once on
 * the tests' own data file, src/test/resources/host.tsv. Widgets measure text, so the text bounds
 * follow the text size (TextBoundsPaint).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextBoundsPaint.class)
public abstract class HostTest {

    static FinanceHost host;
    ActivityController<MainActivity> controller;

    @Before
    public void pointAtHost() throws Exception {
        if (host == null) {
            host = new FinanceHost(0, "src/test/resources/host.tsv");
            host.start();
        }
        System.setProperty(apiData.API_PROPERTY, "http://127.0.0.1:" + host.getPort() + "/v7/Finance/");
    }

    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Starts the app and waits for the overview's first live price.
     */
    ListView startOverview() {
        ListView list = startApp().findViewById(R.id.lvEnergy);
        waitFor(() -> text(list, 0, R.id.txtEnergyPrice).equals("$70.00"));
        return list;
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * The usage events that the app gave its analytics tracker.
     */
    static List<String> loggedEvents() {
        List<String> events = new ArrayList<>();
        for (Bundle bundle : AnalyticsApplication.getTracker(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            events.add(bundle.getString("item_id"));
        }
        return events;
    }

    /**
     * Runs the main looper, its clock 10 ms a step, until done holds; background tasks finish on
     * their own threads.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
