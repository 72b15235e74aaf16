/*
 * Runs the home screen of the app. Its menu cards open option dialogs and full-screen dialogs that
 * host web views loading server pages built on apiBaseUrl. For the position-based pages, a card
 * first sets currentAction and calls showCurrentLocation. That path registers a location listener
 * and polls for a fix in a background task, then goWithLocation turns the fix into a
 * "/lon/…/lat/…" path and loadByPosition opens a map dialog whose bottom sheet is filled by the
 * getData location-info request. Pages talk back through the "Android" JavaScript bridge, and the
 * fragment pushes coordinates and commands into the page with evaluateJavascript. The fields
 * WebDialog1, webView1, progressBar, savingLink and the bottom-sheet text views are shared: each
 * newly opened dialog replaces them, so every callback acts on the most recent one. onResume must
 * run first to load the base URLs, and onDestroyView stops the listener and the request queue.
 */
package barc.crop.khamari2.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import barc.crop.khamari2.Config;
import barc.crop.khamari2.MainActivity;
import barc.crop.khamari2.R;
import barc.crop.khamari2.SavedDataListActivity;
import barc.crop.khamari2.ZoneMapActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

import mas.utility.Bengali;
import mas.utility.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Reassigned to false at the start of onCreateView, before any click listener can read it, so
     * the menu-2 handlers always see false and take their non-production branches.
     */
    private Boolean IS_PRODUCTION_MODE = true;
    private static String PREFS_NAME = "SettingOptions";
    private static DecimalFormat df3 = new DecimalFormat("#.###");
    private static DecimalFormat df6 = new DecimalFormat("#.#######");

    /**
     * Starts as a single space and is replaced by Config.apiBaseUrl1 in getUserSettingData on
     * every onResume. Every page URL and the location-info service URL are this value plus a path,
     * so URLs are only meaningful once onResume has run.
     */
    private String apiBaseUrl = " ";
    /**
     * Read only by isAppHost, where its host is one of the two hosts allowed to load inside the
     * web views.
     */
    private String portalBaseUrl = " ";
    String urlLocationPart[] = {""};
    /**
     * Location path segment written by goWithLocation and appended by the four load…ByPosition
     * methods. For example, "90.4==23.8" becomes "/lon/90.4/lat/23.8".
     */
    String urlLocationPartString = "";
    /**
     * Tells goWithLocation which position-based page to open once a fix arrives. It is set by menu
     * clicks to "CROPSUITABILITY", "FERTILIZERBYCROP", "FERTILIZERBYPATTERN" or "SOILPROPERTY",
     * and cleared in onCreateView and onResume. When it is empty, a fix opens nothing.
     */
    private String currentAction = "";
    /**
     * Always prints six decimals with at least one integer digit, for example 90.4 -> "90.400000"
     * and 0.5 -> "0.500000". These are the coordinate texts shown in the bottom sheet.
     */
    DecimalFormat df6new = new DecimalFormat("#0.000000");


    /**
     * The last fix as "longitude==latitude", kept by goWithLocation so loadByPosition can parse
     * and display the same coordinates it used for the URL.
     */
    private String selectedLonLat = "";

    /**
     * Link the current page last reported through sendSavedDataUrl. The save buttons hand it to
     * MainActivity.saveTheLink. It is cleared by resetSavingDataLinkInfo whenever a new page is
     * opened from most paths.
     */
    private String savingLink = "";
    private String savingLinkTitle = "";

    private HomeViewModel homeViewModel;
    private CardView btnCardViewMenu1, btnCardViewMenu2, btnCardViewMenu3, btnCardViewMenu4, btnCardViewMenu5, btnCardViewMenu6;
    private CardView btnCardViewMenu1A, btnCardViewMenu1B;
    private CardView btnCardViewMenu2A, btnCardViewMenu2B, btnCardViewMenu2AA, btnCardViewMenu2AB, btnCardViewMenu2BA, btnCardViewMenu2BB;
    private CardView btnCardViewMenu4A, btnCardViewMenu4B;

    private CardView btnCardViewMenu6Bk;

    private ImageView btnImageBackFromWeb;
    private ImageView btnImageWebViewGps, btnImageLocationGps;
    private ImageView btnImageBottomSheetUp, btnImageBottomSheetDown;

    private RelativeLayout bottomSheetLayout;

    private LinearLayout llGetImage, llGetImage2, llGetImage3, llGpsLocation, llGpsLocation2, llGpsLocation3;

    private ImageView btnImageView2, btnImageView3;
    private Button btnURL1, btnURL2;
    private WebView webViewWithMap;

    private WebView webView1, webView2;
    /**
     * A single WebDialog1 reference serves every web dialog. Each open overwrites it, so the
     * bridge's close command and later lookups act only on the most recently created dialog.
     */
    private Dialog WebDialog1, WebDialog2;
    /**
     * AlertDialog1 is shared by the menu-1 and menu-4 option dialogs, and AlertDialog2 holds the
     * menu-2 option dialog.
     */
    private Dialog AlertDialog1, AlertDialog2;

    private LinearLayout llBackButtonDialog;
    private ImageView imageViewLogo;
    Common masCommon;
    /**
     * Reassigned to the progress bar of each newly built web dialog. The nested WebViewClient
     * hides whatever bar this field holds when any page finishes.
     */
    ProgressBar progressBar;

    /**
     * The five bottom-sheet text views (including tvLon and tvLat) are bound by loadByPosition and
     * written by sendLocationData and getData. They stay null until the first position dialog has
     * been built.
     */
    private TextView tvWebViewTitle, tvLocationInfo, tvAezInfo, tvFloodInfo, tvLon, tvLat;


    private static final int PERMISSION_REQUEST_CODE = 1;

    public class WebAppJavaScripInterface {
        /**
         * Holds whatever string the most recent bridge call passed in. It is shared by all four
         * methods of this object.
         */
        String data;
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppJavaScripInterface(Context c) {
            mContext = c;
        }

        /**
         * Takes "first_second", with the part before the first underscore used as the longitude
         * text and the first getData argument. A string without "_" or with non-numeric parts
         * makes the split or parseDouble throw inside the bridge call.
         */
        @JavascriptInterface
        public void sendLocationData(String locationData) {
            data = locationData;
            Log.i("adsLocation", data);

            if (data != null) {
                // Example: "90.4_23.8" splits into "90.4" and "23.8", shown as "90.400000" and
                // "23.800000" after df6new.
                String latitude = data.split("_")[0];
                String longitude = data.split("_")[1];

                Log.i("ads2", "দ্রাঘিমাংশ: " + Bengali.getDigitBangla(String.valueOf(Double.parseDouble(latitude))));

                final String lonText = "দ্রাঘিমাংশ: " + Bengali.getDigitBangla(df6new.format(Double.parseDouble(latitude)));
                final String latText = "অক্ষাংশ   : " + Bengali.getDigitBangla(df6new.format(Double.parseDouble(longitude)));
                // The page calls on a background thread: the request and the views go to the main
                // thread, so the searching texts are set before the answer can replace them
                tvLon.post(new Runnable() {
                    @Override
                    public void run() {
                        getData(latitude, longitude);

                        tvLon.setText(lonText);
                        tvLat.setText(latText);

                        tvLocationInfo.setText(R.string.searchingLocation);
                        tvAezInfo.setText(R.string.searchingAezInfo);
                        tvFloodInfo.setText(R.string.searchingFloodInfo);
                    }
                });
            }
        }

        @JavascriptInterface
        public void sendSavedDataUrl(String savedData) {
            data = savedData;
            Log.i("ads333", data);

            if (data != null) {
                String savingUrl = data.split("___")[0];
                Log.i("ads333", "url: " + savingUrl);

                // Written on the bridge thread and read later by the save buttons on the main
                // thread, which send these two values to MainActivity.saveTheLink.
                savingLink = data.split("___")[0];
                savingLinkTitle = data.split("___")[1];
                Log.i("ads333", "savingLink: " + savingLink + " savingLinkTitle: " + savingLinkTitle);
            }
        }

        /**
         * Lets a page close its own full-screen dialog. Because WebDialog1 is overwritten on every
         * open, this closes the newest web dialog.
         */
        @JavascriptInterface
        public void sendCommandToCloseDialog() {
            if (WebDialog1 != null) {
                WebDialog1.dismiss();
            }
        }

        /**
         * Takes "upazilaCode_cropId". Example: "1234_5" opens the zone map with upzCode "1234" and
         * cropId "5". An input without "_" throws on the second index.
         */
        @JavascriptInterface
        public void sendCropZoneData(String cropZoneData) {
            data = cropZoneData;
            Log.i("ads77", data);

            if (data != null) {
                String upz = data.split("_")[0];
                String crop = data.split("_")[1];

                Log.i("ads77", "upz: " + upz);
                Log.i("ads77", "crop: " + crop);

                showCropZoneMap(upz, crop);
            }
        }

        /**
         * Splits the same "upz_crop" form as sendCropZoneData, but the two parts are only logged
         * here.
         */
        @JavascriptInterface
        public void sendCropZoneDataShare(String cropZoneData) {
            data = cropZoneData;
            Log.i("ads77", data);

            if (data != null) {
                String upz = data.split("_")[0];
                String crop = data.split("_")[1];

                Log.i("ads77", "upz (share): " + upz);
                Log.i("ads77", "crop (share): " + crop);

                // Share the image link
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared Image");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this image!" + "\n" + "http://maps.example:81/cropzone/captured_image_1692514140.png");
                // createChooser wraps the send intent so the system shows its app picker rather
                // than going straight to a default handler.
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }
    }


    protected LocationManager builtinLocationManager;
    private GnssStatus mGnssStatus;
    /**
     * Passed as minTime to requestLocationUpdates: the listener is not asked to deliver updates
     * more often than every 5000 ms.
     */
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 5000; //5sec
    /**
     * Passed as minDistance: after the first fix, further updates need a move of at least 20 m.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 20; // in Meters

    /**
     * Cleared before each location request and set by MyLocationListener when a fresh fix arrives.
     * The background poll in LocationControl and LocationControlNP stops waiting as soon as it
     * sees true.
     */
    boolean locationUpdateFound = false;
    /**
     * The fix that onPostExecute turns into "lon==lat". It is seeded with the provider's last
     * known location, overwritten by each poll pass, and overwritten by the listener on a fresh
     * fix.
     */
    Location liveLocation;
    // One listener for every location request, removed when the view goes
    private final MyLocationListener myLocationListener = new MyLocationListener();
    private RequestQueue mQueue;


    private int tryCount = 0;
    /**
     * Read from the "locationOption" preference with "gps" as default. After a failed GPS attempt
     * it decides whether the retry dialog repeats GPS or offers the network provider.
     */
    private String locationSelectionOption = "gps";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // Forces the non-production layout and ids for menu 2 (dialog_fertilizer_v2,
        // card_view_other_menu_1a/1b/3a/3b) whatever the field was initialised to.
        IS_PRODUCTION_MODE = false;

        Log.i("MODE", "IS_PRODUCTION_MODE: " + IS_PRODUCTION_MODE);

        // Kept for the fragment's life. showCurrentLocationLM and showCurrentLocationLMNP register
        // myLocationListener on it, and onDestroyView removes that listener.
        builtinLocationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);


        btnCardViewMenu1 = root.findViewById(R.id.card_view_menu_1);
        // Menu 1 first checks the connection, then shows an option dialog with two choices. One is
        // crop suitability at the device position (via a location fix); the other opens the
        // union-level suitability page directly.
        btnCardViewMenu1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Log.i("ads3", "btnCardViewMenu1A onClick: "  );

                                                    if (checkConnection() == true) {
                                                        final ViewGroup viewGroup = v.findViewById(android.R.id.content);
                                                        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_suitability, viewGroup, false);
                                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                                                        dialogBuilder.setView(mView);
                                                        AlertDialog1 = dialogBuilder.create();
                                                        // The dialog's content views are created when it is
                                                        // shown, so the card lookups below have to follow
                                                        // show() or they would return null.
                                                        AlertDialog1.show();

                                                        btnCardViewMenu1A = AlertDialog1.findViewById(R.id.card_view_other_menu_1);
                                                        btnCardViewMenu1A.setOnClickListener(new View.OnClickListener() {
                                                                                                 @Override
                                                                                                 public void onClick(View v) {
                                                                                                     Log.i("ads3", "New btnCardViewMenu1A clicked in checkConnection: "  );

                                                                                                     // Set before showCurrentLocation so that, when the
                                                                                                     // fix arrives, goWithLocation routes it to
                                                                                                     // loadCropSuitabilityByPosition.
                                                                                                     currentAction = "CROPSUITABILITY";
                                                                                                     showCurrentLocation();
                                                                                                 }
                                                                                             }
                                                        );


                                                        btnCardViewMenu1B = AlertDialog1.findViewById(R.id.card_view_other_menu_2);
                                                        btnCardViewMenu1B.setOnClickListener(new View.OnClickListener() {
                                                                                                 @Override
                                                                                                 public void onClick(View v) {
                                                                                                     Log.i("ads3", "New btnCardViewMenu1B clicked: "  );

                                                                                                     if (checkConnection() == true) {
                                                                                                         // Builds a fresh full-screen dialog every time.
                                                                                                         // requestWindowFeature has to come before
                                                                                                         // setContentView, because window features cannot be
                                                                                                         // requested once content has been added.
                                                                                                         WebDialog1 = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                                                                         WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                                         WebDialog1.setContentView(R.layout.web_layout);
                                                                                                         WebDialog1.setCanceledOnTouchOutside(false);
                                                                                                         progressBar = WebDialog1.findViewById(R.id.progressBar);

                                                                                                         webView1 = WebDialog1.findViewById(R.id.web_view_01);
                                                                                                         // WebViewClient here resolves to the nested
                                                                                                         // HomeFragment.WebViewClient. That class keeps
                                                                                                         // app-host links in the view, sends other links to
                                                                                                         // an external app, and hides progressBar when a page
                                                                                                         // finishes.
                                                                                                         webView1.setWebViewClient(new WebViewClient());

                                                                                                         webView1.setScrollbarFadingEnabled(true);
                                                                                                         webView1.setHorizontalScrollBarEnabled(false);

                                                                                                         webView1.getSettings().setJavaScriptEnabled(true);
                                                                                                         // LOAD_NO_CACHE makes each load go to the network
                                                                                                         // rather than the HTTP cache, so the server page is
                                                                                                         // always fetched fresh.
                                                                                                         webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                                                                                                         // Lets an HTTPS page pull in HTTP resources, which
                                                                                                         // the WebView would otherwise block.
                                                                                                         webView1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                                                                                                         // Added before loadUrl, since a JavaScript interface
                                                                                                         // only becomes visible to pages loaded after it is
                                                                                                         // registered.
                                                                                                         webView1.addJavascriptInterface(new WebAppJavaScripInterface(getActivity()), "Android");
                                                                                                         // Replaces the whole user-agent string, so the
                                                                                                         // server receives only this label and can tell which
                                                                                                         // screen is asking.
                                                                                                         webView1.getSettings().setUserAgentString("SuitabilityUnion");

                                                                                                         webView1.loadUrl(apiBaseUrl + "/mobile/suitabilityunion");

                                                                                                         // Runs after loadUrl has been issued. It wipes
                                                                                                         // process-wide web storage and cookies and clears
                                                                                                         // the new view's cache and history, and
                                                                                                         // checkConnection has already done the same once
                                                                                                         // before this point.
                                                                                                         clearAllCache();
                                                                                                         WebDialog1.show();

                                                                                                         tvWebViewTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
                                                                                                         tvWebViewTitle.setText (getString(R.string.crop_suitability));

                                                                                                         // Back button in webview
                                                                                                         btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
                                                                                                         btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                    @Override
                                                                                                                                                    public void onClick(View v) {
                                                                                                                                                        // Asks the page to close its content panel and
                                                                                                                                                        // redraw its marker rather than closing the dialog.
                                                                                                                                                        clossContentDivInWebview();
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                         );

                                                                                                         // Get Image Button
                                                                                                         llGetImage = WebDialog1.findViewById(R.id.linear_layout_get_image_button2);
                                                                                                         llGetImage.setOnClickListener(new View.OnClickListener() {
                                                                                                                                           @Override
                                                                                                                                           public void onClick(View v) {
                                                                                                                                               ((MainActivity) getActivity()).saveTheLink (savingLink, savingLinkTitle);
                                                                                                                                           }
                                                                                                                                       }
                                                                                                         );
                                                                                                     }

                                                                                                     /* End of web dialog */
                                                                                                 }

                                                                                             }
                                                        );
                                                    }
                                                }
                                            }
        );

        btnCardViewMenu2 = root.findViewById(R.id.card_view_menu_2);
        // Menu 2 opens the fertilizer option dialog. Because IS_PRODUCTION_MODE is false by this
        // point, the v2 layout with four choices is used.
        btnCardViewMenu2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (checkConnection() == true) {
                                                        final ViewGroup viewGroup = v.findViewById(android.R.id.content);
                                                        View mView;
                                                        if (IS_PRODUCTION_MODE) {
                                                            mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fertilizer, viewGroup, false);
                                                        } else {
                                                            mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fertilizer_v2, viewGroup, false);
                                                        }

                                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                                                        dialogBuilder.setView(mView);
                                                        AlertDialog2 = dialogBuilder.create();
                                                        AlertDialog2.show();

                                                        // The production branch binds a single crop-based
                                                        // card. The else branch binds the 1a card (by crop)
                                                        // and the 1b card (by cropping pattern), both of
                                                        // which go through a location fix.
                                                        if (IS_PRODUCTION_MODE) {
                                                            btnCardViewMenu2AA = AlertDialog2.findViewById(R.id.card_view_other_menu_1);
                                                            btnCardViewMenu2AA.setOnClickListener(new View.OnClickListener() {
                                                                                                      @Override
                                                                                                      public void onClick(View v) {
                                                                                                          // Clears any link from an earlier page so the save
                                                                                                          // button cannot store it against this new result.
                                                                                                          resetSavingDataLinkInfo();
                                                                                                          if (checkConnection() == true) {
                                                                                                              currentAction = "FERTILIZERBYCROP";
                                                                                                              showCurrentLocation();
                                                                                                          }
                                                                                                      }
                                                                                                  }
                                                            );
                                                        } else {
                                                            btnCardViewMenu2AA = AlertDialog2.findViewById(R.id.card_view_other_menu_1a);
                                                            btnCardViewMenu2AA.setOnClickListener(new View.OnClickListener() {
                                                                                                      @Override
                                                                                                      public void onClick(View v) {
                                                                                                          resetSavingDataLinkInfo();
                                                                                                          if (checkConnection() == true) {
                                                                                                              currentAction = "FERTILIZERBYCROP";
                                                                                                              showCurrentLocation();
                                                                                                          }
                                                                                                      }
                                                                                                  }
                                                            );

                                                            btnCardViewMenu2AB = AlertDialog2.findViewById(R.id.card_view_other_menu_1b);
                                                            btnCardViewMenu2AB.setOnClickListener(new View.OnClickListener() {
                                                                                                      @Override
                                                                                                      public void onClick(View v) {
                                                                                                          resetSavingDataLinkInfo();
                                                                                                          // This handler does not re-check the connection; it
                                                                                                          // relies on the check made when menu 2 was opened.
                                                                                                          currentAction = "FERTILIZERBYPATTERN";
                                                                                                          showCurrentLocation();

                                                                                                      }
                                                                                                  }
                                                            );
                                                        }

                                                        // In the production branch, card 2 opens the
                                                        // union-level fertilizer page. In the else branch,
                                                        // 3a opens the same page and 3b opens the
                                                        // pattern-based union page.
                                                        if (IS_PRODUCTION_MODE) {
                                                            btnCardViewMenu2B = AlertDialog2.findViewById(R.id.card_view_other_menu_2);
                                                            btnCardViewMenu2B.setOnClickListener(new View.OnClickListener() {
                                                                                                     @Override
                                                                                                     public void onClick(View v) {
                                                                                                         resetSavingDataLinkInfo();
                                                                                                         if (checkConnection() == true) {
                                                                                                             WebDialog1 = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                                                                             WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                                             WebDialog1.setContentView(R.layout.web_layout);
                                                                                                             WebDialog1.setCanceledOnTouchOutside(false);
                                                                                                             progressBar = WebDialog1.findViewById(R.id.progressBar);

                                                                                                             webView1 = WebDialog1.findViewById(R.id.web_view_01);
                                                                                                             webView1.setWebViewClient(new WebViewClient());

                                                                                                             webView1.setScrollbarFadingEnabled(true);
                                                                                                             webView1.setHorizontalScrollBarEnabled(false);

                                                                                                             webView1.getSettings().setJavaScriptEnabled(true);
                                                                                                             webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                                                                                             webView1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                                                                                                             webView1.addJavascriptInterface(new WebAppJavaScripInterface(getActivity()), "Android");
                                                                                                             webView1.getSettings().setUserAgentString("FertilizerUnion");

                                                                                                             webView1.loadUrl(apiBaseUrl + "/mobile/fertilizerunion");

                                                                                                             clearAllCache();
                                                                                                             WebDialog1.show();

                                                                                                             tvWebViewTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
                                                                                                             tvWebViewTitle.setText(getString(R.string.fertilizer_recommendation));

                                                                                                             // Back button in webview
                                                                                                             btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
                                                                                                             btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                        @Override
                                                                                                                                                        public void onClick(View v) {
                                                                                                                                                            clossContentDivInWebview();
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                             );

                                                                                                             // Get Image Button
                                                                                                             llGetImage = WebDialog1.findViewById(R.id.linear_layout_get_image_button2);
                                                                                                             llGetImage.setOnClickListener(new View.OnClickListener() {
                                                                                                                                               @Override
                                                                                                                                               public void onClick(View v) {
                                                                                                                                                   Log.i("ads333", "savingLink: " + savingLink);
                                                                                                                                                   // Only calls saveTheLink after comparing savingLink
                                                                                                                                                   // with the empty string that resetSavingDataLinkInfo
                                                                                                                                                   // leaves behind.
                                                                                                                                                   if (savingLink != "") {
                                                                                                                                                       ((MainActivity) getActivity()).saveTheLink(savingLink, savingLinkTitle);
                                                                                                                                                   }
                                                                                                                                               }
                                                                                                                                           }
                                                                                                             );
                                                                                                         }
                                                                                                         /* End of web dialog */
                                                                                                     }
                                                                                                 }
                                                            );
                                                        } else {
                                                            btnCardViewMenu2BA = AlertDialog2.findViewById(R.id.card_view_other_menu_3a);
                                                            btnCardViewMenu2BA.setOnClickListener(new View.OnClickListener() {
                                                                                                      @Override
                                                                                                      public void onClick(View v) {
                                                                                                          resetSavingDataLinkInfo();
                                                                                                          if (checkConnection() == true) {
                                                                                                              WebDialog1 = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                                                                              WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                                              WebDialog1.setContentView(R.layout.web_layout);
                                                                                                              WebDialog1.setCanceledOnTouchOutside(false);
                                                                                                              progressBar = WebDialog1.findViewById(R.id.progressBar);

                                                                                                              webView1 = WebDialog1.findViewById(R.id.web_view_01);
                                                                                                              webView1.setWebViewClient(new WebViewClient());

                                                                                                              webView1.setScrollbarFadingEnabled(true);
                                                                                                              webView1.setHorizontalScrollBarEnabled(false);

                                                                                                              webView1.getSettings().setJavaScriptEnabled(true);
                                                                                                              webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                                                                                              webView1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                                                                                                              webView1.addJavascriptInterface(new WebAppJavaScripInterface(getActivity()), "Android");
                                                                                                              webView1.getSettings().setUserAgentString("FertilizerUnion");

                                                                                                              // Same union page and user-agent label as the
                                                                                                              // production card above. Only the card id it is
                                                                                                              // bound to differs.
                                                                                                              webView1.loadUrl(apiBaseUrl + "/mobile/fertilizerunion");

                                                                                                              clearAllCache();
                                                                                                              WebDialog1.show();

                                                                                                              tvWebViewTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
                                                                                                              tvWebViewTitle.setText(getString(R.string.fertilizer_recommendation));

                                                                                                              // Back button in webview
                                                                                                              btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
                                                                                                              btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                         @Override
                                                                                                                                                         public void onClick(View v) {
                                                                                                                                                             clossContentDivInWebview();
                                                                                                                                                         }
                                                                                                                                                     }
                                                                                                              );

                                                                                                              // Get Image Button
                                                                                                              llGetImage = WebDialog1.findViewById(R.id.linear_layout_get_image_button2);
                                                                                                              llGetImage.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                @Override
                                                                                                                                                public void onClick(View v) {
                                                                                                                                                    Log.i("ads333", "savingLink: " + savingLink);
                                                                                                                                                    if (savingLink != "") {
                                                                                                                                                        ((MainActivity) getActivity()).saveTheLink(savingLink, savingLinkTitle);
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                              );
                                                                                                              /* End of web dialog */
                                                                                                          }
                                                                                                      }
                                                                                                  }
                                                            );

                                                            btnCardViewMenu2BB = AlertDialog2.findViewById(R.id.card_view_other_menu_3b);
                                                            btnCardViewMenu2BB.setOnClickListener(new View.OnClickListener() {
                                                                                                      @Override
                                                                                                      public void onClick(View v) {
                                                                                                          resetSavingDataLinkInfo();
                                                                                                          if (checkConnection() == true) {
                                                                                                              WebDialog1 = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                                                                              WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                                              WebDialog1.setContentView(R.layout.web_layout);
                                                                                                              WebDialog1.setCanceledOnTouchOutside(false);
                                                                                                              progressBar = WebDialog1.findViewById(R.id.progressBar);

                                                                                                              webView1 = WebDialog1.findViewById(R.id.web_view_01);
                                                                                                              webView1.setWebViewClient(new WebViewClient());

                                                                                                              webView1.setScrollbarFadingEnabled(true);
                                                                                                              webView1.setHorizontalScrollBarEnabled(false);

                                                                                                              webView1.getSettings().setJavaScriptEnabled(true);
                                                                                                              webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                                                                                              webView1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                                                                                                              webView1.addJavascriptInterface(new WebAppJavaScripInterface(getActivity()), "Android");
                                                                                                              webView1.getSettings().setUserAgentString("FertilizerUnion");

                                                                                                              // The pattern variant loads
                                                                                                              // "/mobile/fertilizer-pattern-union" but keeps the
                                                                                                              // "FertilizerUnion" user-agent label and the same
                                                                                                              // dialog title.
                                                                                                              webView1.loadUrl(apiBaseUrl + "/mobile/fertilizer-pattern-union");

                                                                                                              clearAllCache();
                                                                                                              WebDialog1.show();

                                                                                                              tvWebViewTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
                                                                                                              tvWebViewTitle.setText(getString(R.string.fertilizer_recommendation));

                                                                                                              // Back button in webview
                                                                                                              btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
                                                                                                              btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                         @Override
                                                                                                                                                         public void onClick(View v) {
                                                                                                                                                             clossContentDivInWebview();
                                                                                                                                                         }
                                                                                                                                                     }
                                                                                                              );

                                                                                                              // Get Image Button
                                                                                                              llGetImage = WebDialog1.findViewById(R.id.linear_layout_get_image_button2);
                                                                                                              llGetImage.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                @Override
                                                                                                                                                public void onClick(View v) {
                                                                                                                                                    Log.i("ads333", "savingLink: " + savingLink);
                                                                                                                                                    if (savingLink != "") {
                                                                                                                                                        ((MainActivity) getActivity()).saveTheLink(savingLink, savingLinkTitle);
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                              );
                                                                                                              /* End of web dialog */
                                                                                                          }
                                                                                                      }
                                                                                                  }
                                                            );
                                                        }
                                                    }
                                                }
                                            }
        );

        btnCardViewMenu3 = root.findViewById(R.id.card_view_menu_3);
        // Menu 3 opens the suitable-crops page directly, with no location step and no option
        // dialog.
        btnCardViewMenu3.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    resetSavingDataLinkInfo();

                                                    if (checkConnection() == true) {
                                                        WebDialog1 = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                        WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        WebDialog1.setContentView(R.layout.web_layout);
                                                        WebDialog1.setCanceledOnTouchOutside(false);

                                                        // This path does not assign progressBar, so the
                                                        // field still points at the bar of an earlier
                                                        // dialog, if any.
                                                        webView1 = WebDialog1.findViewById(R.id.web_view_01);
                                                        webView1.setWebViewClient(new WebViewClient());

                                                        webView1.setScrollbarFadingEnabled(true);
                                                        webView1.setHorizontalScrollBarEnabled(false);

                                                        webView1.getSettings().setJavaScriptEnabled(true);

                                                        // DOM storage is enabled only for this page. Unlike
                                                        // the other dialogs here, it keeps the default cache
                                                        // mode and is not followed by clearAllCache.
                                                        webView1.getSettings().setDomStorageEnabled(true);
                                                        webView1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                                                        webView1.addJavascriptInterface(new WebAppJavaScripInterface(getActivity()), "Android");
                                                        webView1.getSettings().setUserAgentString("FosolZone");

                                                        webView1.loadUrl(apiBaseUrl + "/mobile/suitable/crops");

                                                        WebDialog1.show();

                                                        tvWebViewTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
                                                        tvWebViewTitle.setText(getString(R.string.suitable_crop));

                                                        // Back button in webview
                                                        btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
                                                        btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                                                                                                   @Override
                                                                                                   public void onClick(View v) {
                                                                                                       clossContentDivInWebview();
                                                                                                   }
                                                                                               }
                                                        );

                                                        // Get Image Button
                                                        llGetImage = WebDialog1.findViewById(R.id.linear_layout_get_image_button2);
                                                        llGetImage.setOnClickListener(new View.OnClickListener() {
                                                                                          @Override
                                                                                          public void onClick(View v) {
                                                                                              ((MainActivity) getActivity()).saveTheLink(savingLink, savingLinkTitle);
                                                                                          }
                                                                                      }
                                                        );
                                                        /* End of web dialog */
                                                    }
                                                }
                                            }
        );

        btnCardViewMenu4 = root.findViewById(R.id.card_view_menu_4);
        // Menu 4 shows the cropping-pattern option dialog. Its two cards open the current-pattern
        // page and the profitable-pattern page, each in its own full-screen web dialog.
        btnCardViewMenu4.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (checkConnection() == true) {
                                                        final ViewGroup viewGroup = v.findViewById(android.R.id.content);
                                                        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pattern, viewGroup, false);
                                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                                                        dialogBuilder.setView(mView);
                                                        AlertDialog1 = dialogBuilder.create();
                                                        AlertDialog1.show();

                                                        btnCardViewMenu4A = AlertDialog1.findViewById(R.id.card_view_other_menu_111);
                                                        btnCardViewMenu4A.setOnClickListener(new View.OnClickListener() {
                                                                                                 @Override
                                                                                                 public void onClick(View v) {
                                                                                                     resetSavingDataLinkInfo();
                                                                                                     Log.e("ads2", " clicked the position based button");
                                                                                                     if (checkConnection() == true) {
                                                                                                         WebDialog1 = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                                                                         WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                                         WebDialog1.setContentView(R.layout.web_layout);
                                                                                                         WebDialog1.setCanceledOnTouchOutside(false);
                                                                                                         progressBar = WebDialog1.findViewById(R.id.progressBar);

                                                                                                         webView1 = WebDialog1.findViewById(R.id.web_view_01);
                                                                                                         webView1.setWebViewClient(new WebViewClient());

                                                                                                         webView1.setScrollbarFadingEnabled(true);
                                                                                                         webView1.setHorizontalScrollBarEnabled(false);

                                                                                                         webView1.getSettings().setJavaScriptEnabled(true);
                                                                                                         webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                                                                                         webView1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                                                                                                         webView1.addJavascriptInterface(new WebAppJavaScripInterface(getActivity()), "Android");
                                                                                                         webView1.getSettings().setUserAgentString("PresentCroppingPattern");
                                                                                                         // Both menu-4 cards send the same
                                                                                                         // "PresentCroppingPattern" label and differ only in
                                                                                                         // the URL path and the title string.
                                                                                                         webView1.loadUrl(apiBaseUrl + "/mobile/croppingpattern/crops/current");

                                                                                                         clearAllCache();
                                                                                                         WebDialog1.show();

                                                                                                         tvWebViewTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
                                                                                                         tvWebViewTitle.setText(getString(R.string.cropping_patern_present));

                                                                                                         // Back button in webview
                                                                                                         btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
                                                                                                         btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                    @Override
                                                                                                                                                    public void onClick(View v) {
                                                                                                                                                        clossContentDivInWebview();
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                         );

                                                                                                         // Get Image Button
                                                                                                         llGetImage = WebDialog1.findViewById(R.id.linear_layout_get_image_button2);
                                                                                                         llGetImage.setOnClickListener(new View.OnClickListener() {
                                                                                                                                           @Override
                                                                                                                                           public void onClick(View v) {
                                                                                                                                               ((MainActivity) getActivity()).saveTheLink(savingLink, savingLinkTitle);
                                                                                                                                           }
                                                                                                                                       }
                                                                                                         );
                                                                                                         /* End of web dialog */
                                                                                                     }
                                                                                                 }
                                                                                             }
                                                        );

                                                        btnCardViewMenu4B = AlertDialog1.findViewById(R.id.card_view_other_menu_222);
                                                        btnCardViewMenu4B.setOnClickListener(new View.OnClickListener() {
                                                                                                 @Override
                                                                                                 public void onClick(View v) {
                                                                                                     resetSavingDataLinkInfo();
                                                                                                     Log.e("ads2", " clicked the position based button");
                                                                                                     if (checkConnection() == true) {
                                                                                                         WebDialog1 = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                                                                         WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                                         WebDialog1.setContentView(R.layout.web_layout);
                                                                                                         WebDialog1.setCanceledOnTouchOutside(false);
                                                                                                         progressBar = WebDialog1.findViewById(R.id.progressBar);

                                                                                                         webView1 = WebDialog1.findViewById(R.id.web_view_01);
                                                                                                         webView1.setWebViewClient(new WebViewClient());

                                                                                                         webView1.setScrollbarFadingEnabled(true);
                                                                                                         webView1.setHorizontalScrollBarEnabled(false);

                                                                                                         webView1.getSettings().setJavaScriptEnabled(true);
                                                                                                         webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                                                                                         webView1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                                                                                                         webView1.addJavascriptInterface(new WebAppJavaScripInterface(getActivity()), "Android");
                                                                                                         webView1.getSettings().setUserAgentString("PresentCroppingPattern");
                                                                                                         // The profitable-pattern variant of the page opened
                                                                                                         // by card 111 above.
                                                                                                         webView1.loadUrl(apiBaseUrl + "/mobile/croppingpattern/crops/profitable");

                                                                                                         clearAllCache();
                                                                                                         WebDialog1.show();

                                                                                                         tvWebViewTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
                                                                                                         tvWebViewTitle.setText(getString(R.string.cropping_patern_profitable));

                                                                                                         // Back button in webview
                                                                                                         btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
                                                                                                         btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                    @Override
                                                                                                                                                    public void onClick(View v) {
                                                                                                                                                        clossContentDivInWebview();
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                         );

                                                                                                         // Get Image Button
                                                                                                         llGetImage = WebDialog1.findViewById(R.id.linear_layout_get_image_button2);
                                                                                                         llGetImage.setOnClickListener(new View.OnClickListener() {
                                                                                                                                           @Override
                                                                                                                                           public void onClick(View v) {
                                                                                                                                               ((MainActivity) getActivity()).saveTheLink(savingLink, savingLinkTitle);
                                                                                                                                           }
                                                                                                                                       }
                                                                                                         );
                                                                                                         /* End of web dialog */
                                                                                                     }
                                                                                                 }
                                                                                             }
                                                        );
                                                    }
                                                }
                                            }
        );

        btnCardViewMenu6 = root.findViewById(R.id.card_view_menu_6);
        // Menu 6 goes straight to a location fix. The result opens the soil-nutrient page at that
        // position through loadSoilPropertyByPosition.
        btnCardViewMenu6.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (checkConnection() == true) {
                                                        currentAction = "SOILPROPERTY";
                                                        showCurrentLocation();
                                                    }
                                                }
                                            }
        );

        btnCardViewMenu5 = root.findViewById(R.id.card_view_menu_5);
        // Menu 5 opens the saved-links list and, unlike the other cards, does not check the
        // connection first.
        btnCardViewMenu5.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Start the new activity
                                                    Intent intent = new Intent(getActivity(), SavedDataListActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
        );

        // Starts with no pending action, so a fix that arrives before any card is tapped opens no
        // page.
        currentAction = "";
        return root;
    }

    /**
     * Clears the link and title reported by the previous page. Most open paths call it, and
     * loadByPosition always does.
     */
    private void resetSavingDataLinkInfo() {
        savingLink = "";
        savingLinkTitle = "";
    }

    /**
     * Entry point for every fix produced by LocationControl and LocationControlNP. lonLat must
     * contain "==", or the second split part is missing and the lookup throws.
     */
    protected void goWithLocation(String lonLat) {
        selectedLonLat = lonLat;
        Log.i("ads3", " goWithLocation LM : " + lonLat);

        // Example: "90.41==23.81" -> "/lon/90.41/lat/23.81", which loadCropSuitabilityByPosition
        // turns into apiBaseUrl + "/mobile/farmer/lon/90.41/lat/23.81".
        urlLocationPartString = "/lon/" + lonLat.split("==")[0] + "/lat/" + lonLat.split("==")[1];

        // Chooses the page from currentAction. Any other value, including the empty string set on
        // resume, matches no branch and opens nothing.
        if (currentAction == "CROPSUITABILITY") {
            loadCropSuitabilityByPosition();
        } else if (currentAction == "FERTILIZERBYCROP") {
            loadFertilizerByCropByPosition();
        } else if (currentAction == "SOILPROPERTY") {
            loadSoilPropertyByPosition();
        } else if (currentAction == "FERTILIZERBYPATTERN") {
            loadFertilizerByPatternByPosition();
        }
    }


    /**
     * Returns without asking when neither fine nor coarse location is granted, so the tap simply
     * does nothing. Otherwise it starts the GPS attempt.
     */
    protected void showCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        showCurrentLocationLM();
    }

    protected void showCurrentLocationLM() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Cleared before registering the listener so that an update from an earlier request cannot
        // end this poll immediately.
        locationUpdateFound = false;
        // Registers the shared listener on the GPS provider with the 5 s / 20 m limits. Fresh
        // fixes also get forwarded to the current web view through sendDataToWebView.
        builtinLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, myLocationListener);
        // Seeds liveLocation with the cached GPS fix (null if there is none), which the poll keeps
        // refreshing.
        liveLocation = builtinLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // Starts the polling task, which shows a progress dialog and calls goWithLocation or
        // offers a retry when it finishes.
        new LocationControl().execute(getActivity());
    }

    /**
     * Same sequence as showCurrentLocationLM but on the network provider. It is reached only from
     * the retry dialog when the preference is not "gps".
     */
    protected void showCurrentLocationLMNP() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        locationUpdateFound = false;
        builtinLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, myLocationListener);
        liveLocation = builtinLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        new LocationControlNP().execute(getActivity());
    }

    /**
     * Maps the crop-suitability action to its "/mobile/farmer" page. The other three load methods
     * below differ only in the path, the title and the user-agent label.
     */
    private void loadCropSuitabilityByPosition() {
        String apiUrl = apiBaseUrl + "/mobile/farmer" + urlLocationPartString;
        Log.e("adsnew", "apiUrl: " + apiUrl);
        String dialogTitle = getString(R.string.crop_suitability);
        String webViewUserAgentString = "CropSuitabilityByPosition";
        loadByPosition(apiUrl, dialogTitle, webViewUserAgentString);
    }

    private void loadFertilizerByCropByPosition() {
        String apiUrl = apiBaseUrl + "/mobile/fertilizer" + urlLocationPartString;
        String dialogTitle = getString(R.string.fertilizer_recommendation);
        String webViewUserAgentString = "FertilizerByCropByPosition";
        loadByPosition(apiUrl, dialogTitle, webViewUserAgentString);
    }

    private void loadFertilizerByPatternByPosition() {
        String apiUrl = apiBaseUrl + "/mobile/fertilizer-pattern" + urlLocationPartString;
        String dialogTitle = getString(R.string.fertilizer_recommendation);
        String webViewUserAgentString = "FertilizerByPatternByPosition";
        loadByPosition(apiUrl, dialogTitle, webViewUserAgentString);
    }

    private void loadSoilPropertyByPosition() {
        String apiUrl = apiBaseUrl + "/mobile/soilnutrient" + urlLocationPartString;
        String dialogTitle = getString(R.string.soil_property);
        String webViewUserAgentString = "SoilPropertyByPosition";
        loadByPosition(apiUrl, dialogTitle, webViewUserAgentString);
    }

    /**
     * Builds the map dialog for a position-based page. It sets up the web view and bridge, the
     * save and GPS buttons, the bottom sheet with its toggle arrows, and the coordinate texts. It
     * then requests the location info for selectedLonLat, which must already be set by
     * goWithLocation.
     */
    private void loadByPosition(String apiUrl, String dialogTitle, String webViewUserAgentString) {
        resetSavingDataLinkInfo();
        WebDialog1 = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses web_layout_map, so the web view, buttons and text views below come from that
        // layout's ids (web_view_map, linear_layout_get_image_button_3 and so on).
        WebDialog1.setContentView(R.layout.web_layout_map);

        WebDialog1.setCanceledOnTouchOutside(false);
        progressBar = WebDialog1.findViewById(R.id.progressBar);

        bottomSheetLayout = WebDialog1.findViewById(R.id.linear_layout_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // The sheet cannot be hidden, only moved between its collapsed and expanded states by
        // dragging or by the arrow buttons.
        bottomSheetBehavior.setHideable(false);
        // A click listener makes the sheet consume taps, so touches on it are not passed through
        // to the map behind it.
        bottomSheetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks on the bottom sheet
            }
        });

        webView1 = WebDialog1.findViewById(R.id.web_view_map);
        webView1.setWebViewClient(new WebViewClient());
        webView1.setScrollbarFadingEnabled(true);
        webView1.setHorizontalScrollBarEnabled(false);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView1.getSettings().setUserAgentString(webViewUserAgentString);
        webView1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView1.addJavascriptInterface(new WebAppJavaScripInterface(getActivity()), "Android");

        // Loads, for example, apiBaseUrl + "/mobile/soilnutrient/lon/90.41/lat/23.81" for the soil
        // action.
        webView1.loadUrl(apiUrl);

        clearAllCache();
        WebDialog1.show();

        tvWebViewTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
        tvWebViewTitle.setText(dialogTitle);

        // Back button in webview
        btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
        btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       clossContentDivInWebview();
                                                   }
                                               }
        );

        // Get Image Button
        llGetImage3 = WebDialog1.findViewById(R.id.linear_layout_get_image_button_3);
        // Saves only after the page has reported a link. The stored title adds the coordinate
        // texts and the place line, for example "Soil map - " + lon text + " " + lat text + " - "
        // + district > upazila > union > mauza.
        llGetImage3.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Log.i("ads333", "savingLink: " + savingLink);
                                               if (savingLink != "") {
                                                   ((MainActivity) getActivity()).saveTheLink(savingLink, savingLinkTitle + " - " + tvLon.getText() + " " + tvLat.getText() + " - " + tvLocationInfo.getText());
                                               }
                                           }
                                       }
        );

        //  Gps Button
        llGpsLocation3 = WebDialog1.findViewById(R.id.linear_layout_gps_button3);
        // Starts a new fix with currentAction unchanged. When it arrives, goWithLocation runs the
        // same action again and opens a new dialog for the new position.
        llGpsLocation3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("adsnew", "llGpsLocation is clicked ");
                showCurrentLocation();
            }
        });

        // Add BottomSheetCallback to listen for state changes
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Bottom sheet is collapsed
                    btnImageBottomSheetUp.setVisibility(View.VISIBLE);
                    btnImageBottomSheetDown.setVisibility(View.GONE);

                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Bottom sheet is expanded
                    btnImageBottomSheetDown.setVisibility(View.VISIBLE);
                    btnImageBottomSheetUp.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Find ImageViews for toggling visibility
        btnImageBottomSheetUp = WebDialog1.findViewById(R.id.image_view_web_view_bottom_up);
        btnImageBottomSheetDown = WebDialog1.findViewById(R.id.image_view_web_view_bottom_down);

        // Drives the sheet by hand and swaps the arrows at once, so the arrows are correct even
        // before the state callback runs.
        btnImageBottomSheetUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expand the bottom sheet
                BottomSheetBehavior.from(bottomSheetLayout).setState(BottomSheetBehavior.STATE_EXPANDED);
                btnImageBottomSheetDown.setVisibility(View.VISIBLE);
                btnImageBottomSheetUp.setVisibility(View.GONE);

            }
        });

        btnImageBottomSheetDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse the bottom sheet
                BottomSheetBehavior.from(bottomSheetLayout).setState(BottomSheetBehavior.STATE_COLLAPSED);
                btnImageBottomSheetUp.setVisibility(View.VISIBLE);
                btnImageBottomSheetDown.setVisibility(View.GONE);
            }
        });

        tvLon = WebDialog1.findViewById(R.id.text_view_web_gps_position_lon);
        tvLat = WebDialog1.findViewById(R.id.text_view_web_gps_position_lat);
        tvLocationInfo = WebDialog1.findViewById(R.id.text_view_web_view_bottom_location);
        tvAezInfo = WebDialog1.findViewById(R.id.text_view_web_view_bottom_aez);
        tvFloodInfo = WebDialog1.findViewById(R.id.text_view_web_view_bottom_flood);

        // Parses the same "lon==lat" string goWithLocation used. For "90.41==23.81", lon = 90.41
        // and lat = 23.81, shown with six decimals.
        Double lon = Double.valueOf(selectedLonLat.split("==")[0]);
        Double lat = Double.valueOf(selectedLonLat.split("==")[1]);

        String lonText = "দ্রাঘিমাংশ: " + Bengali.getDigitBangla(df6new.format(lon));
        String latText = "অক্ষাংশ   : " + Bengali.getDigitBangla(df6new.format(lat));
        tvLon.setText(lonText);
        tvLat.setText(latText);

        // The request is only queued here, and its response is delivered later on the main thread.
        // So the searching texts set below are in place before the answer or the error replaces
        // them.
        getData(String.valueOf(lon), String.valueOf(lat));

        tvLocationInfo.setText(R.string.searchingLocation);
        tvAezInfo.setText(R.string.searchingAezInfo);
        tvFloodInfo.setText(R.string.searchingFloodInfo);
    }

    /**
     * Fetches place, AEZ and flood information for a point and writes it into the bottom-sheet
     * text views. The text views must already be bound by loadByPosition. Callers pass longitude
     * first, then latitude.
     */
    public void getData(String lon, String lat) {
        // Made on the first lookup (always on the main thread), and kept for the view's life
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getContext());
        }
        // Example: lon "90.41", lat "23.81" -> apiBaseUrl +
        // "/services/getlocationinfoall/bn/90.41/23.81".
        String url = apiBaseUrl + "/services/getlocationinfoall/bn/" + lon + "/" + lat;

        Log.i("ADS2", " API URL is: " + url);

        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("ADS2", " Response: " + response.toString());
                    try {
                        // Each section is parsed in its own try, so a missing or malformed "aez"
                        // or "flood" object only sets its own fallback text and does not stop the
                        // address from being shown.
                        try {
                            JSONObject aezData = response.getJSONObject("aez");
                            Log.i("ADS", " data aez: " + aezData);
                            if (aezData != null) {
                                // Produces the Bengali AEZ name followed by the region in
                                // parentheses, with the region passed through
                                // Bengali.getDigitBangla.
                                String aezText = "এইজেড: " + aezData.getString("aez_bangla");
                                aezText += " ( " + Bengali.getDigitBangla(aezData.getString("region")) + " )";
                                tvAezInfo.setText(aezText);
                            } else {
                                tvAezInfo.setText(R.string.no_aez_info_found);
                            }
                        } catch (Exception ex) {
                            tvAezInfo.setText(R.string.no_aez_info_found);
                        }

                        try {
                            JSONObject floodData = response.getJSONObject("flood");
                            Log.i("ADS", " data flood: " + floodData);
                            if (floodData != null) {
                                String floodText = "বন্যা প্রবণতা: " + floodData.getString("floodcat_n");
                                tvFloodInfo.setText(floodText);
                            } else {
                                tvFloodInfo.setText(R.string.no_flood_info_found);
                            }
                        } catch (Exception ex) {
                            tvFloodInfo.setText(R.string.no_flood_info_found);
                        }

                        // A missing "address" object throws JSONException here, which the outer
                        // catch turns into the no-location text. The AEZ and flood texts keep
                        // whatever was set above.
                        JSONObject locationData = response.getJSONObject("address");
                        Log.i("ADS", " data address: " + locationData);
                        if (locationData != null) {
                            // Joins district, upazila, union and mauza with " > ". A level whose
                            // _gis value is empty is skipped, but its separator is still added.
                            // For example, with no union the text is "district > upazila >  >
                            // mauza". For each level, the text is either the _bn or the _gis
                            // value.
                            String locationText = "";
                            if (locationData.getString("district_gis") != null && !locationData.getString("district_gis").isEmpty() && locationData.getString("district_gis") != "null") {
                                locationText += locationData.getString("district_bn") != "null" ? locationData.getString("district_bn") : locationData.getString("district_gis");

                            }
                            locationText += " > ";
                            if (locationData.getString("upazila_gis") != null && !locationData.getString("upazila_gis").isEmpty() && locationData.getString("upazila_gis") != "null") {
                                locationText += locationData.getString("upazila_bn") != "null" ? locationData.getString("upazila_bn") : locationData.getString("upazila_gis");

                            }
                            locationText += " > ";

                            if (locationData.getString("union_gis") != null && !locationData.getString("union_gis").isEmpty() && locationData.getString("union_gis") != "null") {
                                locationText += locationData.getString("union_bn") != "null" ? locationData.getString("union_bn") : locationData.getString("union_gis");

                            }
                            locationText += " > ";

                            if (locationData.getString("mauza_gis") != null && !locationData.getString("mauza_gis").isEmpty() && locationData.getString("mauza_gis") != "null") {
                                locationText += locationData.getString("mauza_bn") != "null" ? locationData.getString("mauza_bn") : locationData.getString("mauza_gis");

                            }

                            tvLocationInfo.setText(locationText);
                        } else {
                            tvLocationInfo.setText(R.string.no_location_info_found);
                        }

                    } catch (JSONException e) {
                        tvLocationInfo.setText(R.string.no_location_info_found);
                        Log.i("ADS", "failed to parse data: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ADS", "failed to get response" + error.getMessage());
                    tvLocationInfo.setText(R.string.no_location_info_found);
                    tvAezInfo.setText(R.string.no_aez_info_found);
                    tvFloodInfo.setText(R.string.no_flood_info_found);
                }
            });
            // Uses the queue kept in mQueue. After onDestroyView stops and nulls it, the next call
            // builds a new one.
            mQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the zone map screen, passing the two parts from sendCropZoneData as extras "upzCode"
     * and "cropId".
     */
    private void showCropZoneMap(String upz, String crop) {
        // Start the ZoneMapActivity
        Intent intent = new Intent(getActivity(), ZoneMapActivity.class);
        intent.putExtra("upzCode", upz);
        intent.putExtra("cropId", crop);
        startActivity(intent);
    }

    /**
     * Pushes a fresh fix into whatever page webView1 currently holds. It is called from
     * MyLocationListener with "lon,lat" (comma-separated, unlike the "==" form used for URLs).
     */
    private void sendDataToWebView(String data) {
        Log.i("adsnew", " before locationUpdateFromNative call: " + data);
        if (webView1 != null) {
            // A new chrome client is installed on each call so the page's console messages go to
            // the log under "WebView".
            webView1.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d("WebView", consoleMessage.message());
                    return true;
                }
            });
        }


        // Call the JavaScript function in WebView and pass the data
        try {
            if (webView1 != null) {
                // Example: a fix at 90.4, 23.8 runs
                // javascript:locationUpdateFromNative("90.4,23.8"). The page must define that
                // function for the call to have any effect.
                webView1.evaluateJavascript("javascript:locationUpdateFromNative(\"" + data + "\");", null);
                Log.i("adsnew", " after  call locationUpdateFromNative: " + data);
            }

        } catch (Exception e) {
            Log.i("adsnew", " Error:: " + e.getMessage());
        }
    }

    /**
     * Back-arrow handler for every web dialog. It asks the page to close its content panel and
     * then to place its marker again. It does not close the dialog itself.
     */
    private void clossContentDivInWebview() {
        Log.i("adsnew", " before clossContentDivInWebview call: ");
        if (webView1 != null) {
            webView1.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d("WebView", consoleMessage.message());
                    return true;
                }
            });
        }


        // Call the JavaScript functions in WebView
        try {
            if (webView1 != null) {
                // The two page functions are called in this order, so the marker is added after
                // the panel has been closed.
                webView1.evaluateJavascript("javascript:closeContentDivFromMobile();", null);
                Log.i("adsnew", " after  call closeContentDivFromMobile ");
                webView1.evaluateJavascript("javascript:addMarkerNew();", null);
                Log.i("adsnew", " after  call addMarkerNew ");
            }

        } catch (Exception e) {
            Log.i("adsnew", " Error:: " + e.getMessage());
        }
    }

    private void initUI() {
        WebView webView = WebDialog1.findViewById(R.id.web_view_map);
        webView.setWebViewClient(new AndroidWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private class AndroidWebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            view.saveWebArchive(Environment.getExternalStorageDirectory() + File.separator + "myArchive.mht");
        }
    }

    /**
     * Refreshes the base URLs from Config and the location option from the "SettingOptions"
     * preferences. It runs on every resume, before any URL is built.
     */
    public void getUserSettingData() {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        apiBaseUrl = Config.apiBaseUrl1;
        portalBaseUrl = Config.portalBaseUrl1;
        locationSelectionOption = settings.getString("locationOption", "gps");
    }


    /**
     * On each return to the screen, this reloads settings, checks the network (which also clears
     * web data), drops any pending location action and hides the action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserSettingData();
        checkConnection();

        // A fix still arriving from before the pause will not open a page, because goWithLocation
        // finds no action.
        currentAction = "";
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Stops location updates and the request queue so that no listener or Volley callback touches
     * views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        builtinLocationManager.removeUpdates(myLocationListener);
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
    }

    /**
     * Returns whether Common reports a network connection, and shows a short toast when there is
     * none. Because it calls clearAllCache first, every check also wipes web storage and cookies.
     */
    public boolean checkConnection() {
        clearAllCache();
        masCommon = new Common(getActivity().getApplicationContext());
        if (masCommon.isNetworkConnected() == true) {
            return true;
        } else {
            Toast.makeText(getActivity(), "ইন্টারনেট সংযোগ নাই!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Only request code 1 is handled, and the result is only logged. A denial changes nothing
     * else.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * WebStorage and CookieManager are process-wide, so this clears data for every web view. The
     * per-view clearing applies only to the view currently held in webView1.
     */
    public void clearAllCache() {
        WebStorage.getInstance().deleteAllData();
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        if (webView1 != null) {
            webView1.clearCache(true);
            webView1.clearFormData();
            webView1.clearHistory();
            webView1.clearSslPreferences();
        }
    }

    /**
     * Waits up to 10 s for a GPS fix. It shows a progress dialog on the main thread, polls in the
     * background, and on the main thread either opens the page for the fix or offers a retry.
     */
    private class LocationControl extends AsyncTask<Context, Void, Void> {
        /**
         * Created with the task, on the main thread in showCurrentLocationLM, using the fragment's
         * context at that moment.
         */
        private final ProgressDialog dialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("\u0986\u09aa\u09a8\u09be\u09b0 \u09b8\u09a0\u09bf\u0995 \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8 \u09a8\u09bf\u09b0\u09cd\u09a3\u09df \u0995\u09b0\u09be \u09b9\u099a\u09cd\u099b\u09c7...");
            this.dialog.show();
        }


        @Override
        protected Void doInBackground(final Context... args) {
            // Counts attempts across both task types; the value is only logged.
            tryCount++;
            Log.i("ads3", "tryCount : " + String.valueOf(tryCount));

            Long startTime = Calendar.getInstance().getTimeInMillis();
            Long lastTry = Long.valueOf(10); //10sec

            // Ends when the listener sets locationUpdateFound or 10 × 1000 = 10000 ms have passed.
            // With a 1000 ms sleep per pass, that gives at most about ten reads. A cached fix
            // alone does not shorten the wait.
            while (locationUpdateFound == false && Calendar.getInstance().getTimeInMillis() - startTime < (lastTry * 1000)) {

                // Re-reads the cached GPS fix on each pass, so the result is the newest cached
                // value at the time the loop ends.
                liveLocation = builtinLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                try {
                    Thread.sleep(1000); //1sec
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (liveLocation != null) {
                // Example: longitude 90.4123, latitude 23.8101 -> "90.4123==23.8101", which is
                // handed to goWithLocation.
                String lonLat = String.valueOf(liveLocation.getLongitude()) + "==" + String.valueOf(liveLocation.getLatitude());
                goWithLocation(lonLat);
                Log.i("ads3", "got location by : builtinLocationManager");
            } else {
                Toast.makeText(getActivity(), "\u098f\u0996\u09a8\u09cb \u09b8\u09a0\u09bf\u0995 \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df \u09a8\u09be\u0987!", Toast.LENGTH_SHORT).show();

                // With the "gps" option the retry repeats the GPS attempt. With any other stored
                // option, the dialog offers the network-provider attempt instead.
                if (locationSelectionOption.trim().equals("gps")) {

                    androidx.appcompat.app.AlertDialog alertDialog =
                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("\u09b8\u09a0\u09bf\u0995 \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df \u09a8\u09be\u0987!")
                                    .setMessage("আপনি কি আবারও চেষ্টা করতে চান?")
                                    .setPositiveButton("হ্যাঁ",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    showCurrentLocation();

                                                }
                                            })
                                    .setNegativeButton("না", null)
                                    .show();

                    // The dialog's buttons exist only after show(), so getButton and the color
                    // changes have to come after it.
                    alertDialog.setCanceledOnTouchOutside(false);
                    Button positiveButton, negativeButton;
                    positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                    positiveButton.setTextColor(getResources().getColor(R.color.colorRed));
                    negativeButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                } else {

                    androidx.appcompat.app.AlertDialog alertDialog2 =
                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("\u09b8\u09a0\u09bf\u0995 \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df \u09a8\u09be\u0987!")
                                    .setMessage("\u0986\u09aa\u09a8\u09bf \u0995\u09bf \u0995\u09be\u099b\u09be\u0995\u09be\u099b\u09bf \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8 \u09a8\u09bf\u09b0\u09cd\u09a3\u09df \u0995\u09b0\u09a4\u09c7 \u099a\u09be\u09a8?")
                                    .setPositiveButton("হ্যাঁ",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    showCurrentLocationLMNP();
                                                }
                                            })
                                    .setNegativeButton("না", null)
                                    .show();

                    alertDialog2.setCanceledOnTouchOutside(false);
                    Button positiveButton, negativeButton;
                    positiveButton = alertDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                    negativeButton = alertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE);

                    positiveButton.setTextColor(getResources().getColor(R.color.colorRed));
                    negativeButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }
        }
    }

    /**
     * Network-provider version of LocationControl with the same 10 s poll. When no fix is found it
     * only shows a toast and offers no retry.
     */
    private class LocationControlNP extends AsyncTask<Context, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("\u0986\u09aa\u09a8\u09be\u09b0 \u0995\u09be\u099b\u09be\u0995\u09be\u099b\u09bf \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8 \u09a8\u09bf\u09b0\u09cd\u09a3\u09df \u0995\u09b0\u09be \u09b9\u099a\u09cd\u099b\u09c7...");
            this.dialog.show();
        }


        @Override
        protected Void doInBackground(final Context... args) {
            tryCount++;
            Log.i("ads3", "tryCount : " + String.valueOf(tryCount));

            Long startTime = Calendar.getInstance().getTimeInMillis();
            Long lastTry = Long.valueOf(10); //10sec

            while (locationUpdateFound == false && Calendar.getInstance().getTimeInMillis() - startTime < (lastTry * 1000)) {

                liveLocation = builtinLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                try {
                    Thread.sleep(1000); //1sec
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (liveLocation != null) {
                String lonLat = String.valueOf(liveLocation.getLongitude()) + "==" + String.valueOf(liveLocation.getLatitude());
                goWithLocation(lonLat);
                Log.i("ads3", "got location by : builtinLocationManager");
            } else {
                Toast.makeText(getActivity(), "\u098f\u0996\u09a8\u09cb \u0995\u09be\u099b\u09be\u0995\u09be\u099b\u09bf \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df \u09a8\u09be\u0987!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The one listener shared by the GPS and network requests. It stays registered until
     * onDestroyView, so later fixes keep reaching the current page.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            Log.e("ads3", " onStatusChanged at begin locationUpdateFound: " + String.valueOf(locationUpdateFound));

            // Sends the fix to the page first, then stores it for the polling task.
            String lonLat = String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude());
            sendDataToWebView(lonLat);

            liveLocation = location;
            // liveLocation is stored before the flag, so when the poll loop next checks the flag
            // and exits, onPostExecute reads this fresh fix.
            locationUpdateFound = true;
            Log.e("ads3", " locationUpdateFound: YESS" + String.valueOf(locationUpdateFound));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("ads3", " onStatusChanged locationUpdateFound: " + String.valueOf(locationUpdateFound));
        }

        /**
         * Shows a long toast whenever the provider the listener is registered on is switched off.
         * onProviderEnabled shows one when it comes back.
         */
        @Override
        public void onProviderDisabled(String provider) {
            Toast.makeText(getActivity(), "\u099c\u09bf\u09aa\u09bf\u098f\u09b8 \u09ac\u09a8\u09cd\u09a7 \u09b9\u09df\u09c7\u099b\u09c7.", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            Toast.makeText(getActivity(), "\u099c\u09bf\u09aa\u09bf\u098f\u09b8 \u099a\u09be\u09b2\u09c1 \u09b9\u09df\u09c7\u099b\u09c7.", Toast.LENGTH_LONG).show();
        }
    }

    private boolean checkPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(getActivity(), "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Named like the framework class, so every "new WebViewClient()" in this fragment creates this
     * subclass rather than android.webkit.WebViewClient.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the apiBaseUrl or portalBaseUrl host stay in this web view. Any other link
            // is offered to an external app, and if no app can take it, the error is logged and
            // nothing opens.
            if (isAppHost(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.i("adsnew", " Error:: " + e.getMessage());
                }
            }
            // Returning true means the WebView never loads the URL on its own. Every navigation
            // goes through one of the two branches above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar held in the shared field, which belongs to the most recently built
            // dialog rather than necessarily to this view.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private boolean isAppHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Checks both bases in turn and returns true at the first host that matches, so either
        // base is enough.
        for (String base : new String[]{apiBaseUrl, portalBaseUrl}) {
            String baseHost = base == null ? null : Uri.parse(base.trim()).getHost();
            if (baseHost != null && baseHost.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    private void buildAlertMessageNoGps() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Your location service is off, Please turn on").setCancelable(false).setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.cancel();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
