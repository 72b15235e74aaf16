/*
 * Drives the infographic tab through MainActivity, PdfViewActivity and InfoGraphAdapter. A card
 * tap starts PdfViewActivity with a title and a PDF URL, and the viewer fills pdf_pages with one
 * view per page. A failed download or an absent network ends in a toast instead. An adapter row
 * hands its own title and URL on as the extras pdfTitle and pdfUrl.
 */
package barc.crop.khamari2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import barc.crop.khamari2.adapter.InfoGraphAdapter;
import barc.crop.khamari2.model.InfoGraphModel;

import java.util.ArrayList;

import org.junit.Test;

public class InfographicTest extends AppTestBase {

    @Test
    public void infographicCardShowsEveryPage() throws Exception {
        MainActivity activity = startMain();
        View screen = activity.getWindow().getDecorView();
        click(screen, R.id.navigation_infographic);
        click(screen, R.id.card_view_other_pdf_view01);
        // The tap only records the intent; start replays it to create PdfViewActivity, so its
        // title and pages can be checked.
        final PdfViewActivity viewer = start(PdfViewActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("ইনফোগ্রাফ ১", viewer.getTitle().toString());
        // Pages are added asynchronously, so the test polls until the layout holds two child
        // views, the page count expected for this card's PDF.
        waitUntil(() -> ((LinearLayout) viewer.findViewById(R.id.pdf_pages)).getChildCount() == 2);
    }

    @Test
    public void failedDownloadToastsAndOfflineOpensNothing() throws Exception {
        // The URL names a file the server is expected not to serve, so the viewer takes its
        // failure path and shows the failure toast.
        Intent missing = new Intent(app(), PdfViewActivity.class).putExtra("pdfTitle", "নেই").putExtra("pdfUrl", server + "/infograph/missing.pdf");
        start(PdfViewActivity.class, missing);
        waitUntil(() -> "পিডিএফ খোলা যায়নি".equals(toast()));

        grantLocation();
        MainActivity activity = startMain();
        View screen = activity.getWindow().getDecorView();
        click(screen, R.id.navigation_infographic);
        // Clearing the active network after the tab has opened sends the next card tap down the
        // offline branch.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(screen, R.id.card_view_other_pdf_view01);
        assertEquals("ইন্টারনেট সংযোগ নাই!", toast());
        // Null means the offline tap started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infographItemsOpenTheirOwnPdf() {
        MainActivity activity = startMain();
        ArrayList<InfoGraphModel> items = new ArrayList<>();
        items.add(new InfoGraphModel("ধান চাষ", server + "/agro-service/preview/soil.png", server + "/infograph/pdf_view01.pdf"));
        // The list is built by hand and set as the content view, so the row and its click come
        // straight from InfoGraphAdapter.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new InfoGraphAdapter(items, activity));
        activity.setContentView(list);
        // Idling lets the RecyclerView lay out and bind; without it
        // findViewHolderForAdapterPosition(0) returns null.
        idle();
        click(list.findViewHolderForAdapterPosition(0).itemView, R.id.GridLayoutComment);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ধান চাষ", next.getStringExtra("pdfTitle"));
        assertEquals(server + "/infograph/pdf_view01.pdf", next.getStringExtra("pdfUrl"));
    }
}
