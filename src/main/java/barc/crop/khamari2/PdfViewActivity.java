/*
 * Reads a title and a PDF address from the starting intent, falling back to a default title and a
 * fixed infographic address on the server. On a background thread it downloads the file to the
 * cache and PdfBox renders every page to a bitmap. The main thread then hides the progress view
 * and adds one image per page, or shows a toast when no page was rendered.
 */
package barc.crop.khamari2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads an infographic PDF and shows each of its pages as an image.
 */
public class PdfViewActivity extends AppCompatActivity {

    /**
     * Receives one ImageView per rendered page.
     */
    private LinearLayout llPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        llPages = findViewById(R.id.pdf_pages);

        String pdfTitle = getIntent().getStringExtra("pdfTitle");
        final String pdfUrl = getIntent().getStringExtra("pdfUrl");
        setTitle(pdfTitle != null ? pdfTitle : getString(R.string.infograph_title));

        // PdfBox needs this initialisation with a context before any document is loaded.
        PDFBoxResourceLoader.init(getApplicationContext());
        // Network access on the main thread throws NetworkOnMainThreadException, and rendering is
        // slow, so both run on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPdf(pdfUrl != null ? pdfUrl : Config.infoGraphBaseUrl1 + "/infograph/pdf_view01.pdf");
            }
        }).start();
    }

    private void loadPdf(String pdfUrl) {
        final List<Bitmap> pages = new ArrayList<>();
        try {
            // Fixed name, so each download overwrites the previous PDF.
            File file = new File(getCacheDir(), "infograph.pdf");
            InputStream in = new URL(pdfUrl).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();

            // A failure part-way keeps the pages rendered so far; if page 3 of 5 fails, the first
            // two are shown and no toast appears, because only an empty list counts as failure.
            PDDocument document = PDDocument.load(file);
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                pages.add(renderer.renderImage(i));
            }
            document.close();
        } catch (Exception e) {
            Log.e("PdfView", "failed: " + e.getMessage());
        }
        // Views may only be changed on the main thread, so the result is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.pdf_progress).setVisibility(View.GONE);
                if (pages.isEmpty()) {
                    Toast.makeText(PdfViewActivity.this, R.string.pdf_failed, Toast.LENGTH_SHORT).show();
                }
                for (Bitmap page : pages) {
                    ImageView imageView = new ImageView(PdfViewActivity.this);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(page);
                    llPages.addView(imageView);
                }
            }
        });
    }
}
