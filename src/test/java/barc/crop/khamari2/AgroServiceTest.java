/*
 * Drives the agro service list with Robolectric against the test server. One test goes from the
 * dashboard tab to the list, waits for three items, and checks that the first opens a dialog web
 * view at its soil test address with its title. Another loads an error page and expects a retry
 * dialog: yes reopens the page in a new dialog, and no after a load error closes it. The last test
 * points the API at an unreachable port and expects the fetch failure toast.
 */
package barc.crop.khamari2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class AgroServiceTest extends AppTestBase {

    @Test
    public void listOpensAServiceWithItsTitle() throws Exception {
        MainActivity activity = startMain();
        View screen = activity.getWindow().getDecorView();
        click(screen, R.id.navigation_dashboard);
        click(screen, R.id.card_view_agro_service);
        // Under Robolectric the card only records the intent, so the list activity is started from
        // that intent by hand.
        AgroServiceListActivity list = start(AgroServiceListActivity.class, shadowOf(activity).getNextStartedActivity());
        final RecyclerView items = list.findViewById(R.id.idItemList);
        // Both conditions are needed: the list data comes from another thread, and the first row's
        // holder exists only after layout.
        waitUntil(() -> items.getAdapter().getItemCount() == 3 && items.findViewHolderForAdapterPosition(0) != null);

        View first = items.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("মাটি পরীক্ষা সেবা", ((TextView) first.findViewById(R.id.text_view_crop_menu_comment)).getText().toString());
        click(first, R.id.GridLayoutComment);
        Dialog web = latestDialog();
        assertEquals(server + "/mobile/agro-service/soil-test", loadedUrl((WebView) web.findViewById(R.id.web_view_01)));
        assertEquals("মাটি পরীক্ষা সেবা", ((TextView) web.findViewById(R.id.text_view_web_view_title)).getText().toString());
    }

    @Test
    public void errorTitledPageOffersRetry() throws Exception {
        AgroServiceListActivity list = start(AgroServiceListActivity.class, new Intent(app(), AgroServiceListActivity.class));
        // Robolectric's web view reports its URL as the page title
        list.loadUrl(server + "/mobile/agro-service/error", "কৃষি কল সেন্টার");
        Dialog web = latestDialog();
        // The page is fetched and then reported as finished, which is what brings up the retry
        // dialog.
        loadPage((WebView) web.findViewById(R.id.web_view_01));
        Dialog retry = latestDialog();
        assertEquals("সেবাটি এই মুহূর্তে দেয়া সম্ভব হচ্ছে না, আপনি কি আবার চেষ্টা করতে চান?",
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button; button2, used below, is the negative one.
        click(retry, android.R.id.button1);
        assertNotSame(web, latestDialog());
        Dialog again = latestDialog();
        WebView page = again.findViewById(R.id.web_view_01);
        assertEquals(server + "/mobile/agro-service/error", loadedUrl(page));

        // A failed load offers the same choice, and "no" closes the service
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", loadedUrl(page));
        click(latestDialog(), android.R.id.button2);
        assertFalse(again.isShowing());
    }

    @Test
    public void failedFetchToasts() throws Exception {
        // Nothing listens on port 1 locally, so the list fetch fails; setUpHost resets this field
        // before the next test.
        Config.apiBaseUrl1 = "http://127.0.0.1:1";
        start(AgroServiceListActivity.class, new Intent(app(), AgroServiceListActivity.class));
        waitUntil(() -> "Fail to get the data..".equals(toast()));
    }
}
