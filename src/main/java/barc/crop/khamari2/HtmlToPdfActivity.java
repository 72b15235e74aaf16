/*
 * When the button is pressed, writes a fixed HTML snippet into a PDF in the app's cache directory
 * using iText's HTMLWorker. It then offers the file to other apps through a FileProvider content
 * URI and a share chooser. Any failure while building or sharing is logged and shown as a toast.
 */
package barc.crop.khamari2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.html.simpleparser.HTMLWorker;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

public class HtmlToPdfActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_to_pdf);

        Button createPdfButton = findViewById(R.id.createPdfButton);
        createPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(HtmlToPdfActivity.this, "called create", Toast.LENGTH_SHORT).show();
                createAndSharePdf();
            }
        });
    }
    public void createAndSharePdf() {
        Document document = new Document();

        try {
            // The same cache file name is used each time, so every press overwrites the previous
            // PDF.
            File pdfFile = new File(getCacheDir(), "example.pdf");
            FileOutputStream fos = new FileOutputStream(pdfFile);
            // The writer must be bound to the document before open(), so that the parsed content
            // is written to fos.
            PdfWriter.getInstance(document, fos);
            document.open();

            String htmlContent = "<html><body><h1>Hello, World!</h1><p>This is an example PDF created from HTML content.</p></body></html>";

            HTMLWorker htmlWorker = new HTMLWorker(document);
            htmlWorker.parse(new StringReader(htmlContent));
            // Closing the document writes out the finished PDF, and sharing happens only after
            // that, so receivers get a complete file.
            document.close();
            fos.close();

            sharePdf(pdfFile);
        } catch (IOException e) {
            Log.e("PDF Creation", "IOException: " + e.getMessage());
            Toast.makeText(this, "Error creating PDF", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("PDF Creation", "Exception: " + e.getMessage());
            Toast.makeText(this, "Error creating PDF", Toast.LENGTH_SHORT).show();
        }
    }

    private void sharePdf(File pdfFile) {
        // The authority must match a FileProvider declared for the app, and the cache path must be
        // covered by its path configuration; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri pdfUri = FileProvider.getUriForFile(this, "barc.crop.khamari2.fileprovider", pdfFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        // Without this grant, the receiving app cannot open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share PDF"));
    }

}
