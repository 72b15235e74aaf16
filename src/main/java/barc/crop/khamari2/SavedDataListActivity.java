/*
 * Lists saved results from the database and acts on a list position passed to its public methods:
 * it shows a row's stored HTML in a full-screen WebView dialog, deletes a row after confirmation,
 * or shares it. Each of these methods looks the row up again by the ID held in arrayListSavedData
 * at that position, so the list must match the stored rows, and loadAllItem restores this after a
 * delete. Sharing can render the HTML to a PDF in the cache folder. It can also load the row's
 * data source page with a fresh file name, wait until a PNG with that name exists, then download
 * and share the image. The share start and the WebViewClient callbacks share imageUrl, WebDialog2,
 * webView2 and imageCheckerTask, so starting a new share replaces the state of the previous one.
 */
package barc.crop.khamari2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import barc.crop.khamari2.adapter.SavedDataAdapter;
import barc.crop.khamari2.model.SavedData;
import barc.crop.khamari2.utility.DatabaseHandler;
import barc.crop.khamari2.utility.ImageCheckerTask;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.Document;
import com.itextpdf.text.html.simpleparser.HTMLWorker;
import com.itextpdf.text.pdf.PdfWriter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class SavedDataListActivity extends AppCompatActivity {

    /**
     * Created on the first loadAllItem call and closed in onDestroy; every row method reads
     * through it, so none may run before onCreate has loaded the list.
     */
    private DatabaseHandler mDatabase;

    /**
     * WebDialog1 shows one row's details; WebDialog2 shows the share page, and whether it is still
     * showing decides if polling for the image goes on.
     */
    private Dialog WebDialog1, WebDialog2;
    private WebView webView1, webView2;
    /**
     * The check now running for the shared image; it is replaced on each round of polling and
     * cancelled when a page finishes again or the activity is destroyed.
     */
    private ImageCheckerTask imageCheckerTask;
    private ImageView btnImageBackFromWeb, gifImageView;
    private FloatingActionButton floatingActionButton;
    /**
     * Set by both share starters before their page loads and read later by the polling and the
     * image loader, so a second share sends a running poll to the new file.
     */
    private String imageUrl; // URL of the shared image to wait for
    private Target shareTarget;

    /**
     * Rows in display order; the positions given to the public methods index into this list.
     */
    ArrayList<SavedData> arrayListSavedData;

    /**
     * Reused for every delete confirmation; each deleteItem call sets the message and both buttons
     * again before create().
     */
    AlertDialog.Builder builder;

    private static final String PDF_FILE_NAME = "sample.pdf"; // in the cache folder, which the file provider shares

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_data_list);

        builder = new AlertDialog.Builder(this);

        ((TextView) this.findViewById(R.id.text_view_web_view_title)).setText(getString(R.string.show_saved_result));
        this.findViewById(R.id.image_view_web_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // Fills arrayListSavedData, which every row method needs before it can turn a position
        // into a row.
        loadAllItem();
    }

    /**
     * Rebuilds the list and adapter from the database on every call. It runs after a delete so
     * positions match the stored rows again. The first call opens mDatabase, and later calls reuse it.
     */
    private void loadAllItem(){

        // initializing recycler view
        RecyclerView recyclerView = this.findViewById(R.id.savedItemList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        if (mDatabase == null) {
            mDatabase = new DatabaseHandler(this);
        }

        List<SavedData> list = mDatabase.getAllItems();

        // The rows go into a new list, so a later reload replaces this field instead of changing
        // the list an earlier adapter holds.
        arrayListSavedData = new ArrayList<>(list.size());
        arrayListSavedData.addAll(list);

        // With no rows the list is hidden and a toast shown; no adapter is set, so an earlier
        // adapter stays attached but out of sight.
        if (arrayListSavedData.size()> 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // set data and list adapter
            SavedDataAdapter savedDataAdapter = new SavedDataAdapter(this, arrayListSavedData);
            recyclerView.setAdapter(savedDataAdapter);

        } else {
            recyclerView.setVisibility(View.GONE);
            Toast.makeText(this, "কোনো সংরক্ষিত তথ্য নাই", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Closes the handler and stops the checks for a shared image.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDatabase!=null){
            mDatabase.close();
        }
        if (imageCheckerTask != null) {
            // cancel(true) stops the pending check; the listener's dialog test also ends the
            // chain.
            imageCheckerTask.cancel(true);
        }
    }

    /**
     * Re-reads the row by ID so the dialog shows the stored content, with a bold header holding
     * the name placed before it; position must be within arrayListSavedData, and a missing row
     * gives a toast instead.
     */
    public void viewItemDetails(Integer position){
        final SavedData savedData = mDatabase.getItem(arrayListSavedData.get(position).getID());
        if (savedData!=null){
            String dataContent = savedData.getContent();
            String headerContent = "<div style=\"margin:10px;\"><b> "+ savedData.getName() +"</b> </div>";
            dataContent = headerContent + dataContent;

            // A new dialog is built on each call and replaces the WebDialog1 field.
            WebDialog1 = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WebDialog1.setContentView(R.layout.web_layout_saved_data);
            WebDialog1.setCanceledOnTouchOutside(false);
            webView1 = WebDialog1.findViewById(R.id.web_view_01);

            webView1.setVisibility(View.VISIBLE);
            webView1.setScrollbarFadingEnabled(true);
            webView1.setHorizontalScrollBarEnabled(false);

            webView1.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView1.getSettings().setDomStorageEnabled(true);
            webView1.getSettings().setUserAgentString("SavedData");

            // The HTML is passed as a string with an empty base URL and history URL, so nothing is
            // fetched to get the main content.
            webView1.loadDataWithBaseURL("", dataContent, "text/html", "UTF-8", "");

            WebDialog1.show();

            TextView textViewDialogTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
            textViewDialogTitle.setText("সংরক্ষিত তথ্যের বিস্তারিত");

            btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
            btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebDialog1.dismiss();
                }
            });

            floatingActionButton = WebDialog1.findViewById(R.id.floatingActionButton);
            // The share button appears only when the row has a data source, because the image
            // share builds its page URL from that value.
            if (savedData.getDataSource() == null) {
                floatingActionButton.setVisibility(View.GONE);
            } else {
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prepareSharingItemView(savedData);
                    }
                });
            }
        }else {
            Toast.makeText(this, "তথ্য পাওয়া যায়নি", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Looks the row up and passes it to the SavedData overload; a missing row does nothing here,
     * with no toast.
     */
    public void prepareSharingItemView(Integer position) {
        final SavedData savedData = mDatabase.getItem(arrayListSavedData.get(position).getID());
        if (savedData != null) {
            prepareSharingItemView(savedData);

        }
    }
    /**
     * The same nanosecond number is both the fileName sent to the page and the name of the PNG
     * that is polled for. For example, 987654 gives urlLoad = source +
     * "?save=1&fileName=987654&title=" + the encoded name, and imageUrl = apiBaseUrl1 +
     * "/sharedfile/987654.png". Uri.encode keeps spaces and symbols in the name from breaking the
     * query.
     */
    public void prepareSharingItemView(final SavedData savedData){
        long fileName = SystemClock.elapsedRealtimeNanos();
        String urlLoad = savedData.getDataSource() + "?save=1&fileName=" + fileName + "&title=" + Uri.encode(savedData.getName());
        imageUrl = Config.apiBaseUrl1 + "/sharedfile/" + fileName + ".png";

        Log.e("ADS777", "urlLoad: " + urlLoad);
        Log.e("ADS777", "imageUrl: " + imageUrl);

        WebDialog2 = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebDialog2.setContentView(R.layout.web_layout_sharing_data);
        WebDialog2.setCanceledOnTouchOutside(false);
        gifImageView = WebDialog2.findViewById(R.id.loadingImageView);
        // An animated waiting icon stays on screen while the page builds the image.
        Glide.with(getApplicationContext()).asGif().load(R.drawable.waiting_icon).into(gifImageView);
        webView2 = WebDialog2.findViewById(R.id.web_view_01);

        webView2.setVisibility(View.VISIBLE);
        // The client starts the checks for imageUrl once the page finishes; without it the share
        // never goes further.
        webView2.setWebViewClient(new MyWebViewClient());
        webView2.setScrollbarFadingEnabled(true);
        webView2.setHorizontalScrollBarEnabled(false);

        webView2.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView2.getSettings().setDomStorageEnabled(true);
        webView2.getSettings().setUserAgentString("SavedData");

        webView2.loadUrl(urlLoad);
        WebDialog2.show();

        Toast.makeText(getApplicationContext(), "শেয়ার করা হচ্ছে...", Toast.LENGTH_LONG).show();
    }
    /**
     * Follows the same steps as prepareSharingItemView but shows no waiting animation or toast,
     * and gives a toast when the row is missing.
     */
    public void shareThisItemDetails(Integer position){
        final SavedData savedData = mDatabase.getItem(arrayListSavedData.get(position).getID());
        if (savedData!=null){
            long fileName = SystemClock.elapsedRealtimeNanos();
            String urlLoad = savedData.getDataSource() + "?save=1&fileName=" + fileName + "&title=" + Uri.encode(savedData.getName());
            imageUrl = Config.apiBaseUrl1 +"/sharedfile/"+fileName+".png";

            Log.e("ADS777","urlLoad: "+urlLoad);
            Log.e("ADS777","imageUrl: "+imageUrl);

            WebDialog2 = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            WebDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WebDialog2.setContentView(R.layout.web_layout_sharing_data);
            WebDialog2.setCanceledOnTouchOutside(false);

            webView2 = WebDialog2.findViewById(R.id.web_view_01);

            webView2.setVisibility(View.VISIBLE);
            webView2.setWebViewClient(new MyWebViewClient());
            webView2.setScrollbarFadingEnabled(true);
            webView2.setHorizontalScrollBarEnabled(false);

            webView2.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView2.getSettings().setDomStorageEnabled(true);
            webView2.getSettings().setUserAgentString("SavedData");

            webView2.loadUrl(urlLoad);
            WebDialog2.show();

        }else {
            Toast.makeText(this, "তথ্য পাওয়া যায়নি", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Wraps the header and content in html and body tags, then hands them to the PdfGenerator
     * path.
     */
    public void shareItemDetails(Integer position){
        final SavedData savedData = mDatabase.getItem(arrayListSavedData.get(position).getID());
        if (savedData!=null){
            String dataContent = savedData.getContent();

            String dataContent1 = "<div style=\"margin:10px;\"><b> "+ savedData.getName() +"</b> </div>";
            dataContent1 = dataContent1 + dataContent;
            String htmlContent = "<html><body>" + dataContent1 + "</body></html>";
            createAndSharePdf(htmlContent);
        }else {
            Toast.makeText(this, "তথ্য পাওয়া যায়নি", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Writes the PDF to PDF_FILE_NAME in the cache folder, then shares it through the FileProvider
     * authority built from the package name. A toast replaces the share when no app accepts
     * application/pdf.
     */
    private void createAndSharePdf(String htmlContent) {
        // The fixed name means each share overwrites the previous PDF.
        File file = new File(getCacheDir(), PDF_FILE_NAME);
        PdfGenerator.createPdf(htmlContent, file.getPath());

        // For sharing
        Uri filePathUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, filePathUri);

        // Check if an app can handle the intent
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        } else {
            Toast.makeText(this, "Failed to share!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The row is fetched before the dialog opens, so the confirmation acts on that row; a null
     * result still reaches deleteConfirm, which reports it.
     */
    public void deleteItem(Integer position){
        final SavedData savedData = mDatabase.getItem(arrayListSavedData.get(position).getID());

        builder.setMessage("আপনি কি মুছে ফেলতে চান?")
                .setCancelable(false)
                .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        deleteConfirm(savedData);
                    }
                })
                .setNegativeButton("না", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        Toast.makeText(getApplicationContext(), "বাতিল করা হয়েছে", Toast.LENGTH_SHORT).show();
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setTitle("সতর্কতা!!");
        mAlertDialog.show();
    }

    /**
     * Reloads after deleting so positions match the stored rows again; any exception from the
     * delete or the reload ends in a failure toast.
     */
    public void deleteConfirm(SavedData savedData){
        try {
            if (savedData != null) {
                mDatabase.deleteItem(savedData);
                loadAllItem();
                Toast.makeText(this, "তথ্য মুছে ফেলা হয়েছে!", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(this, "মুছে ফেলার জন্য তথ্য পাওয়া যায়নি", Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            Toast.makeText(this, "মুছে ফেলতে ব্যর্থ হয়েছে", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Unlike shareItemDetails, passes the header and content with no html/body wrapper to the
     * iText path.
     */
    public void shareItemDetails2(Integer position){
        final SavedData savedData = mDatabase.getItem(arrayListSavedData.get(position).getID());
        if (savedData!=null){
            String dataContent = savedData.getContent();
            String heading = "<div style=\"margin:10px;\"><b> "+ savedData.getName() +"</b> </div>";

            createAndSharePdf2(heading + dataContent);
        }else {
            Toast.makeText(this, "তথ্য পাওয়া যায়নি", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The iText order is fixed: attach the writer, open, parse, then close the document so the PDF
     * is complete before the stream closes and the file is shared. Any exception ends with a toast
     * and no share.
     */
    public void createAndSharePdf2(String htmlContent) {
        Document document = new Document();
        try {
            File file = new File(getCacheDir(), "example.pdf");
            FileOutputStream fOut = new FileOutputStream(file);
            PdfWriter.getInstance(document, fOut);
            document.open();

            // HTMLWorker turns the HTML into iText elements and adds them to the open document.
            HTMLWorker htmlWorker = new HTMLWorker(document);
            htmlWorker.parse(new StringReader(htmlContent));

            document.close();
            fOut.close();

            // Share the PDF
            sharePdf2(file);
        } catch (IOException e) {
            Log.e("PDF Creation", "IOException: " + e.getMessage());
            Toast.makeText(this, "Error creating PDF", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("PDF Creation", "Exception: " + e.getMessage());
            Toast.makeText(this, "Error creating PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The read-permission flag lets the receiving app open the content URI; a chooser is shown
     * even when only one app fits.
     */
    private void sharePdf2(File file) {
        Uri uri = FileProvider.getUriForFile(this, "barc.crop.khamari2.fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share PDF"));
    }

    /**
     * Downloads the image, then shares it. A failed load shows a message.
     */
    private void loadImageAndShare(String imageUrl) {
        // Picasso holds its target weakly: the field keeps it until the image arrives
        shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                shareImage(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Toast.makeText(getApplicationContext(), "শেয়ার করা সম্ভব হয়নি", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Toast.makeText(getApplicationContext(), "শেয়ার হচ্ছে...", Toast.LENGTH_LONG).show();
            }
        };
        // Picasso loads the image asynchronously and calls the target on the main thread.
        Picasso.get().load(imageUrl).into(shareTarget);
    }

    private void shareImage(Bitmap bitmap) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, saveImageToCache(bitmap));
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
    /**
     * Writes the bitmap as a PNG into a new, uniquely named temporary file in the public Pictures
     * directory and returns a content URI for it; the quality value of 100 has no effect on PNG,
     * which is lossless. An IOException leads to a null return.
     */
    private Uri saveImageToCache(Bitmap bitmap) {
        try {
            FileOutputStream outputStream = null;
            File file = File.createTempFile("shared_image", ".png", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            return FileProvider.getUriForFile(this, "barc.crop.khamaritest.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ignores position and opens SharingDataActivity with two fixed int extras.
     */
    public void shareTheItem(Integer position){
        Intent intent = new Intent(getApplicationContext(), SharingDataActivity.class);
        intent.putExtra("upzCode", 33333333); //upazila code
        intent.putExtra("cropId", 100);
        startActivity(intent);
    }

    /**
     * After the share page finishes loading, it polls, a check a second, while the sharing dialog
     * is open. Once the image at imageUrl exists, it shares the image and closes the dialog.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A page may finish more than once: only the newest chain of checks goes on
            if (imageCheckerTask != null) {
                // Cancelling first stops an older chain of checks from also sharing.
                imageCheckerTask.cancel(true);
            }
            imageCheckerTask = new ImageCheckerTask(new ImageCheckerTask.ImageCheckListener() {
                @Override
                public void onImageCheckComplete(boolean exists) {
                    // Closing the dialog ends the chain, because no new check is started after
                    // this return.
                    if (!WebDialog2.isShowing()) {
                        // The dialog was closed: the share is given up
                        return;
                    }
                    if (exists) {
                        // The download starts before the dialog closes; shareTarget keeps the
                        // Picasso target alive after the dialog is gone.
                        loadImageAndShare(imageUrl);
                        webView2.setVisibility(View.GONE);
                        WebDialog2.dismiss();
                    } else {
                        // Check again if the image does not exist yet
                        imageCheckerTask = new ImageCheckerTask(this);
                        imageCheckerTask.execute(imageUrl);
                    }
                }
            });
            imageCheckerTask.execute(imageUrl);
        }
    }



}
