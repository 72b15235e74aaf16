/*
 * Shows a web page for the device's position inside a WebView, under a bottom sheet that lists
 * address, AEZ and flood details fetched separately from a JSON API. The position comes from the
 * last known GPS or network fix, or from a fixed fallback coordinate. It is appended to the url
 * argument to form the page address, and the same coordinate goes to getData, which fills the
 * sheet's three text lines. The page can later push a new coordinate through the JavaScript bridge
 * named Android; this queries the API again and updates the sheet without reloading the page.
 * Location updates are registered in loadPage and removed in onPause. The host activity has to be
 * MainActivity, with a nav_view bottom bar and a nav_host_fragment container, because the code
 * casts to it and swaps fragments there.
 */
package barc.crop.khamari2.ui.web;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import barc.crop.khamari2.Config;
import barc.crop.khamari2.MainActivity;
import barc.crop.khamari2.R;
import barc.crop.khamari2.ui.dashboard.DashboardFragment;
import barc.crop.khamari2.ui.home.HomeFragment;
import barc.crop.khamari2.ui.home.HomeViewModel;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.DecimalFormat;

import mas.utility.Bengali;
import mas.utility.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so that loadPage can register the fragment itself with both
 * providers and onPause can remove it with one call.
 */
public class LocationFragment extends Fragment implements LocationListener {

    private LinearLayout bottom_sheet;
    private BottomSheetBehavior sheetBehavior;
    ProgressBar progressBar;
    private TextView tvWebViewTitle, tvWebViewPleaseWait, tvLatLon, tvLocationInfo, tvAezInfo, tvFloodInfo;
    private RelativeLayout bottomSheetLayout;
    private LinearLayout llBackButton, llGetImage, llGpsLocation;
    private CardView btnCardViewMenu1, btnCardViewMenu2, btnCardViewMenu3, btnCardViewMenu4;
    private ImageView btnImageBottomSheetUp, btnImageBottomSheetDown, btnImageView1, btnImageView2, btnImageView3, btnImageBackFromWeb, btnImageWebViewGps, imageViewScreenShot;
    private Button btnURL1, btnURL2;
    private HomeViewModel homeViewModel;
    private Dialog AlertDialog1;
    Common masCommon;
    /**
     * Obtained in onAttach, so it is set before onCreateView calls loadPage, which uses it.
     */
    private LocationManager mLocationManager;
    /**
     * Most recent fix. The GPS button and loadPage replace it with getLastKnownLocation results,
     * and onLocationChanged updates it in place. It stays null until one of these finds a
     * position.
     */
    Location liveLocation;
    Location activeLocation;
    Bengali masBengali;
    private WebView webview;  // for webview content development

    /**
     * The patterns keep up to six, three or two fraction digits and drop trailing zeros. For
     * example, 90.24 stays "90.24" under df6 and 90.41234 becomes "90.412" under df3.
     * DecimalFormat rounds half-even by default.
     */
    private static DecimalFormat df6 = new DecimalFormat("#.######");
    private static DecimalFormat df3 = new DecimalFormat("#.###");
    private static DecimalFormat df2 = new DecimalFormat("#.##");
    /**
     * Thresholds passed to requestLocationUpdates: a new fix needs at least 1 metre of movement
     * and 10,000 ms (10 s) since the previous one.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 10;

    //location part
    private static final String TAG = "LocationFragment";

    private static String PREFS_NAME = "SettingOptions";
    /**
     * Placeholder until getUserSettingData replaces it at the start of onCreateView; getData and
     * getAPIResponse put it in front of their paths.
     */
    private String apiBaseUrl = " ";
    private String portalBaseUrl = " ";
    /**
     * Created in onCreateView before loadPage, because LoadWebView's getData call adds a request
     * to it; stopped in onDestroyView.
     */
    private RequestQueue queue;

