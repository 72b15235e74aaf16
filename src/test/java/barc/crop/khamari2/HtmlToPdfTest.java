/*
 * Presses the create button on the HTML to PDF screen. It then checks that example.pdf in the
 * cache folder starts with the %PDF header and that the share chooser offers the file as
 * application/pdf through the app's file provider.
 */
package barc.crop.khamari2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class HtmlToPdfTest extends AppTestBase {

    @Test
    public void buttonWritesPdfAndOffersIt() throws Exception {
        HtmlToPdfActivity activity = start(HtmlToPdfActivity.class, new Intent(app(), HtmlToPdfActivity.class));
        click(activity.getWindow().getDecorView(), R.id.createPdfButton);

        File pdf = new File(activity.getCacheDir(), "example.pdf");
        // ISO-8859-1 maps each byte to one char, so the binary header reads back unchanged.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        Intent shared = chosen(activity);
        assertEquals("application/pdf", shared.getType());
        assertEquals("barc.crop.khamari2.fileprovider", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
