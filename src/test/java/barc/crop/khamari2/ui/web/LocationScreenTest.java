/*
 * Drives the app's location screen inside MainActivity under Robolectric and checks what it shows
 * and does. Each test opens the screen the same way and then reads views by id from the window's
 * decor view. The first test feeds a GPS fix and checks the page URL, the Bengali labels and the
 * region lines that arrive later. It then checks a point sent from the page, image sharing and the
 * back button. The other tests cover a missing permission and a disabled GPS provider.
 */
package barc.crop.khamari2.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import barc.crop.khamari2.AppTestBase;
import barc.crop.khamari2.MainActivity;
import barc.crop.khamari2.R;
import barc.crop.khamari2.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LocationScreenTest extends AppTestBase {

    /**
     * The dashboard tab is clicked before the location card. The decor view is returned, so
     * callers can find views of whichever fragment is now shown.
     */
    private static View openLocationScreen(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        click(screen, R.id.navigation_dashboard);
        click(screen, R.id.card_view_location);
        return screen;
    }

    /**
     * Casts without a check, so the id must name a TextView or the test fails with a
     * ClassCastException.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void locationScreenShowsPositionFactsAndShares() throws Exception {
        grantLocation();
        fix(LocationManager.GPS_PROVIDER, 90.3, 24.85);
        MainActivity activity = startMain();
        final View screen = openLocationScreen(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("locationFragmentForWeb") instanceof LocationFragment);
        // The bottom navigation must be hidden while this screen is open and visible again after
        // going back, as checked at the end.
        assertEquals(View.GONE, screen.findViewById(R.id.nav_view).getVisibility());
        WebView web = screen.findViewById(R.id.web_view_common);
        // Longitude comes before latitude in the path, in the same order as the two numbers passed
        // to fix.
        assertEquals(server + "/mobile/location/lon/90.3/lat/24.85", loadedUrl(web));
        assertEquals("অবস্থানের তথ্য", text(screen, R.id.text_view_web_view_title));
        // The numbers appear in Bengali digits. With the device fix each label carries a trailing
        // 2, which is gone once the page sends a point below.
        assertEquals("দ্রাঘিমাংশ2: ৯০.৩, অক্ষাংশ2: ২৪.৮৫", text(screen, R.id.text_view_web_gps_position));
        // The region line is polled rather than asserted. The AEZ and flood lines are then
        // asserted at once, so they must be filled no later than it.
        waitUntil(() -> text(screen, R.id.text_view_web_view_bottom_location).equals("টাঙ্গাইল > মধুপুর > অরণখোলা > জলছত্র"));
        assertEquals("এইজেড: মধুপুর গড় ( ২৮ )", text(screen, R.id.text_view_web_view_bottom_aez));
        assertEquals("বন্যা প্রবণতা: অপ্লাবিত ভূমি", text(screen, R.id.text_view_web_view_bottom_flood));

        LocationFragment.WebAppJavaScripInterface page = bridge(web);
        // The point is longitude and latitude joined by an underscore: 90.45_24.75 shows as ৯০.৪৫
        // and ২৪.৭৫.
        fromPage(() -> page.sendLocationData("90.45_24.75"));
        assertEquals("দ্রাঘিমাংশ: ৯০.৪৫, অক্ষাংশ: ২৪.৭৫", text(screen, R.id.text_view_web_gps_position));
        waitUntil(() -> text(screen, R.id.text_view_web_view_bottom_location).startsWith("ময়মনসিংহ > "));

        click(screen, R.id.linear_layout_get_image_button);
        Intent shared = chosen(activity);
        assertEquals("image/png", shared.getType());
        assertEquals("barc.crop.khamaritest.fileprovider", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        click(screen, R.id.linear_layout_back_button);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("homeFragment") instanceof HomeFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nav_view).getVisibility());
    }

    @Test
    public void pageWaitsForThePermissionAndApproximateWillDo() {
        // Built without grantLocation, so no location permission is held and no URL may be loaded
        // yet.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = openLocationScreen(main.get());
        WebView web = screen.findViewById(R.id.web_view_common);
        assertNull(loadedUrl(web));

        // The user allows approximate location only, and the screen comes back
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Pausing and resuming makes the screen look at the permission again. With coarse access
        // and no fix, the expected point is lon 90.24, lat 24.8.
        main.pause().resume();
        idle();
        assertEquals(server + "/mobile/location/lon/90.24/lat/24.8", loadedUrl(web));
    }

    @Test
    public void noFixFallsBackGpsOffOpensSettingsAndUnknownPointIsNotFound() throws Exception {
        grantLocation();
        // GPS is switched off before the activity starts. The screen must then load the same
        // fallback point and open the location settings.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = startMain();
        final View screen = openLocationScreen(activity);
        assertEquals(server + "/mobile/location/lon/90.24/lat/24.8", loadedUrl((WebView) screen.findViewById(R.id.web_view_common)));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        waitUntil(() -> text(screen, R.id.text_view_web_view_bottom_location).startsWith("টাঙ্গাইল"));
        LocationFragment.WebAppJavaScripInterface page = bridge((WebView) screen.findViewById(R.id.web_view_common));
        // Called directly rather than through fromPage. The point 80.0_20.0 must match no region,
        // so the not-found text is expected.
        page.sendLocationData("80.0_20.0");
        waitUntil(() -> text(screen, R.id.text_view_web_view_bottom_location).equals("অবস্থানের তথ্য পাওয়া যায়নি"));
    }
}
