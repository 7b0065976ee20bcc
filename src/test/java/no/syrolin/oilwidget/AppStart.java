/*
 * Starts the finance host replacement and sets the API property before MainActivity is built, so
 * the overview's first requests already reach it. Then it waits until the overview list shows a
 * real price, and prints every visible text in tree order. Where graphics are native it draws the
 * window into a PNG. Finally it closes the activity's lifecycle and stops the host.
 */
package no.syrolin.oilwidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import financehost.FinanceHost;
import no.syrolin.oilwidget.com.apiData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The README's start command, not a test: the finance host replacement on its shipped data file,
 * MainActivity under Robolectric pointed at it. Prints the texts on screen and, where Robolectric
 * has native graphics (x86), saves target/screenshot.png.
 */
@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class AppStart {

    /**
     * Native graphics where the pinned nativeruntime-dist-compat has libraries (Linux x86_64);
     * Robolectric's default, legacy graphics, elsewhere (Arm).
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            // The static initializer runs before the first Runner is constructed, so the property
            // is set before the runner starts.
            if (System.getProperty("os.arch").matches("amd64|x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        // The port is not fixed here; it is read back from the host with getPort.
        FinanceHost host = new FinanceHost(0, "stubs/financehost/data.tsv");
        host.start();
        // Every query is appended to this base, since getApiUrl reads the property on each call.
        System.setProperty(apiData.API_PROPERTY, "http://127.0.0.1:" + host.getPort() + "/v7/Finance/");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lvEnergy);
        // Rows can exist before data arrives; the wait ends only once the first row's price text
        // no longer contains "n/a".
        HostTest.waitFor(() -> list.getChildCount() > 0
                && !((TextView) list.getChildAt(0).findViewById(R.id.txtEnergyPrice)).getText().toString().contains("n/a"));
        View root = controller.get().getWindow().getDecorView();
        printTexts(root);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // Sized from the decor view, which setup() has already laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } else {
            System.out.println("No screenshot: legacy graphics on " + System.getProperty("os.arch"));
        }
        // The activity is taken down before the host it talks to is stopped.
        controller.pause().stop().destroy();
        host.stop();
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with its whole subtree, so the range picker prints
        // nothing while no chart shows.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text prints nothing and has no children to visit.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
