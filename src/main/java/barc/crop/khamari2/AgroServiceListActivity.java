/*
 * Fetches the active agro service entries from the API as a JSON array, turns each object into an
 * AgroServiceModel and lists them in a RecyclerView. The response handler and the adapter share
 * the same list: the handler appends to agroServiceModelArrayList and rebuilds the adapter over
 * it. loadUrl is the public entry that opens a given URL in a full-screen dialog holding a
 * WebView. When a load fails, or the finished page's title looks like an error, the page is hidden
 * and an alert offers to build the dialog again for a retry.
 */
package barc.crop.khamari2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import barc.crop.khamari2.adapter.AgroServiceAdapter;
import barc.crop.khamari2.model.AgroServiceModel;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgroServiceListActivity extends AppCompatActivity{
    /**
     * Built once from Config.apiBaseUrl1 when the activity object is created; getData sends a GET
     * to it and expects the body to be a JSON array.
     */
    String url = Config.apiBaseUrl1 + "/api/agroservicedata/activelist";
    String jsonString = "";
    private RecyclerView itemRV;
    private ProgressBar progressBar;
    /**
     * Owned by the activity and passed to every adapter built in buildRecyclerView, so rows
     * appended by the response handler show up after the next rebuild.
     */
    private ArrayList<AgroServiceModel> agroServiceModelArrayList;
    private AgroServiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agro_service_list);
        setTitle(getString(R.string.agri_service_title));

        // The views must be looked up after setContentView and before getData, because the Volley
        // callbacks use itemRV and progressBar.
        itemRV = findViewById(R.id.idItemList);
        progressBar = findViewById(R.id.idPB);

        // initializing our items list
        agroServiceModelArrayList = new ArrayList<>();
        // getData only queues the request and returns, and the response arrives later on the main
        // thread. So buildRecyclerView below first attaches an adapter over an empty list.
        getData();

        buildRecyclerView();
    }




    /**
     * Sends one GET for the service list. On success it fills the shared list item by item; on a
     * failed request it shows only a toast.
     */
    private void getData() {

        final String hlpUrl = Config.apiBaseUrl1;
        // Each item's preview_url is relative and is appended to this prefix. For example, "x.png"
        // becomes apiBaseUrl1 + "/agro-service/preview/x.png".
        String previewBaseUrl = hlpUrl + "/agro-service/preview/";

        // creating a new array request and passing
        // our url to it.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // this method is called when we get response from our api.
                progressBar.setVisibility(View.GONE);
                // Runs on any successful response, even an empty array, which hides the spinner
                // and leaves an empty list visible.
                itemRV.setVisibility(View.VISIBLE);
                // on below line we are adding data from
                // our response to our array list.

                Log.i("ads33", "response.length() : " + response.length());

                // The try sits inside the loop, so an object missing any of the four keys throws
                // JSONException from getString and is skipped, while later objects still load.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // on below line we are extracting
                        // data from our json response.
                        JSONObject responseObj = response.getJSONObject(i);
                        String title = responseObj.getString("title");
                        String note = responseObj.getString("note");
                        String preview_url = previewBaseUrl+responseObj.getString("preview_url");
                        // we are saving this in our
                        // modal class and adding it to array list
                        String web_url = responseObj.getString("web_url");
                        // After each successful add the adapter is rebuilt, so after n valid
                        // objects the view shows n rows.
                        agroServiceModelArrayList.add(new AgroServiceModel(title,note,preview_url,web_url));

                        // on below line we are passing our array list to our adapter class.
                        buildRecyclerView();
                    } catch (JSONException e) {
                        // A malformed element is only printed to the log; the user sees no message
                        // for it.
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            // Called on a network failure or when the whole body is not a JSON array. The progress
            // bar is not hidden here, so it stays visible beside the toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                // this method is called when we get any error from API.

                // below line is use to display an error message.
                Toast.makeText(AgroServiceListActivity.this, "Fail to get the data..", Toast.LENGTH_SHORT).show();
            }
        });

        // at last we are creating a new request queue
        // and adding our request to it.
        RequestQueue queue = Volley.newRequestQueue(this);
        // A new queue is created on each call. Volley runs the request off the main thread and
        // delivers both listeners on the main thread.
        queue.add(request);
    }


    /**
     * Replaces any previous adapter with a new one over the shared list, shown vertically by a
     * LinearLayoutManager.
     */
    private void buildRecyclerView() {
        // initializing our adapter class.
        adapter = new AgroServiceAdapter(agroServiceModelArrayList, AgroServiceListActivity.this);

        // adding layout manager to our recycler view.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Tells RecyclerView that adapter content changes do not resize the view itself, so it can
        // skip a full relayout on updates.
        itemRV.setHasFixedSize(true);

        // setting layout manager
        // to our recycler view.
        itemRV.setLayoutManager(manager);

        // setting adapter to
        // our recycler view.
        itemRV.setAdapter(adapter);
    }





    /**
     * These fields hold the dialog currently open. The callbacks read them at run time, so after a
     * retry they refer to the newly built dialog and WebView.
     */
    private WebView webView;
    private Dialog webDialog;

    public void loadUrl(String url, String title) {
        OpenUrlDialog(url, title);
    }
    private void OpenUrlDialog( String url,String title) {
        // A full-screen dialog that outside touches cannot dismiss; the back key can still cancel
        // it, as a Dialog is cancelable by default.
        webDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webDialog.setContentView(R.layout.web_layout_agro_service);
        webDialog.setCanceledOnTouchOutside(false);
        webView = webDialog.findViewById(R.id.web_view_01);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Handles load errors of the main page by hiding the WebView and asking whether to
                // retry. Yes dismisses this dialog and calls OpenUrlDialog again with the url and
                // title first passed in; No only dismisses it.
                AgroServiceListActivity.this.webView.setVisibility(View.INVISIBLE);
                AlertDialog dialog2 = new AlertDialog.Builder(AgroServiceListActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("দুঃখিত")
                        .setMessage("সেবাটি এই মুহূর্তে দেয়া সম্ভব হচ্ছে না, আপনি কি আবার চেষ্টা করতে চান?")
                        .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                webDialog.dismiss();
                                OpenUrlDialog( url, title);
                            }
                        })
                        .setNegativeButton("না", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                webDialog.dismiss();
                            }
                        })
                        .show();
                // These calls come after show(), because an AlertDialog's buttons exist only once
                // it is shown, and before that getButton returns null.
                dialog2.setCanceledOnTouchOutside(false);
                Button btnPositive = dialog2.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                Button btnNegative = dialog2.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(getResources().getColor(R.color.colorRed));
            }

            @Override
            public void onPageFinished(WebView webView, final String url) {
                super.onPageFinished(webView, url);
                String pgTitle = AgroServiceListActivity.this.webView.getTitle();
                // The match ignores case. For example, a title of "404 Page Not Found" lowercases
                // to contain "page not found" and triggers the retry alert.
                if (pgTitle.toLowerCase().contains("error") || pgTitle.toLowerCase().contains("page not found")) {
                    AgroServiceListActivity.this.webView.setVisibility(View.INVISIBLE);
                    AlertDialog dialog2 = new AlertDialog.Builder(AgroServiceListActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("দুঃখিত")
                            .setMessage("সেবাটি এই মুহূর্তে দেয়া সম্ভব হচ্ছে না, আপনি কি আবার চেষ্টা করতে চান?")
                            .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    webDialog.dismiss();
                                    OpenUrlDialog(url, title);
                                }
                            })
                            .setNegativeButton("না", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    webDialog.dismiss();
                                }
                            })
                            .show();
                    dialog2.setCanceledOnTouchOutside(false);
                    Button btnPositive = dialog2.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    Button btnNegative = dialog2.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNegative.setTextColor(getResources().getColor(R.color.colorRed));
                }
            }
        });
        webView.setScrollbarFadingEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // Pages may run JavaScript and use DOM storage. The user agent is replaced entirely by a
        // fixed string, so servers see that string rather than the WebView default.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString( "Fertilizer");
        // Loading starts before the dialog is shown. The title view is then found in the dialog's
        // own layout and set to the caller's title.
        webView.loadUrl(url);
        webDialog.show();
        TextView txtTitle = webDialog.findViewById(R.id.text_view_web_view_title);
        txtTitle.setText(title);
    }
    /**
     * Sends tel: links to the phone dialer with the number filled in and returns true, so the
     * WebView does not try to load them. Any other URL returns false, which lets the WebView load
     * it itself.
     */
    private class CustomWebViewClient extends WebViewClient {

        private static final String TEL_PREFIX = "tel:";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(TEL_PREFIX)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        }
    }
}
