/*
 * Shows a crop suitability map for one upazila code and crop id in a WebView, loading a server
 * page whose URL is built from the intent extras. The page can call back into Java through the
 * object registered under the name "Android". Its share method turns an "upz_crop" string into a
 * PNG map link and passes it to the system share chooser. apiBaseUrl is set in onCreate before any
 * page loads, and the inner class reads it from the outer instance.
 */
package barc.crop.khamari2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class ZoneMapActivity extends AppCompatActivity {

    private WebView webView;
    private String apiBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_map);

        // This must be assigned before the page loads, because both the map URL and the share link
        // are built from it.
        apiBaseUrl = Config.apiBaseUrl1;

        // Initialize the WebView
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on, or the page could not call sendCropZoneDataShare through the
        // "Android" object.
        webSettings.setJavaScriptEnabled(true);

        // Add a JavaScript interface to handle share actions
        webView.addJavascriptInterface(new WebAppJavaScripInterface2(getApplicationContext()), "Android");

        // Get data from the Intent
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded and the WebView stays blank.
        if (bundle != null) {
            String upzCode = bundle.getString("upzCode");
            String cropId = bundle.getString("cropId");

            // Load the URL into the WebView
            String URL = apiBaseUrl + "/mobile/suitability/map/" + upzCode + "/" + cropId;
            webView.loadUrl(URL);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home (up) button closes this activity instead of navigating elsewhere.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Java interface

    public class WebAppJavaScripInterface2 {
        Context mContext;
        String data;

        WebAppJavaScripInterface2(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void sendCropZoneDataShare(String string) {
            data = string;
            Log.i("ads77", data);

            if (data != null) {
                Log.i("ads77", "upz (share): " + data.split("_")[0]);
                Log.i("ads77", "crop (share): " + data.split("_")[1]);

                // For example, "123_7" gives base + "/cropzone/123/crop_zone_map_123_7.png". Any
                // parts after a second underscore are ignored.
                String image = apiBaseUrl + "/cropzone/" + data.split("_")[0] + "/crop_zone_map_" + data.split("_")[0] + "_" + data.split("_")[1] + ".png";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared Image");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "ফসল জোনের মানচিত্র: \n" + image);
                // Only the link text is shared, as text/plain, and the chooser lets the user pick
                // the receiving app.
                startActivity(Intent.createChooser(sendIntent, "Share Image"));
            }
        }
    }

}
