/*
 * Sets all three base URLs in Config to one server before building the activity, so every request
 * the screens make goes there. It then optionally clicks a tab and runs the main looper for a
 * while so responses can arrive. Only after that does it read the window, printing texts and
 * rendering the decor view into a PNG.
 */
package barc.crop.khamari2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test): shows MainActivity against the server named by
 * -Dkhamari.server, optionally taps the bottom tab -Dkhamari.tab (home, dashboard, infographic,
 * notifications), prints the texts on screen and writes target/khamari-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("khamari.server", "http://127.0.0.1:8080");
        Config.apiBaseUrl1 = server;
        Config.infoGraphBaseUrl1 = server;
        Config.portalBaseUrl1 = server;
        // Registers PicassoProvider under an authority built from the application id, so image
        // loading can be used by the screens.
        Robolectric.setupContentProvider(PicassoProvider.class, BuildConfig.APPLICATION_ID + ".com.squareup.picasso");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String tab = System.getProperty("khamari.tab");
        if (tab != null) {
            // The tab name is appended to "navigation_" and resolved as an id resource, so "home"
            // clicks navigation_home.
            activity.findViewById(activity.getResources().getIdentifier("navigation_" + tab, "id", activity.getPackageName())).performClick();
        }
        // Thirty rounds of idling the main looper and sleeping 100 ms give about three seconds for
        // background work to post its results before the screen is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out width and height, so the image covers the
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/khamari-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/khamari-screen.png");
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView text in child order; a
     * view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews as well, so their labels are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
