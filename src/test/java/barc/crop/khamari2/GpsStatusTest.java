/*
 * Checks the GPS status screen with Robolectric's location shadows. The first test grants
 * location, supplies a fix and three GPS satellites, and expects only the one with signal 25 to be
 * listed, the ones at 10 and 8 being left out. It also expects the fix's coordinates and accuracy
 * in Bengali digits, and a list that new satellites no longer change once the screen is destroyed.
 * The second test expects a fine location request and a toast when it is refused.
 */
package barc.crop.khamari2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class GpsStatusTest extends AppTestBase {

    /**
     * Only the id and signal strength vary: elevation is 40, azimuth 120, and ephemeris, almanac
     * and used-in-fix are all true.
     */
    private static GnssStatus.Builder satellite(GnssStatus.Builder builder, int svid, float cn0) {
        return builder.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, cn0, 40f, 120f, true, true, true, false, 0f, false, 0f);
    }

    @Test
    public void strongSatellitesAndLastFixAreListed() {
        grantLocation();
        fix(LocationManager.GPS_PROVIDER, 90.3, 24.85);
        ActivityController<GpsStatusActivity> screen = Robolectric.buildActivity(GpsStatusActivity.class).setup();
        GpsStatusActivity activity = screen.get();
        GnssStatus.Builder builder = new GnssStatus.Builder();
        satellite(satellite(satellite(builder, 5, 25f), 7, 10f), 9, 8f);
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        gps.simulateGnssStatus(builder.build());
        idle();

        ListView satellites = activity.findViewById(R.id.list_satellites);
        assertEquals(1, satellites.getAdapter().getCount());
        assertEquals("উপগ্রহ আইডি: ৫, সিগন্যাল মান: ২৫.০", satellites.getAdapter().getItem(0));
        // Coordinates show ten decimal places, so 90.3 becomes ৯০.৩০০০০০০০০০.
        assertEquals("দ্রাঘিমাংশ: ৯০.৩০০০০০০০০০\nঅক্ষাংশ   : ২৪.৮৫০০০০০০০০",
                ((TextView) activity.findViewById(R.id.text_gps_location)).getText().toString());
        assertEquals("নির্ভুলতা: ৪.৫ (মিটার)", ((TextView) activity.findViewById(R.id.text_gps_accuracy)).getText().toString());

        // Once the screen is left, satellites no longer reach it
        screen.pause().stop().destroy();
        // Two strong satellites that would change the count if updates still reached the destroyed
        // screen.
        gps.simulateGnssStatus(satellite(satellite(new GnssStatus.Builder(), 11, 30f), 12, 30f).build());
        idle();
        assertEquals(1, satellites.getAdapter().getCount());
    }

    @Test
    public void refusedPermissionToasts() {
        GpsStatusActivity activity = start(GpsStatusActivity.class, new Intent(app(), GpsStatusActivity.class));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("জিপিএস এর অনুমতি বাদ দেয়া হয়েছে", toast());
    }
}
