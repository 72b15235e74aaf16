/*
 * Checks how MainActivity starts. The home fragment must be added under the tag homeFragment, and
 * fine location must be requested while it is not yet granted. Each bottom tab must also replace
 * the fragment in nav_host_fragment. The tabs are clicked in an order that ends on home, so each
 * click leaves the screen the previous click opened.
 */
package barc.crop.khamari2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import barc.crop.khamari2.ui.dashboard.DashboardFragment;
import barc.crop.khamari2.ui.home.HomeFragment;
import barc.crop.khamari2.ui.infographic.InfographicFragment;
import barc.crop.khamari2.ui.notifications.NotificationsFragment;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsHomeAndTabsSwitchScreens() {
        MainActivity activity = startMain();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("homeFragment") instanceof HomeFragment);
        // Finding card_view_menu_6 shows that the home layout is inflated, not only that the
        // fragment is added.
        assertNotNull(activity.findViewById(R.id.card_view_menu_6));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // The two arrays are matched by index: clicking the i-th tab must show the i-th fragment
        // class.
        int[] tabs = {R.id.navigation_dashboard, R.id.navigation_infographic, R.id.navigation_notifications, R.id.navigation_home};
        Class<?>[] screens = {DashboardFragment.class, InfographicFragment.class, NotificationsFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity.getWindow().getDecorView(), tabs[i]);
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getClass());
        }
    }

    @Test
    public void grantedLocationIsNotAskedAgain() {
        grantLocation();
        // With the permission granted before start, no request is recorded, so the last requested
        // permission is null.
        assertNull(shadowOf(startMain()).getLastRequestedPermission());
    }
}
