/*
 * Checks the home entries that open pages without a position. Each card, followed where needed by
 * a choice in its dialog, opens a dialog whose web_view_01 loads a fixed server path under a fixed
 * title. With no active network, every card shows a toast and opens no dialog.
 */
package barc.crop.khamari2.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import barc.crop.khamari2.AppTestBase;
import barc.crop.khamari2.R;

import org.junit.Test;

public class HomeUnionTest extends AppTestBase {

    @Test
    public void unionAndListEntriesOpenTheirPages() {
        View home = startMain().getWindow().getDecorView();
        // Each row is a home card and its follow-up choice, with 0 for a card that opens its page
        // directly; pages and titles are matched to rows by index.
        int[][] entries = {
                {R.id.card_view_menu_1, R.id.card_view_other_menu_2},
                {R.id.card_view_menu_2, R.id.card_view_other_menu_3a},
                {R.id.card_view_menu_2, R.id.card_view_other_menu_3b},
                {R.id.card_view_menu_3, 0},
                {R.id.card_view_menu_4, R.id.card_view_other_menu_111},
                {R.id.card_view_menu_4, R.id.card_view_other_menu_222}};
        String[] pages = {"/mobile/suitabilityunion", "/mobile/fertilizerunion", "/mobile/fertilizer-pattern-union",
                "/mobile/suitable/crops", "/mobile/croppingpattern/crops/current", "/mobile/croppingpattern/crops/profitable"};
        String[] titles = {"ফসলের উপযোগিতা", "সার সুপারিশ", "সার সুপারিশ", "উপযোগী ফসল", "বর্তমান শস্য বিন্যাস", "লাভজনক শস্য বিন্যাস"};
        for (int i = 0; i < entries.length; i++) {
            click(home, entries[i][0]);
            if (entries[i][1] != 0) {
                click(latestDialog(), entries[i][1]);
            }
            Dialog web = latestDialog();
            assertEquals(server + pages[i], loadedUrl((WebView) web.findViewById(R.id.web_view_01)));
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.text_view_web_view_title)).getText().toString());
            // The page is dismissed so the next card is tapped on the home screen itself rather
            // than behind an open dialog.
            web.dismiss();
        }
    }

    @Test
    public void offlineShowsToastAndOpensNothing() {
        View home = startMain().getWindow().getDecorView();
        // A null active network puts the connectivity check on its offline branch for every card.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int card : new int[]{R.id.card_view_menu_1, R.id.card_view_menu_2, R.id.card_view_menu_3, R.id.card_view_menu_4}) {
            click(home, card);
            assertEquals("ইন্টারনেট সংযোগ নাই!", toast());
            // latestDialog stays null, so the offline check stops the tap before any menu dialog
            // opens.
            assertNull(latestDialog());
        }
    }
}
