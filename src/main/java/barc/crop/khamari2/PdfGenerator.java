/*
 * Converts an HTML string into a PDF file with iText. The writer must be attached before
 * document.open, and parsing has to happen between open and close.
 */
package barc.crop.khamari2;

import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.html.simpleparser.HTMLWorker;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.StringReader;

public class PdfGenerator {

    /**
     * Writes the HTML as a PDF to path; a failure is logged.
     */
    public static void createPdf(String html, String path) {
        Document document = new Document();
        try {
            FileOutputStream fos = new FileOutputStream(path);
            PdfWriter.getInstance(document, fos);
            document.open();
            HTMLWorker htmlWorker = new HTMLWorker(document);
            htmlWorker.parse(new StringReader(html));
            // Closing the document writes the final PDF structure to the stream, so it has to come
            // before the file is closed.
            document.close();
            fos.close();
        } catch (Exception e) {
            Log.e("PDF Creation", "Exception: " + e.getMessage());
        }
    }
}
