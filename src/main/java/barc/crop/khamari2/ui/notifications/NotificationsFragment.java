/*
 * Runs the settings and about screen. It loads the saved location option into static fields, shows
 * it in a radio group and writes each change back to the `SettingOptions` preferences. It also
 * shows the app version and a download count in Bengali digits, and offers buttons that open the
 * store listing, a GPS status screen and, after a connection check, a full-screen web dialog of
 * upazila status. The download count comes from a Volley request whose queue is created in
 * `fetchDownload` and stopped in `onDestroyView`.
 */
package barc.crop.khamari2.ui.notifications;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import barc.crop.khamari2.Config;
import barc.crop.khamari2.GpsStatusActivity;
import barc.crop.khamari2.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import mas.utility.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

    /**
     * Preference file shared by the writers below; keys used are `server` and `locationOption`.
     */
    public static String PREFS_NAME = "SettingOptions";
    /**
     * Static, so the value outlives this fragment and is shared with every class that reads it.
     * Here it is set to `server1` both in `getUserSettingData` and at the end of `onCreateView`.
     */
    public static String currentDataSource = "";
    /**
     * Holds the stored location option, `gps` or `both`, after `getUserSettingData`; it defaults
     * to `gps` when nothing has been saved.
     */
    public static String currentLocationOption = "";
    private TextView textViewCurrentDownload;
    /**
     * Assigned in `fetchDownload` and stopped in `onDestroyView`, so `fetchDownload` has to run
     * during view creation before the view can be destroyed.
     */
    private RequestQueue requestQueue;

    private TextView tvToolbarTitle;

    private CardView btnCardViewMenuUpazilaStatus;

    private RadioGroup radioGroupDataSource;
    private RadioButton radioButtonServer1;
    private RadioButton radioButtonServer2;

    private RadioGroup radioGroupLocationAccess;
    private RadioButton radioButtonGpsOnly;
    private RadioButton radioButtonBoth;

    private ImageView btnImageViewGetUpdate;
    private ImageView btnImageViewGetGpsStatus;

    private ImageView btnImageWebViewGps;
    private ImageView btnImageBackFromWeb;
    private Dialog WebDialog1;
    private Dialog WebDialog2;
    private WebView webView1;
    private WebView webView2;

    private TextView tvWebViewTitle;

    Common masCommon;

    private NotificationsViewModel notificationsViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        notificationsViewModel =
                new ViewModelProvider(this).get(NotificationsViewModel.class);

        View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        tvToolbarTitle = ((AppCompatActivity)getActivity()).getSupportActionBar().getCustomView()
                .findViewById(R.id.toolbar_title);

        radioGroupLocationAccess = root.findViewById(R.id.radioGroupLocationAccessOption);
        radioButtonGpsOnly = root.findViewById(R.id.radioButtonGpsOnly);
        radioButtonBoth = root.findViewById(R.id.radioButtonBoth);

        // Must run before the radio buttons are set below, because it fills
        // `currentLocationOption`.
        getUserSettingData();

        // Any value other than `both`, including an unexpected string, ends up checking GPS-only.
        if (currentLocationOption.equals("gps")) {
            radioButtonGpsOnly.setChecked(true);
        } else if (currentLocationOption.equals("both")) {
            radioButtonBoth.setChecked(true);
        } else {
            radioButtonGpsOnly.setChecked(true);
        }

        // The listener is attached only after the initial `setChecked`, so restoring the saved
        // state does not re-save it or show a toast.
        radioGroupLocationAccess.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                doOnLocationAccessOptionChanged(radioGroup, checkedId);
            }
        });

        PackageManager manager = getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each `replaceAll` swaps one ASCII digit for its Bengali form and leaves dots and letters
        // alone. For example, `2.10` becomes `২.১০`.
        String versionName = packageInfo.versionName;
        String versionText = "বর্তমান ভার্সন: ";
        // Show the version number with Bengali digits
        versionText = versionText + versionName.replaceAll("0", "০")
                .replaceAll("1", "১")
                .replaceAll("2", "২")
                .replaceAll("3", "৩")
                .replaceAll("4", "৪")
                .replaceAll("5", "৫")
                .replaceAll("6", "৬")
                .replaceAll("7", "৭")
                .replaceAll("8", "৮")
                .replaceAll("9", "৯");

        TextView textViewCurrentVersion = root.findViewById(R.id.textViewCurrentVersion);
        textViewCurrentVersion.setText(versionText);

        btnImageViewGetUpdate = root.findViewById(R.id.imageViewGetUpdate);
        TextView textViewUpdateMessage = root.findViewById(R.id.textViewUpdateMsg);
        textViewUpdateMessage.setVisibility(View.VISIBLE);

        btnImageViewGetUpdate.setVisibility(View.VISIBLE);
        btnImageViewGetUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same package name builds both the store app URI and the web fallback.
                final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                // The `market:` URI needs an installed store app. If no activity handles it,
                // `ActivityNotFoundException` sends the user to the https store page in a browser
                // instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        btnImageViewGetGpsStatus = root.findViewById(R.id.imageViewGetGpsStatus);
        btnImageViewGetGpsStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), GpsStatusActivity.class);
                startActivity(intent);
            }
        });

        btnCardViewMenuUpazilaStatus = root.findViewById(R.id.card_view_other_menu_upazila_status);
        btnCardViewMenuUpazilaStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap while online creates a fresh dialog and `WebView`, replacing the
                // previous `WebDialog1` and `webView1` references.
                if (checkConnection()) {
                    WebDialog1 = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    WebDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    WebDialog1.setContentView(R.layout.web_layout);
                    WebDialog1.setCanceledOnTouchOutside(false);
                    webView1 = WebDialog1.findViewById(R.id.web_view_01);
                    // A plain `WebViewClient` keeps link navigation inside this `WebView` instead
                    // of handing it to an external browser.
                    webView1.setWebViewClient(new WebViewClient());
                    webView1.setScrollbarFadingEnabled(true);
                    webView1.setHorizontalScrollBarEnabled(false);
                    webView1.getSettings().setJavaScriptEnabled(true);
                    webView1.getSettings().setDomStorageEnabled(true);
                    // `setUserAgentString` replaces the whole user agent, so the server sees only
                    // `UpazilaStatus` for these requests.
                    webView1.getSettings().setUserAgentString("UpazilaStatus");
                    webView1.loadUrl(Config.apiBaseUrl1 + "/mobile/upazila/status");
                    WebDialog1.show();

                    btnImageWebViewGps = WebDialog1.findViewById(R.id.image_view_web_view_gps_icon);
                    tvWebViewTitle = WebDialog1.findViewById(R.id.text_view_web_view_title);
                    tvWebViewTitle.setText("উপজেলা তথ্য");
                    btnImageBackFromWeb = WebDialog1.findViewById(R.id.image_view_web_view_back);
                    // The back icon closes only this dialog. The system back key can still cancel
                    // it, since only outside touches were disabled.
                    btnImageBackFromWeb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebDialog1.dismiss();
                        }
                    });
                }

            }
        });

        // Looked up before `fetchDownload` so the response callback has a view to write into.
        textViewCurrentDownload = root.findViewById(R.id.textViewCurrentDownload);
        fetchDownload();

        // The data source is reset to `server1` every time the view is created, whatever was
        // stored before.
        currentDataSource = "server1";
        return root;
    }

    /**
     * Reads the group's current checked id rather than `checkedId`. It maps Server1 to `server1`
     * and Server2 to `server2`, saves the value and toasts; any other id does nothing.
     */
    private void doOnDataSourceChanged(RadioGroup radioGroup, int checkedId) {

        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();

        if (checkedRadioButtonId == R.id.radioButtonServer1) {
            setUserSettingData("server1");
            Toast.makeText(getActivity(), "সার্ভার ১ সক্রিয় হয়েছে", Toast.LENGTH_SHORT).show();
        } else if (checkedRadioButtonId == R.id.radioButtonServer2) {
            setUserSettingData("server2");
            Toast.makeText(getActivity(), "সার্ভার ২ সক্রিয় হয়েছে", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same pattern for location access: GpsOnly maps to `gps` and Both to `both`. Any other
     * checked id neither saves nor toasts.
     */
    private void doOnLocationAccessOptionChanged(RadioGroup radioGroup, int checkedId) {

        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();

        if (checkedRadioButtonId == R.id.radioButtonGpsOnly) {
            setUserSettingDataLocationOption("gps");
            Toast.makeText(getActivity(), "শুধুমাত্র জিপিএস সক্রিয় হয়েছে", Toast.LENGTH_SHORT).show();
        } else if (checkedRadioButtonId == R.id.radioButtonBoth) {
            setUserSettingDataLocationOption("both");
            Toast.makeText(getActivity(), "জিপিএস ও নেটওয়ার্ক সক্রিয় হয়েছে", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * `apply()` updates the in-memory preferences at once and writes to disk in the background, so
     * a read straight after sees the new value.
     */
    public void setUserSettingData(String serverName) {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("server", serverName);
        editor.apply();
    }

    /**
     * Only the location option is read from preferences, with `gps` as the default.
     * `currentDataSource` is set to `server1` without looking at the stored `server` key.
     */
    public void getUserSettingData() {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        currentDataSource = "server1";
        currentLocationOption = settings.getString("locationOption", "gps");
    }

    /**
     * Toasts the value, then stores it under `locationOption`. `currentLocationOption` is not
     * changed here; it is refreshed only when `getUserSettingData` runs again.
     */
    public void setUserSettingDataLocationOption(String locationOpt) {

        Toast.makeText(getActivity(), "setting value: " + locationOpt, Toast.LENGTH_SHORT).show();

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("locationOption", locationOpt);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        tvToolbarTitle.setText(R.string.about_app_info);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the dispatchers of the queue created in `fetchDownload`, so no request handling
        // continues after the view is gone.
        requestQueue.stop();
    }

    /**
     * Creates a new `Common` on each call and returns its network state, adding a toast when
     * offline.
     */
    public boolean checkConnection() {
        masCommon = new Common(getActivity().getApplicationContext());
        if (!masCommon.isNetworkConnected()) {
            Toast.makeText(getActivity(), "ইন্টারনেট সংযোগ নাই!", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fetches the latest download statistic and shows it, through a new RequestQueue that stops
     * with the view.
     */
    public void fetchDownload() {
        // Latest download statistics endpoint, relative to `Config.apiBaseUrl1`.
        String httpUrl = Config.apiBaseUrl1 + "/api/khamaristatdata/latest";

        // Initialize a new RequestQueue instance
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());

        // Initialize a new JsonArrayRequest instance
        JsonArrayRequest downloadStatRequest = new JsonArrayRequest(
                Request.Method.GET,  // method
                httpUrl,  // url
                null,  // data to submit
                new Response.Listener<JSONArray>() { // listener
                    @Override
                    public void onResponse(JSONArray jsonArrayDownloadStat) {
                        // Process the JSON
                        try{
                            // Only the first element is used. An empty array leaves the text as
                            // inflated. A missing `android_download_cu` key throws
                            // `JSONException`, which is caught and logged with the text left
                            // unchanged. As an example, `125` is shown as `১২৫` between the fixed
                            // prefix and the `(হাজার)` suffix.
                            if(jsonArrayDownloadStat.length() > 0){
                                JSONObject jsonObjectDownloadStat = jsonArrayDownloadStat.getJSONObject(0);

                                String cuDownload = jsonObjectDownloadStat.getString("android_download_cu");
                                String outputText = "সর্বমোট ডাউনলোড: " + cuDownload.replaceAll("0", "০")
                                        .replaceAll("1", "১")
                                        .replaceAll("2", "২")
                                        .replaceAll("3", "৩")
                                        .replaceAll("4", "৪")
                                        .replaceAll("5", "৫")
                                        .replaceAll("6", "৬")
                                        .replaceAll("7", "৭")
                                        .replaceAll("8", "৮")
                                        .replaceAll("9", "৯") + " (হাজার)";
                                textViewCurrentDownload.setText(outputText);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() { // error listener
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and parse errors are only logged, so the download text keeps
                        // whatever it showed before.
                        error.printStackTrace();
                    }
                }
        );

        // Add JsonArrayRequest to the RequestQueue
        requestQueue.add(downloadStatRequest);

    }
}
