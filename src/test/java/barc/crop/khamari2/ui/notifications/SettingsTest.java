/*
 * Tests the settings tab: the current version text, a download count fetched from the server, and
 * a location option that survives tab switches. It also covers the upazila status page, the GPS
 * status screen and the update link. The update link opens a market URI for the app id. When no
 * activity handles that scheme, it falls back to an HTTPS store page for the same id.
 */
package barc.crop.khamari2.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import barc.crop.khamari2.AppTestBase;
import barc.crop.khamari2.GpsStatusActivity;
import barc.crop.khamari2.MainActivity;
import barc.crop.khamari2.R;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowVersionDownloadsAndKeepTheLocationOption() throws Exception {
        MainActivity activity = startMain();
        final View screen = activity.getWindow().getDecorView();
        click(screen, R.id.navigation_notifications);
        assertEquals("বর্তমান ভার্সন: ৬.৫", text(screen, R.id.textViewCurrentVersion));
        // The download count arrives asynchronously, so the test polls for the expected text.
        waitUntil(() -> text(screen, R.id.textViewCurrentDownload).equals("সর্বমোট ডাউনলোড: ১২৫ (হাজার)"));

        click(screen, R.id.radioButtonBoth);
        assertEquals("জিপিএস ও নেটওয়ার্ক সক্রিয় হয়েছে", toast());
        // Leaving the tab and returning shows that the choice was kept and was not just left
        // checked on screen.
        click(screen, R.id.navigation_home);
        click(screen, R.id.navigation_notifications);
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButtonBoth)).isChecked());

        click(screen, R.id.card_view_other_menu_upazila_status);
        Dialog web = latestDialog();
        assertEquals(server + "/mobile/upazila/status", loadedUrl((WebView) web.findViewById(R.id.web_view_01)));
        // The title is looked up from the dialog's decor view, since it lives in the dialog's
        // window.
        assertEquals("উপজেলা তথ্য", text(web.getWindow().getDecorView(), R.id.text_view_web_view_title));
        web.dismiss();

        click(screen, R.id.imageViewGetGpsStatus);
        assertEquals(GpsStatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.imageViewGetUpdate);
        // Activity resolution is not checked here, so the market intent is recorded as started.
        assertEquals("market://details?id=barc.crop.khamaritest", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateFallsBackToTheWebWithoutAStore() {
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // market intent fails here.
        shadowOf(app()).checkActivities(true);
        // A browser activity with an ACTION_VIEW, DEFAULT, https filter is the only handler
        // registered, so only the web fallback can start.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);

        grantLocation();
        MainActivity activity = startMain();
        View screen = activity.getWindow().getDecorView();
        click(screen, R.id.navigation_notifications);
        click(screen, R.id.imageViewGetUpdate);
        // The fallback carries the HTTPS store link for the same app id.
        assertEquals("https://play.google.com/store/apps/details?id=barc.crop.khamaritest", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
