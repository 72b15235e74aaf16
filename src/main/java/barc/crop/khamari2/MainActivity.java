/*
 * Hosts the app's bottom navigation, putting one fragment at a time into nav_host_fragment, and
 * offers public helpers: saving a fetched page into the local database, sharing a screenshot of a
 * web view, and opening the system location settings. On a fresh start it shows the home fragment
 * and asks for fine and coarse location if either is missing. Saves go through a single Volley
 * queue held in a field, made on demand and stopped in onDestroy.
 */
package barc.crop.khamari2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import barc.crop.khamari2.model.SavedData;
import barc.crop.khamari2.ui.dashboard.DashboardFragment;
import barc.crop.khamari2.ui.home.HomeFragment;
import barc.crop.khamari2.ui.infographic.InfographicFragment;
import barc.crop.khamari2.ui.notifications.NotificationsFragment;
import barc.crop.khamari2.utility.DatabaseHandler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: bottom navigation over the four screens, each shown in nav_host_fragment.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Identifies this activity's location prompt among permission requests when a result comes
     * back.
     */
    private static final int LOCATION_REQUEST_CODE = 100;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The custom_action_bar layout takes the bar's place, and the plain title is hidden so it
        // does not show beside it.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_action_bar);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Each tap builds a new fragment, so a screen's state is not kept when the user leaves a
        // tab and returns. Any id other than the three checked, the home item included, falls
        // through to HomeFragment.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment;
                int id = item.getItemId();
                if (id == R.id.navigation_dashboard) {
                    fragment = new DashboardFragment();
                } else if (id == R.id.navigation_infographic) {
                    fragment = InfographicFragment.newInstance();
                } else if (id == R.id.navigation_notifications) {
                    fragment = new NotificationsFragment();
                } else {
                    fragment = new HomeFragment();
                }
                // replace removes whatever fragment the container holds, and no back-stack entry
                // is added, so Back does not step through tabs; returning true shows the tapped
                // item as selected.
                getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
                return true;
            }
        });

        // After a configuration change the fragment manager restores the shown fragment itself,
        // and replacing it here would reset the screen to home.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, new HomeFragment(), "homeFragment").commit();
        }

        // Both permissions are requested together if either one is missing; for example, coarse
        // granted but fine refused still brings up the prompt.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Fetches the page at link and stores it under title; nothing is stored when the fetch fails.
     */
    public void saveTheLink(final String link, final String title) {
        Log.i("ads333", "saveTheLink: " + link);
        // Volley calls both listeners on the main thread, which lets them show toasts and use the
        // database helper directly.
        StringRequest request = new StringRequest(Request.Method.GET, link, new Response.Listener<String>() {
            @Override
            public void onResponse(String html) {
                // A new helper for each response, closed right after the insert; the row keeps
                // title, the whole response body as content, and link as its source.
                DatabaseHandler databaseHandler = new DatabaseHandler(MainActivity.this);
                databaseHandler.addItem(new SavedData(title, html, link));
                databaseHandler.close();
                Toast.makeText(MainActivity.this, R.string.link_saved, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this, R.string.link_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // One queue for every save, made on the first one and stopped with the activity
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // add returns at once; the fetch runs on Volley's worker threads and the result arrives
        // through the listeners above.
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no save was ever made, because the queue is only created by saveTheLink.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Draws the web view into a PNG in the cache dir and offers it to share.
     */
    public void screenShotWebView(WebView webView) {
        // createBitmap rejects a zero width or height, so a web view not yet laid out gives a 1x1
        // bitmap instead of an exception. The view is drawn at its current size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(webView.getWidth(), 1), Math.max(webView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        try {
            // A fixed name, so each screenshot overwrites the previous one in the cache folder.
            File file = new File(getCacheDir(), "screenshot.png");
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();

            // The authority must match a FileProvider declared for the app whose paths cover the
            // cache folder; otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".fileprovider", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the app picked in the chooser read the content URI without any storage
            // permission of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } catch (IOException e) {
            // A write failure is only logged, and no share sheet opens.
            Log.e("ads", "screenshot: " + e.getMessage());
        }
    }

    /**
     * Opens the system screen where the user turns location services on; no result comes back to
     * this activity.
     */
    public void enableLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
