/*
 * Tests saving a result from the suitable crops dialog. The page hands the bridge a string, and
 * the save button fetches the URL it holds. On success the fetched page is stored through
 * DatabaseHandler and later listed by SavedDataListActivity. A failed fetch shows the failure
 * toast and stores nothing.
 */
package barc.crop.khamari2.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import barc.crop.khamari2.AppTestBase;
import barc.crop.khamari2.MainActivity;
import barc.crop.khamari2.R;
import barc.crop.khamari2.SavedDataListActivity;
import barc.crop.khamari2.model.SavedData;
import barc.crop.khamari2.utility.DatabaseHandler;

import java.util.List;

import org.junit.Test;

public class SaveResultTest extends AppTestBase {

    /**
     * pageSends is a URL and a display name joined by three underscores; the bridge receives it
     * before the save button is tapped.
     */
    private static Dialog openSuitableCrops(MainActivity activity, String pageSends) {
        click(activity.getWindow().getDecorView(), R.id.card_view_menu_3);
        Dialog web = latestDialog();
        HomeFragment.WebAppJavaScripInterface page = bridge((WebView) web.findViewById(R.id.web_view_01));
        page.sendSavedDataUrl(pageSends);
        return web;
    }

    @Test
    public void savedPageAppearsInSavedData() throws Exception {
        MainActivity activity = startMain();
        // Split at "___", this yields the source URL and the item name, both checked after saving.
        Dialog web = openSuitableCrops(activity, server + "/mobile/suitable/crops___উপযোগী ফসল: টাঙ্গাইল");
        click(web, R.id.linear_layout_get_image_button2);
        waitUntil(() -> "ফলাফল সংরক্ষণ করা হয়েছে".equals(toast()));

        List<SavedData> stored = new DatabaseHandler(app()).getAllItems();
        assertEquals("উপযোগী ফসল: টাঙ্গাইল", stored.get(0).getName());
        assertEquals(server + "/mobile/suitable/crops", stored.get(0).getDataSource());
        // The stored content is the fetched HTML, which is why the page's title element appears in
        // it.
        assertTrue(stored.get(0).getContent().contains("<title>উপযোগী ফসল</title>"));

        web.dismiss();
        // card_view_menu_5 opens the saved list, and the recorded intent is replayed to start it.
        click(activity.getWindow().getDecorView(), R.id.card_view_menu_5);
        Intent next = shadowOf(activity).getNextStartedActivity();
        SavedDataListActivity list = start(SavedDataListActivity.class, next);
        RecyclerView rows = list.findViewById(R.id.savedItemList);
        // Idling binds the first row before its name is read.
        idle();
        assertEquals("উপযোগী ফসল: টাঙ্গাইল",
                ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemSavedName)).getText().toString());
    }

    @Test
    public void failedFetchStoresNothing() throws Exception {
        // This path is expected to fail on the server, so the save reports failure.
        Dialog web = openSuitableCrops(startMain(), server + "/mobile/missing___কিছু না");
        click(web, R.id.linear_layout_get_image_button2);
        waitUntil(() -> "ফলাফল সংরক্ষণ করা যায়নি".equals(toast()));
        assertTrue(new DatabaseHandler(app()).getAllItems().isEmpty());
    }
}