    /**
     * Inflates the layout and wires the sheet arrows and the back, GPS and screenshot buttons. It
     * then creates the request queue and calls loadPage, which loads the page at once if
     * permission is already held.
     */
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Must run before loadPage so that apiBaseUrl is set when getData builds its request URL.
        getUserSettingData();
        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_location, container, false);
        bottomSheetLayout = root.findViewById(R.id.linear_layout_bottom_sheet);
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // The sheet cannot be swiped away completely; it only moves between the expanded and
        // collapsed states set by the arrows.
        sheetBehavior.setHideable(false);
        // The empty listener makes the sheet clickable, so taps on it are consumed by the sheet
        // instead of reaching the views behind it.
        bottomSheetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnImageBottomSheetUp = root.findViewById(R.id.image_view_web_view_bottom_up);
        // The up and down arrows swap visibility, so only the arrow for the other state is shown.
        // The behavior is looked up from the layout on each click rather than kept in a field.
        btnImageBottomSheetUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                btnImageBottomSheetDown.setVisibility(View.VISIBLE);
                btnImageBottomSheetUp.setVisibility(View.GONE);
            }
        });

        btnImageBottomSheetDown = root.findViewById(R.id.image_view_web_view_bottom_down);
        btnImageBottomSheetDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                btnImageBottomSheetUp.setVisibility(View.VISIBLE);
                btnImageBottomSheetDown.setVisibility(View.GONE);

            }
        });

        // Requires the fragment to be created with an arguments bundle; without one,
        // getArguments() is null and this line throws. LoadWebView later reads the url key from
        // the same bundle.
        String title = getArguments().getString("title");
        progressBar = root.findViewById(R.id.progressBar);
        webview = root.findViewById(R.id.web_view_common);

        llBackButton = root.findViewById(R.id.linear_layout_back_button);
        llBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks for a fragment registered under the tag locationFragmentForWeb and hides
                // its view if it is showing. Either way, a new home fragment then replaces the
                // container without a back stack entry, and the bottom bar hidden in onResume is
                // shown again.
                LocationFragment fragment = (LocationFragment) getActivity().getSupportFragmentManager().findFragmentByTag("locationFragmentForWeb");
                if (fragment != null && fragment.isVisible())
                {
                    Log.e("ads2", "(from Location Frag.) top back button pressed: locFragment was found ");
                    View view2 = fragment.getView();
                    view2.setVisibility(View.GONE);
                } else
                {
                    Log.e("ads2", "(from Location Frag.) top back button pressed: locFragment was NOTTTT found ");
                }

                    HomeFragment webViewFragment = new HomeFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, webViewFragment, "homeFragment").commit();
                    BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                    navView.setVisibility(View.VISIBLE);

            }
        });

        llGpsLocation = root.findViewById(R.id.linear_layout_gps_button);
        llGpsLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If neither fine nor coarse permission is held, a request with code 200 is sent.
                // The answer comes asynchronously, so the check just below still sees the old
                // state during this click.
                if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                }
                //check location permission
                if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // The GPS last-known fix is preferred and the network fix is the fallback.
                    // With neither, LoadWebView gets 0.0, 0.0 and maps it to its default
                    // coordinate. Unlike loadPage, this button neither registers for updates nor
                    // checks the location settings.
                    liveLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (liveLocation == null) {
                        liveLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if(liveLocation == null){
                        LoadWebView(0.0, 0.0);
                    }else {
                        Log.i("ads", "Live Lon: " + String.valueOf(liveLocation.getLongitude()));
                        // LoadWebView takes longitude first, then latitude.
                        LoadWebView(liveLocation.getLongitude(), liveLocation.getLatitude());
                    }
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                }
            }
        });

        // The same view as the webview field, kept in a final local so the screenshot listener can
        // capture it; the cast in that listener requires the host activity to be MainActivity.
        final WebView internalWebView = root.findViewById(R.id.web_view_common);

        llGetImage = root.findViewById(R.id.linear_layout_get_image_button);
        llGetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).screenShotWebView(internalWebView);
            }
        });

        tvWebViewTitle = root.findViewById(R.id.text_view_web_view_title);
        tvWebViewTitle.setText(title);

        // These text views must be found before loadPage runs, because LoadWebView and getData
        // write to them.
        tvLatLon = root.findViewById(R.id.text_view_web_gps_position);
        tvLocationInfo = root.findViewById(R.id.text_view_web_view_bottom_location);
        tvAezInfo = root.findViewById(R.id.text_view_web_view_bottom_aez);
        tvFloodInfo = root.findViewById(R.id.text_view_web_view_bottom_flood);
        queue = Volley.newRequestQueue(getContext());
        loadPage();
        return root;
    }

    /**
     * Sets both base URLs from the first pair in Config; called at the start of onCreateView and
     * again in onResume.
     */
    public void getUserSettingData(){
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.getString("server", "server1");
        apiBaseUrl = Config.apiBaseUrl1;
        portalBaseUrl = Config.portalBaseUrl1;
    }

    /**
     * This has the same permission rules as the GPS button, and it also registers for location
     * updates before loading the page. Either location permission, fine or approximate, will do.
     */
    private void loadPage() {
        Log.i(TAG, "onResume");
        //check location permission
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        }
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            //permission given. now check the settings
            //check location is enabled or not
            checkLocationStatus();

            // Registers for both providers. No looper is passed, so callbacks arrive on the
            // calling thread, which is the main thread here. onPause removes the registration.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            // The last-known fixes are read right after registering, because the new registration
            // may not have delivered any fix yet.
            liveLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (liveLocation == null) {
                liveLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if(liveLocation == null){
                LoadWebView(0.0, 0.0);
            }else {
                Log.i("ads", "Live Lon: " + String.valueOf(liveLocation.getLongitude()));
                LoadWebView(liveLocation.getLongitude(), liveLocation.getLatitude());
            }
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        }
    }

    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        //location manager declaration
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    public void onResume() {
        super.onResume();
        getUserSettingData();

        // The bottom bar is hidden each time this fragment resumes; the top back button shows it
        // again.
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        Log.i(TAG, "onResume");
        //check location permission
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        }
        // The location settings are checked only when a permission is granted. Updates are
        // not registered again here; a page still waiting for the permission is loaded now.
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // getUrl() is null when nothing has been loaded yet, for example when onCreateView ran
            // without permission and skipped LoadWebView.
            if (webview.getUrl() == null) {
                loadPage();
            } else {
                checkLocationStatus();
            }
        }
    }

    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Removes both registrations made in loadPage. onResume registers again only through
        // loadPage when no page is loaded. After the first pause, therefore, liveLocation changes
        // only through the GPS button's last-known reads.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue from dispatching further requests, whose callbacks would write to text
        // views of the destroyed view; a re-created view gets a new queue in onCreateView.
        queue.stop();
    }

    public void onLocationChanged(Location location) {
        Log.i(TAG, String.valueOf(location.getLatitude()));
        Log.i(TAG, String.valueOf(location.getLongitude()));
        // On the first fix a copy is made. Later fixes overwrite only latitude and longitude, so
        // time, accuracy and provider stay those of the first copy or of the last-known fix
        // liveLocation already held. The new value is stored only; neither the page nor the sheet
        // is refreshed from it.
        if (liveLocation == null) {
            liveLocation = new Location(location);
        }
        liveLocation.setLatitude(location.getLatitude());
        liveLocation.setLongitude(location.getLongitude());
        Log.i("ads", "Now Live Lon: " + String.valueOf(liveLocation.getLongitude()));


    }

    /**
     * This callback and the two provider callbacks below only log; they change no state.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(TAG, "Provider " + provider + " has now status: " + status);
    }

    public void onProviderEnabled(String provider) {
        Log.i(TAG, "Provider " + provider + " is enabled");
    }

    public void onProviderDisabled(String provider) {
        Log.i(TAG, "Provider " + provider + " is disabled");
    }

    /**
     * Returns true when Common reports a network; otherwise it shows a short toast saying there is
     * no internet connection and returns false. Each call builds a new Common from the application
     * context.
     */
    public boolean checkConnection() {
        masCommon = new Common(getActivity().getApplicationContext());
        if (masCommon.isNetworkConnected())
            return true;
        else {
            Toast.makeText(getActivity(), "ইন্টারনেট সংযোগ নাই!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Each call reattaches the client, settings and JavaScript bridge, loads the page for the
     * coordinate and queries the API for the sheet; the retry buttons call it again with the same
     * arguments.
     */
    public void LoadWebView(final Double pLon, final Double pLat) {
        webview.setVisibility(View.VISIBLE);
        Log.i("ads", "load web view called");
        Double lon;
        Double lat;
        // A value of 0.0 on either axis counts as no fix and is replaced independently: pLon 0.0
        // with pLat 23.7 gives lon 90.24, lat 23.7. A null argument would throw here when unboxed.
        if(pLon == 0.0)
            lon = 90.24;
        else
            lon = pLon;

        if(pLat == 0.0)
            lat = 24.80;
        else
            lat = pLat;
        tvLatLon.setText("দ্রাঘিমাংশ2: " + Bengali.getDigitBangla(df6.format(lon)) + ", " + "অক্ষাংশ2: " + Bengali.getDigitBangla(df6.format(lat)));
        // The path uses Double.toString while the label above uses df6. The default coordinate
        // therefore gives /lon/90.24/lat/24.8 in the URL.
        String coordinate = "/lon/" + lon + "/lat/" + lat;
        Log.i("ads", coordinate);
        String webUrl = getArguments().getString("url");
        // The coordinate path is appended directly, so a url argument ending in a slash would
        // produce a double slash.
        String url = webUrl + coordinate;
        // Extends the fragment's own WebViewClient below, not the platform class. Its
        // super.onPageFinished therefore hides the progress bar, and links still open inside this
        // WebView.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Hides the WebView and asks whether to retry. Yes calls LoadWebView again with
                // the original arguments; no swaps in the home fragment with a back stack entry.
                webview.setVisibility(View.INVISIBLE);
                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("দুঃখিত")
                        .setMessage("সেবাটি এই মুহূর্তে দেয়া সম্ভব হচ্ছে না, আপনি কি আবার চেষ্টা করতে চান?")
                        .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoadWebView(pLon,pLat);
                            }
                        }).setNegativeButton("না", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HomeFragment webViewFragment = new HomeFragment();
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, webViewFragment, "homeFragment").addToBackStack(null).commit();
                            }
                        }).show();
                // The buttons are coloured only after show(), because AlertDialog.getButton
                // returns null until the dialog has been created.
                dialog.setCanceledOnTouchOutside(false);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRed));
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = webview.getTitle();
                // A page that loads but whose lower-cased title contains error or page not found
                // is treated as a failure; here no leads to the dashboard instead of home. A null
                // title skips the check.
                if (title!=null && (title.toLowerCase().contains("error") || (title.toLowerCase().contains("page not found")))) {
                    webview.setVisibility(View.INVISIBLE);
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("দুঃখিত")
                            .setMessage("সেবাটি এই মুহূর্তে দেয়া সম্ভব হচ্ছে না, আপনি কি আবার চেষ্টা করতে চান?")
                            .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LoadWebView(pLon,pLat);
                                }
                            }).setNegativeButton("না", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    DashboardFragment secondFragment = new DashboardFragment();
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, secondFragment, "dashboardFragment").addToBackStack(null).commit();
                                }
                            }).show();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRed));
                }
            }
        };

        webview.setWebViewClient(webViewClient);

        WebSettings webSettings = webview.getSettings();
        // JavaScript must be on for the page to call the Android bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Replaces the whole user agent string, so the server receives exactly Fertilizer as the
        // User-Agent.
        webSettings.setUserAgentString("Fertilizer");

        // Exposes the bridge to page scripts as Android; only its @JavascriptInterface method,
        // sendLocationData, is callable from them. Registering again on a retry puts a new object
        // under the same name.
        webview.addJavascriptInterface(new WebAppJavaScripInterface(getActivity()), "Android");
        // Forwards page console messages to logcat with their source line and file.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // calls when you use "console.log" in you javascript
                Log.i("MyApplication", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        Log.e("OSK", "Web view url is " + url + "/osk");
        webview.loadUrl(url);
        // Switches this view to software rendering; it takes effect for drawing after this call,
        // including the page just requested.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The sheet request is queued before the searching texts are set. Volley delivers
        // responses on the main thread, where this method runs, so the answer can only arrive
        // after these texts and then overwrites them.
        getData(String.valueOf(lon),String.valueOf(lat));
        tvLocationInfo.setText(R.string.searchingLocation);
        tvAezInfo.setText(R.string.searchingAezInfo);
        tvFloodInfo.setText(R.string.searchingFloodInfo);
    }

    /**
     * Only the GPS provider is checked. With GPS off, MainActivity's enableLocationSettings is
     * called even if the network provider is on.
     */
    public void checkLocationStatus() {
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ((MainActivity) getActivity()).enableLocationSettings();
        }
    }

    //ask the user to turn on the phone location
    private void buildAlertMessageNoGps() {
        // Non-cancelable prompt: yes opens the system location source settings and closes the
        // prompt, no just closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("জি,পি,এস সার্ভিস বন্ধ আছে, আপনি কি  চালু করতে চান?")
                .setCancelable(false)
                .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.cancel();
                    }
                })
                .setNegativeButton("না", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("ADS","on View Created called");
    }
    /**
     * Requests the same location endpoint as getData and logs the reply. When httpStatus is OK, it
     * walks body.asset.variants and the speakers, tags and eventSchedule arrays; a missing key
     * throws JSONException, which is printed. Nothing on screen changes.
     */
    public void getAPIResponse(String lon, String lat) {
        Log.d("ADS", "called the getAPIResponse function...");
        String path = "/services/getlocationbnnew/" + lon + "/" + lat;
        String url = apiBaseUrl + path;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("ADS", response.toString());
                try {
                    Log.d("ADS", String.valueOf(response));
                    String status = response.getString("httpStatus");
                    Log.d("ADS", " Error  status: " + status);
                    if (status.equals("OK")) {
                        JSONObject body = response.getJSONObject("body");
                        JSONObject asset = body.getJSONObject("asset");
                        JSONObject variants = asset.getJSONObject("variants");
                        JSONArray speakers = body.getJSONArray("speakers");
                        JSONArray tags = body.getJSONArray("tags");
                        JSONArray eventSchedule = body.getJSONArray("eventSchedule");


                    } else {
                        Log.d("ADS", "failed to parse");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ADS", "failed to get response" + error.getMessage());

            }
        }) {
            // Declares a JSON content type, with UTF-8, for the request.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(jsonObjectRequest);
    }

    /**
     * Builds apiBaseUrl plus /services/getlocationbnnew/lon/lat from the strings as given. The
     * caller's formatting reaches the server unchanged: LoadWebView passes Double.toString values,
     * and the bridge passes the page's raw text.
     */
    public void getData(String lon, String lat) {
        String path = "/services/getlocationbnnew/" + lon + "/" + lat;
        String url = apiBaseUrl + path;
        Log.i("ADS2" , " API URL is: " + url);
        try {
            JsonObjectRequest myRequest = new JsonObjectRequest(
                    Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("ADS2" , " Response: " + response.toString());

                            try {
                                // A missing zone or flood object is null and shows no_info_found.
                                // A missing address throws JSONException, and the catch sets the
                                // location line.
                                JSONObject dataAez = response.optJSONObject("aez");
                                Log.i("ADS" , " data aez: " + dataAez);
                                if(dataAez != null){
                                    // Shown as the label, then aez_bangla, then region in
                                    // parentheses. A missing key throws and jumps to the catch,
                                    // skipping the flood and address lines.
                                    String data = "এইজেড: " + dataAez.getString("aez_bangla");
                                    data += " ( " + Bengali.getDigitBangla(dataAez.getString("region")) +" )";
                                    tvAezInfo.setText(data);
                                }else{
                                    tvAezInfo.setText(R.string.no_info_found);
                                }

                                JSONObject dataFlood = response.optJSONObject("flood");
                                Log.i("ADS" , " data flood: " + dataFlood);
                                if(dataFlood != null){
                                    // The flood line is the label followed by floodcat_n exactly
                                    // as the server sent it.
                                    String data = "বন্যা প্রবণতা: " + dataFlood.getString("floodcat_n");
                                    tvFloodInfo.setText(data);
                                }else{
                                    tvFloodInfo.setText(R.string.no_info_found);
                                }

                                JSONObject dataAddress = response.getJSONObject("address");
                                Log.i("ADS" , " data address: " + dataAddress);
                                if(dataAddress != null ){
                                    // Each of district, upazila, union and mauza is appended when
                                    // non-empty, and the first three are followed by " > ". For
                                    // district A, upazila B, an empty union and mauza D, the text
                                    // is "A > B > D"; with an empty mauza it ends in " > ".
                                    String data = "";
                                    if(dataAddress.getString("district") != null && !dataAddress.getString("district").isEmpty() && dataAddress.getString("district") != "null"){
                                        data +=dataAddress.getString("district") + " > ";
                                    }
                                    if(dataAddress.getString("upazila") != null && !dataAddress.getString("upazila").isEmpty() && dataAddress.getString("upazila") != "null"){
                                        data += dataAddress.getString("upazila") + " > ";
                                    }
                                    if(dataAddress.getString("union") != null && !dataAddress.getString("union").isEmpty() && dataAddress.getString("union") != "null"){
                                        data += dataAddress.getString("union") + " > ";
                                    }
                                    if(dataAddress.getString("mauza") != null && !dataAddress.getString("mauza").isEmpty() && dataAddress.getString("mauza") != "null"){
                                        data += dataAddress.getString("mauza");
                                    }
                                    tvLocationInfo.setText(data);
                                }else{
                                    tvLocationInfo.setText(R.string.no_info_found);
                                }
                            } catch (JSONException e) {
                                // By the time this runs, the zone and flood lines may already show
                                // their data; only the location line is replaced.
                                tvLocationInfo.setText(R.string.no_location_info_found);
                                Log.i("ADS", "failed to parse data: " + e.getMessage());
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network or HTTP failure marks all three lines as not found.
                    Log.d("ADS", "failed to get response" + error.getMessage());
                    tvLocationInfo.setText(R.string.no_location_info_found);
                    tvAezInfo.setText(R.string.no_info_found);
                    tvFloodInfo.setText(R.string.no_info_found);
                }
            });
            queue.add(myRequest);
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    //for new webview content part
    public class WebAppJavaScripInterface {

        Context mContext;

        String data;

        WebAppJavaScripInterface(Context c) {

            mContext = c;
        }

        /**
         * Called by page scripts with text of the form lon_lat, for example 90.41234_23.81. It is
         * split on underscores, with index 0 used as longitude and index 1 as latitude. The label
         * shows each value rounded by df3 (90.412), while getData gets the original strings. Text
         * without an underscore, or with a non-numeric part, throws on the bridge thread before
         * anything is posted.
         */
        @JavascriptInterface
        public void sendLocationData(String json) {
            // Keeps the last string received from the page.
            data = json;
            Log.i("ads2", data);


            if (data != null) {
                String[] location = data.split("_");
                Log.i("ads2","দ্রাঘিমাংশ: " + Bengali.getDigitBangla(df6.format(Double.parseDouble(location[0]))));
                final String latLonText = "দ্রাঘিমাংশ: " + Bengali.getDigitBangla(df3.format(Double.parseDouble(location[0]))) + ", " + "অক্ষাংশ: " + Bengali.getDigitBangla(df3.format(Double.parseDouble(location[1])));
                // The page calls on a background thread: the request and the views go to the main
                // thread, so the searching texts are set before the answer can replace them
                tvLatLon.post(new Runnable() {
                    @Override
                    public void run() {
                        getData(location[0],location[1]);
                        tvLatLon.setText(latLonText);
                        tvLocationInfo.setText(R.string.searchingLocation);
                        tvAezInfo.setText(R.string.searchingAezInfo);
                        tvFloodInfo.setText(R.string.searchingFloodInfo);
                    }
                });
            }
        }
    }

    /**
     * Base client for LoadWebView: every navigation loads in the same WebView, and each finished
     * page hides the progress bar.
     */
    public class WebViewClient  extends android.webkit.WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps navigation inside this view instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
