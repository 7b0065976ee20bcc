package no.syrolin.oilwidget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import financehost.FinanceHost;
import no.syrolin.oilwidget.com.apiData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against the finance host replacement from stubs/, started once on
 * the tests' own data file, src/test/resources/host.tsv.
 */
@RunWith(RobolectricTestRunner.class)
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
     * Runs the main looper until done holds; background tasks finish on their own threads.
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
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
