/*
 * Shows the infographic screen and wires a single card so that, when the device is online, it
 * opens `PdfViewActivity`. `checkConnection` guards that click: it asks a `Common` helper about
 * the network state and shows a toast when there is no connection.
 */
package barc.crop.khamari2.ui.infographic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import barc.crop.khamari2.PdfViewActivity;
import barc.crop.khamari2.R;

import mas.utility.Common;

public class InfographicFragment extends Fragment {

    Common masCommon;
    private TextView tvToolbarTitle;
    private TextView tvWebViewTitle;

    private Dialog WebDialog1;
    private Dialog WebDialog2;

    private ImageView btnImageWebViewGps;
    private ImageView btnImageBackFromWeb;

    private WebView webView1;
    private WebView webView2;

    private String apiBaseUrl = " ";
    private String portalBaseUrl = " ";

    private InfographicViewModel mViewModel;

    private CardView btnCardViewMenu1;
    private CardView btnCardViewMenu2;
    private CardView btnCardViewMenu3;
    private CardView btnCardViewMenu4;
    private CardView btnCardViewMenu5;
    private CardView btnCardViewMenuComment;

    private Button btnURL1;
    private Button btnURL2;

    private LinearLayout llBackButtonDialog;

    public static InfographicFragment newInstance() {
        return new InfographicFragment();
    }

    private static String PREFS_NAME = "SettingOptions";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_infographic, container, false);

        // The title view comes from the host activity's custom action bar view, so the host must
        // be an `AppCompatActivity` with a custom view set. Otherwise the cast or the lookup fails
        // while the view is being created.
        tvToolbarTitle = ((AppCompatActivity)getActivity()).getSupportActionBar().getCustomView()
                .findViewById(R.id.toolbar_title);

        btnCardViewMenu2 = view.findViewById(R.id.card_view_other_pdf_view01);
        btnCardViewMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF screen starts only when `checkConnection` returns true; when offline,
                // the user sees only its toast.
                if (checkConnection()) {
                    Intent intentPdfView = new Intent(getActivity(), PdfViewActivity.class);
                    startActivity(intentPdfView);
                }

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds a new `Common` from the application context on every call and stores it in
     * `masCommon`. It returns `isNetworkConnected()`, adding a short toast only in the false case,
     * so callers can just branch on the result.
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

}
