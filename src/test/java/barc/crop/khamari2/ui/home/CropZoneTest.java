/*
 * Exercises the JavaScript bridges behind the crop zone maps. Calls the page would make are
 * invoked directly on the bridge objects of HomeFragment, ZoneMapActivity and SharingDataActivity.
 * A code such as 605835_12 is split at the underscore into an upazila code and a crop id, which
 * shape both the map page URL and the shared image link. Each share ends in a chooser whose text
 * is a label, a newline and that link.
 */
package barc.crop.khamari2.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import barc.crop.khamari2.AppTestBase;
import barc.crop.khamari2.MainActivity;
import barc.crop.khamari2.R;
import barc.crop.khamari2.SharingDataActivity;
import barc.crop.khamari2.ZoneMapActivity;

import org.junit.Test;

public class CropZoneTest extends AppTestBase {

    @Test
    public void cropZoneMapOpensAndSharesItsLink() {
        MainActivity activity = startMain();
        click(activity.getWindow().getDecorView(), R.id.card_view_menu_1);
        click(latestDialog(), R.id.card_view_other_menu_2);
        Dialog web = latestDialog();
        // bridge returns the object registered with the dialog's WebView, so calling it acts as
        // the page would.
        HomeFragment.WebAppJavaScripInterface page = bridge((WebView) web.findViewById(R.id.web_view_01));

        // 605835_12 becomes upazila 605835 and crop 12, which appear below as path segments in the
        // zone map URL.
        page.sendCropZoneData("605835_12");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoneMapActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is replayed to create ZoneMapActivity, whose WebView then loads the
        // map page.
        ZoneMapActivity zone = start(ZoneMapActivity.class, next);
        WebView zoneMap = zone.findViewById(R.id.webView);
        assertEquals(server + "/mobile/suitability/map/605835/12", loadedUrl(zoneMap));

        ZoneMapActivity.WebAppJavaScripInterface2 zonePage = bridge(zoneMap);
        zonePage.sendCropZoneDataShare("605835_12");
        // The link is built from the same code: folder 605835, file crop_zone_map_605835_12.png.
        assertEquals("ফসল জোনের মানচিত্র: \n" + server + "/cropzone/605835/crop_zone_map_605835_12.png",
                chosen(zone).getStringExtra(Intent.EXTRA_TEXT));

        // The page's close command dismisses the dialog that hosts it.
        page.sendCommandToCloseDialog();
        assertFalse(web.isShowing());
    }

    @Test
    public void otherShareBridgesShareTheirLinks() {
        MainActivity activity = startMain();
        click(activity.getWindow().getDecorView(), R.id.card_view_menu_3);
        HomeFragment.WebAppJavaScripInterface page = bridge((WebView) latestDialog().findViewById(R.id.web_view_01));
        page.sendCropZoneDataShare("605835_12");
        assertTrue(chosen(activity).getStringExtra(Intent.EXTRA_TEXT).contains("/cropzone/"));

        // SharingDataActivity receives the upazila code and the crop id as int extras.
        Intent intent = new Intent(app(), SharingDataActivity.class).putExtra("upzCode", 605835).putExtra("cropId", 12);
        SharingDataActivity sharing = start(SharingDataActivity.class, intent);
        WebView sharingPage = sharing.findViewById(R.id.webViewSharingData);
        // startsWith is used because more query parameters follow save=1.
        assertTrue(loadedUrl(sharingPage).startsWith(server + "/mobile/suitable/area/upazila/605835?save=1"));
        SharingDataActivity.WebAppJavaScripInterface2 sharingBridge = bridge(sharingPage);
        sharingBridge.sendCropZoneDataShare("605835_12");
        assertEquals("ফসল জোনের মানচিত্র: \n" + server + "/cropzone/333333/crop_zone_map_333333_18078654206402.png",
                chosen(sharing).getStringExtra(Intent.EXTRA_TEXT));
    }
}
