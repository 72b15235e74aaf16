/*
 * Shows a web page in a WebView with JavaScript enabled and gives it an object named "Android"
 * whose sendCropZoneDataShare method the page's scripts can call. When the page passes a non-null
 * string, the method splits it on underscores, logs the parts and opens a chooser to share a text
 * message that holds an image link built from apiBaseUrl. A page loads only when the starting
 * intent carries extras.
 */
package barc.crop.khamari2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class SharingDataActivity extends AppCompatActivity {
    private WebView webView;
    private String apiBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_data);

        apiBaseUrl = Config.apiBaseUrl1;

        webView = findViewById(R.id.webViewSharingData);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript

        // The interface is registered before loadUrl, so the page can use "Android" from its first
        // load.
        webView.addJavascriptInterface(new WebAppJavaScripInterface2(getApplicationContext()), "Android");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String urlLoad;
            String cropId;
            urlLoad = extras.getString("upzCode"); //upazila code
            cropId = extras.getString("cropId");

            urlLoad = apiBaseUrl + "/mobile/suitable/area/upazila/605835?save=1&fileName=18078654206402&title=ফসল%20জোন:%20উপজেলা-%20জুড়ী";
            webView.loadUrl(urlLoad);
        }
    }

    public class WebAppJavaScripInterface2 {
        Context mContext;
        String data;

        /** Instantiate the interface and set the context */
        WebAppJavaScripInterface2(Context c) {
            mContext = c;
        }

        /**
         * Called by page scripts on a WebView background thread. The value must contain an
         * underscore: "12_34" gives the parts "12" and "34", and a value with none makes index 1
         * throw ArrayIndexOutOfBoundsException.
         */
        @JavascriptInterface
        public void sendCropZoneDataShare(String data) {
            this.data = data;
            Log.i("ads77", data);

            if (data != null) {
                String upzCodeSave = data.split("_")[0];
                String cropIdSave = data.split("_")[1];
                Log.i("ads77", "upz (share): " + upzCodeSave);
                Log.i("ads77", "crop (share): " + cropIdSave);

                String filepath = apiBaseUrl + "/cropzone/333333/crop_zone_map_333333_18078654206402.png";

                // Create the intent to share the image
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The share is plain text, so receiving apps get a link and not the image bytes.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared Image");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "ফসল জোনের মানচিত্র: \n" + filepath);

                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up action closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
