package barc.crop.khamari2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * Starts the stand-in server once, points Config at it, and does the host's part: Picasso's
 * provider, permissions, the main looper, and a web view's page loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            HttpServer httpServer = StandInServer.start(0);
            server = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        }
    }

    @Before
    public void setUpHost() throws Exception {
        Config.apiBaseUrl1 = server;
        Config.infoGraphBaseUrl1 = server;
        Config.portalBaseUrl1 = server;
        // Each test is a new process with new folders: FileProvider's cached roots and Picasso
        // (whose disk cache lies in the last test's folder) go
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class, BuildConfig.APPLICATION_ID + ".com.squareup.picasso");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Hands the location manager a fix, as the provider would. */
    protected static void fix(String provider, double lon, double lat) {
        Location location = new Location(provider);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAccuracy(4.5f);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets time pass until the condition holds (answers arrive from other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The object a page reaches as window.Android. */
    @SuppressWarnings("unchecked")
    protected static <T> T bridge(WebView webView) {
        return (T) shadowOf(webView).getJavascriptInterface("Android");
    }

    /** What the web view does for its last URL: fetches the page, then tells its client. */
    protected static void loadPage(WebView webView) throws Exception {
        fetch(webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loadedUrl(webView));
    }

    protected static void fetch(WebView webView) throws Exception {
        URL url = new URL(loadedUrl(webView));
        String ascii = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null).toASCIIString();
        ((HttpURLConnection) new URL(ascii).openConnection()).getResponseCode();
    }

    /** Calls the bridge as a page does, on a thread of its own, then lets the main thread run. */
    protected static void fromPage(Runnable call) throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        page.start();
        page.join();
        if (thrown[0] != null) {
            throw new AssertionError("the bridge call failed", thrown[0]);
        }
        idle();
    }

    /** The intent inside the last chooser the activity started. */
    protected static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
