/*
 * Tests the home entries that need the device position. After a card tap the fragment waits for a
 * fix, then opens a map dialog whose WebView loads a page for that longitude and latitude. The
 * dialog shows the coordinates in Bengali digits with six decimals and fills the bottom sheet with
 * location, aez and flood facts for the point, which arrive later. Fixes are fed through the
 * shadow location manager after granting location, so the dialog appears only once a fix arrives.
 * The tests also cover map taps, the GPS refresh, the single shared listener, a point with no data
 * and the no-fix dialog.
 */
package barc.crop.khamari2.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import barc.crop.khamari2.AppTestBase;
import barc.crop.khamari2.MainActivity;
import barc.crop.khamari2.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class HomePositionTest extends AppTestBase {

    /**
     * Throws if the id is not a TextView inside the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the newest dialog differs from before and holds web_view_map, so a progress
     * dialog or an earlier map is not mistaken for the new one; pass null when no map came before.
     */
    private static Dialog waitForMapDialog(final Dialog before) throws Exception {
        waitUntil(() -> latestDialog() != before && latestDialog().findViewById(R.id.web_view_map) != null);
        return latestDialog();
    }

    @Test
    public void cropSuitabilityByPositionShowsPageAndLocationFacts() throws Exception {
        grantLocation();
        View home = startMain().getWindow().getDecorView();
        click(home, R.id.card_view_menu_1);
        click(latestDialog(), R.id.card_view_other_menu_1);
        fix(LocationManager.GPS_PROVIDER, 90.3, 24.85);
        final Dialog map = waitForMapDialog(null);

        assertEquals(server + "/mobile/farmer/lon/90.3/lat/24.85", loadedUrl((WebView) map.findViewById(R.id.web_view_map)));
        assertEquals("ফসলের উপযোগিতা", text(map, R.id.text_view_web_view_title));
        // Longitude 90.3 is shown with six decimals in Bengali digits, as ৯০.৩০০০০০.
        assertEquals("দ্রাঘিমাংশ: ৯০.৩০০০০০", text(map, R.id.text_view_web_gps_position_lon));
        assertEquals("অক্ষাংশ   : ২৪.৮৫০০০০", text(map, R.id.text_view_web_gps_position_lat));
        // The location, aez and flood texts arrive after the page URL is set, so the test waits
        // for the location line before comparing all three.
        waitUntil(() -> text(map, R.id.text_view_web_view_bottom_location).contains("জলছত্র"));
        assertEquals("টাঙ্গাইল > মধুপুর > অরণখোলা > জলছত্র", text(map, R.id.text_view_web_view_bottom_location));
        assertEquals("এইজেড: মধুপুর গড় ( ২৮ )", text(map, R.id.text_view_web_view_bottom_aez));
        assertEquals("বন্যা প্রবণতা: অপ্লাবিত ভূমি", text(map, R.id.text_view_web_view_bottom_flood));

        // A tap on the page's map sends its point
        HomeFragment.WebAppJavaScripInterface page = bridge((WebView) map.findViewById(R.id.web_view_map));
        // fromPage runs the call as the page would; "90.45_24.75" is longitude then latitude,
        // split at the underscore.
        fromPage(() -> page.sendLocationData("90.45_24.75"));
        // The coordinates update at once, while the facts for the new point arrive later.
        assertEquals("দ্রাঘিমাংশ: ৯০.৪৫০০০০", text(map, R.id.text_view_web_gps_position_lon));
        waitUntil(() -> text(map, R.id.text_view_web_view_bottom_location).contains("ময়মনসিংহ সদর"));

        // The up and down buttons move the sheet
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(map.findViewById(R.id.linear_layout_bottom_sheet));
        // Tapping up shows the down arrow and leaves the sheet out of the collapsed state; tapping
        // down brings the up arrow back.
        click(map, R.id.image_view_web_view_bottom_up);
        assertEquals(View.VISIBLE, map.findViewById(R.id.image_view_web_view_bottom_down).getVisibility());
        assertNotSame(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        click(map, R.id.image_view_web_view_bottom_down);
        assertEquals(View.VISIBLE, map.findViewById(R.id.image_view_web_view_bottom_up).getVisibility());

        // The GPS button waits for the newest fix
        click(map, R.id.linear_layout_gps_button3);
        // This fix differs from the first, so the new map must load the page for 88.6, 24.37
        // rather than the earlier point.
        fix(LocationManager.GPS_PROVIDER, 88.6, 24.37);
        Dialog again = waitForMapDialog(map);
        assertEquals(server + "/mobile/farmer/lon/88.6/lat/24.37", loadedUrl((WebView) again.findViewById(R.id.web_view_map)));

        // One listener serves every request, and it goes with the screen
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // Several position requests have been made, yet only one GPS listener is registered.
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        again.dismiss();
        // Leaving the home tab unregisters the listener.
        click(home, R.id.navigation_dashboard);
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void eachPositionEntryLoadsItsOwnPage() throws Exception {
        grantLocation();
        fix(LocationManager.GPS_PROVIDER, 90.3, 24.85);
        View home = startMain().getWindow().getDecorView();
        // Each row is a home card and the choice in its follow-up dialog; 0 marks a card that
        // starts the position flow directly, as card_view_menu_6 does.
        int[][] entries = {
                {R.id.card_view_menu_2, R.id.card_view_other_menu_1a},
                {R.id.card_view_menu_2, R.id.card_view_other_menu_1b},
                {R.id.card_view_menu_6, 0}};
        // The arrays are matched to rows by index, and each page path is completed with
        // lon/90.3/lat/24.85.
        String[] pages = {"/mobile/fertilizer/", "/mobile/fertilizer-pattern/", "/mobile/soilnutrient/"};
        String[] titles = {"সার সুপারিশ", "সার সুপারিশ", "মাটির গুণাগুণ"};
        Dialog before = null;
        for (int i = 0; i < entries.length; i++) {
            click(home, entries[i][0]);
            if (entries[i][1] != 0) {
                click(latestDialog(), entries[i][1]);
            }
            // A fresh fix after each tap gives every entry its own position to wait for.
            fix(LocationManager.GPS_PROVIDER, 90.3, 24.85);
            Dialog map = waitForMapDialog(before);
            assertEquals(server + pages[i] + "lon/90.3/lat/24.85", loadedUrl((WebView) map.findViewById(R.id.web_view_map)));
            assertEquals(titles[i], text(map, R.id.text_view_web_view_title));
            map.dismiss();
            // Remembering the dismissed map lets the next wait skip past it.
            before = map;
        }
    }

    @Test
    public void pointOutsideEveryRegionShowsNotFound() throws Exception {
        grantLocation();
        View home = startMain().getWindow().getDecorView();
        click(home, R.id.card_view_menu_6);
        // The point 80.0, 20.0 is expected to fall in no known region, so each fact line shows its
        // not-found text.
        fix(LocationManager.GPS_PROVIDER, 80.0, 20.0);
        final Dialog map = waitForMapDialog(null);
        waitUntil(() -> text(map, R.id.text_view_web_view_bottom_location).equals("অবস্থানের তথ্য পাওয়া যায়নি"));
        assertEquals("এইজেড তথ্য পাওয়া যায়নি", text(map, R.id.text_view_web_view_bottom_aez));
        assertEquals("বন্যার তথ্য পাওয়া যায়নি", text(map, R.id.text_view_web_view_bottom_flood));
    }

    @Test
    public void noFixOffersRetryForGpsAndNearbyForBoth() throws Exception {
        grantLocation();
        MainActivity activity = startMain();
        click(activity.getWindow().getDecorView(), R.id.card_view_menu_6);
        // The first dialog after the tap is the progress dialog; when no fix arrives, another
        // dialog replaces it and asks whether to try again.
        final Dialog progress = latestDialog();
        waitUntil(() -> latestDialog() != progress);
        assertEquals("আপনি কি আবারও চেষ্টা করতে চান?", text(latestDialog(), android.R.id.message));

        // Storing "both" as locationOption in SettingOptions changes which offer appears, and
        // commit writes it synchronously before the new activity reads it.
        app().getSharedPreferences("SettingOptions", 0).edit().putString("locationOption", "both").commit();
        activity = startMain();
        click(activity.getWindow().getDecorView(), R.id.card_view_menu_6);
        final Dialog progress2 = latestDialog();
        waitUntil(() -> latestDialog() != progress2);
        // button1 is the positive button; accepting it lets a network fix open the map.
        click(latestDialog(), android.R.id.button1);
        fix(LocationManager.NETWORK_PROVIDER, 90.25, 23.85);
        // Passing the dialog currently on top makes the wait skip it.
        Dialog map = waitForMapDialog(latestDialog());
        assertEquals(server + "/mobile/soilnutrient/lon/90.25/lat/23.85", loadedUrl((WebView) map.findViewById(R.id.web_view_map)));
    }
}
