/*
 * Tests SavedDataListActivity over rows stored through DatabaseHandler: expanding a row, viewing
 * it, deleting it with confirmation, filtering by name, and four share paths. Each test seeds the
 * database in listOf before the activity starts. The image share is the involved case. Its dialog
 * loads the stored source with a save flag and a file name. The activity then checks repeatedly
 * for the image in the shared Pictures folder. Only once the image exists does it start a chooser,
 * close the dialog and stop checking.
 */
package barc.crop.khamari2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import barc.crop.khamari2.adapter.SavedDataAdapter;
import barc.crop.khamari2.model.SavedData;
import barc.crop.khamari2.utility.DatabaseHandler;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SavedDataTest extends AppTestBase {

    /**
     * Adds every item first and only then starts and idles the list, so rows are bound on return;
     * called with no arguments it adds nothing.
     */
    private static SavedDataListActivity listOf(SavedData... items) {
        DatabaseHandler database = new DatabaseHandler(app());
        for (SavedData item : items) {
            database.addItem(item);
        }
        SavedDataListActivity list = start(SavedDataListActivity.class, new Intent(app(), SavedDataListActivity.class));
        idle();
        return list;
    }

    /**
     * The position must already be bound, otherwise findViewHolderForAdapterPosition returns null
     * and this throws.
     */
    private static View row(SavedDataListActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.savedItemList);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each item built here has a source URL for one fixed point, so share paths that reload the
     * source have a page to load.
     */
    private static SavedData page(String name) {
        return new SavedData(name, "<p>ধান ও পাট</p>", server + "/mobile/farmer/lon/90.3/lat/24.85");
    }

    @Test
    public void savedItemsAreViewedAndDeleted() {
        // The second item has a null source, and its details dialog is checked later for a hidden
        // button.
        SavedDataListActivity list = listOf(page("ধান টাঙ্গাইল"), new SavedData("Rice note", "<p>নোট</p>", null));
        View first = row(list, 0);
        // Rows start collapsed; tapping the content makes the button row visible.
        assertEquals(View.GONE, first.findViewById(R.id.buttonContainer).getVisibility());
        click(first, R.id.llItemContent);
        assertEquals(View.VISIBLE, first.findViewById(R.id.buttonContainer).getVisibility());

        click(first, R.id.viewSavedItem);
        Dialog details = latestDialog();
        // getLastLoadDataWithBaseURL returns the HTML handed to the WebView, which must contain
        // the bolded name (with a leading space) and the stored content.
        String shown = shadowOf((WebView) details.findViewById(R.id.web_view_01)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("<b> ধান টাঙ্গাইল</b>") && shown.contains("<p>ধান ও পাট</p>"));
        // The floating button is visible for the item with a source and gone for the one whose
        // source is null.
        assertEquals(View.VISIBLE, details.findViewById(R.id.floatingActionButton).getVisibility());
        details.dismiss();
        click(row(list, 1), R.id.viewSavedItem);
        assertEquals(View.GONE, latestDialog().findViewById(R.id.floatingActionButton).getVisibility());

        click(row(list, 1), R.id.deleteSavedItem);
        // The negative button cancels: the cancel toast appears and both rows stay stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("বাতিল করা হয়েছে", toast());
        assertEquals(2, new DatabaseHandler(app()).getAllItems().size());

        click(row(list, 1), R.id.deleteSavedItem);
        // The positive button deletes row 1 from both the database and the adapter, leaving one in
        // each.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("তথ্য মুছে ফেলা হয়েছে!", toast());
        assertEquals(1, new DatabaseHandler(app()).getAllItems().size());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.savedItemList)).getAdapter().getItemCount());
    }

    @Test
    public void shareWaitsUntilTheImageExists() throws Exception {
        // A device's shared Pictures folder lies under its external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Creating the Pictures folder gives the saved image a place to be written and looked for.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        SavedDataListActivity list = listOf(page("Tangail"));
        click(row(list, 0), R.id.shareSavedItem);
        Dialog sharing = latestDialog();
        WebView web = sharing.findViewById(R.id.web_view_01);
        // The stored source is loaded with save=1 and a fileName parameter appended.
        assertTrue(loadedUrl(web).startsWith(server + "/mobile/farmer/lon/90.3/lat/24.85?save=1&fileName="));

        // The page reports, twice, that it has finished before it has saved its image
        shadowOf(web).getWebViewClient().onPageFinished(web, loadedUrl(web));
        // Neither finished callback may start a share before the image exists; the checks after
        // them find nothing, so no activity starts and the dialog stays open.
        shadowOf(web).getWebViewClient().onPageFinished(web, loadedUrl(web));
        letChecksRun();
        assertNull(shadowOf(list).peekNextStartedActivity());
        assertTrue(sharing.isShowing());

        fetch(web);
        // A collection may run while the image loads
        waitUntil(() -> { System.gc(); return shadowOf(list).peekNextStartedActivity() != null; });
        Intent shared = chosen(list);
        assertEquals("image/*", shared.getType());
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        assertFalse(sharing.isShowing());
        // The image is shared once
        letChecksRun();
        // Null after further checks shows that finding the image ended the checking.
        assertNull(shadowOf(list).peekNextStartedActivity());

        // A share closed before its image exists checks no more and shares nothing
        click(row(list, 0), R.id.shareSavedItem);
        Dialog closed = latestDialog();
        WebView closedWeb = closed.findViewById(R.id.web_view_01);
        shadowOf(closedWeb).getWebViewClient().onPageFinished(closedWeb, loadedUrl(closedWeb));
        // Dismissing before the image exists must cancel the pending checks, so the image fetched
        // afterwards is never shared.
        closed.dismiss();
        fetch(closedWeb);
        letChecksRun();
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    /** Time for more than two checks for the shared image, and for Picasso to deliver. */
    private static void letChecksRun() throws Exception {
        // Fifty rounds, each advancing the main looper clock by 50 ms and sleeping 50 ms of real
        // time, give about 2.5 s for posted checks and background image work to report back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void emptyListToastsAndFilterMatchesNames() throws Exception {
        // With no stored items the activity shows the empty-list toast and hides the list.
        SavedDataListActivity empty = listOf();
        assertEquals("কোনো সংরক্ষিত তথ্য নাই", toast());
        assertEquals(View.GONE, empty.findViewById(R.id.savedItemList).getVisibility());

        SavedDataListActivity list = listOf(page("Rice field"), page("Jute field"), page("PRICE list"));
        final SavedDataAdapter adapter = (SavedDataAdapter) ((RecyclerView) list.findViewById(R.id.savedItemList)).getAdapter();
        // Filtering runs asynchronously, matches substrings and ignores case: "ric" matches "Rice
        // field" and "PRICE list" but not "Jute field", so the count drops to 2.
        adapter.getFilter().filter("ric");
        waitUntil(() -> adapter.getItemCount() == 2);
        // An empty query brings back all three rows.
        adapter.getFilter().filter("");
        waitUntil(() -> adapter.getItemCount() == 3);
    }

    /**
     * Reads page 1 and collapses every whitespace run to a single space, so layout line breaks do
     * not affect the comparison; the reader is closed even when extraction throws.
     */
    private static String pdfText(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        try {
            return PdfTextExtractor.getTextFromPage(reader, 1).replaceAll("\\s+", " ").trim();
        } finally {
            reader.close();
        }
    }

    @Test
    public void otherSharesReachTheirTargets() throws Exception {
        SavedDataListActivity list = listOf(new SavedData("Tangail", "<p>Rice and jute</p>", server + "/mobile/farmer/lon/90.3/lat/24.85"));
        // This share only opens the dialog whose page URL carries the save flag.
        list.shareThisItemDetails(0);
        assertTrue(loadedUrl((WebView) latestDialog().findViewById(R.id.web_view_01)).contains("?save=1&fileName="));

        // Both PDF shares hold the name and the stored content
        list.shareItemDetails2(0);
        // shareItemDetails2 writes example.pdf into the cache directory and shares it through a
        // chooser.
        Intent pdf = chosen(list);
        assertEquals("application/pdf", pdf.getType());
        assertEquals("Tangail Rice and jute", pdfText(new File(list.getCacheDir(), "example.pdf")));

        // Registering one activity that accepts a PDF send gives shareItemDetails a target to
        // resolve; the intent started there carries the PDF type itself.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf");
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "pdf.reader";
        reader.activityInfo.name = "pdf.reader.Share";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, reader);
        list.shareItemDetails(0);
        assertEquals("application/pdf", shadowOf(list).getNextStartedActivity().getType());
        // This path writes sample.pdf, a different file from the one written by shareItemDetails2.
        assertEquals("Tangail Rice and jute", pdfText(new File(list.getCacheDir(), "sample.pdf")));

        list.shareTheItem(0);
        assertEquals(SharingDataActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
