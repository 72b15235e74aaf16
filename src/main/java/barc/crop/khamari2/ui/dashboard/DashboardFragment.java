/*
 * Inflates the dashboard layout and wires its two cards. The location card builds a
 * LocationFragment with a title and the server's mobile location address as arguments and puts it
 * into the main container on the back stack. The agro service card starts AgroServiceListActivity.
 */
package barc.crop.khamari2.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import barc.crop.khamari2.AgroServiceListActivity;
import barc.crop.khamari2.Config;
import barc.crop.khamari2.R;
import barc.crop.khamari2.ui.web.LocationFragment;

/**
 * Dashboard: one card opens the location screen, the other the agro service list.
 */
public class DashboardFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        CardView btnCardViewLocation = root.findViewById(R.id.card_view_location);
        btnCardViewLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                arguments.putString("title", getString(R.string.location_info));
                // Config.apiBaseUrl1 is read at click time, so changing that field changes the
                // address the screen opens.
                arguments.putString("url", Config.apiBaseUrl1 + "/mobile/location");
                LocationFragment locationFragment = new LocationFragment();
                locationFragment.setArguments(arguments);
                // addToBackStack lets Back return to the dashboard, and the tag lets this fragment
                // be found by name later; getActivity is non-null only while the fragment is
                // attached.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, locationFragment, "locationFragmentForWeb").addToBackStack(null).commit();
            }
        });

        CardView btnCardViewAgroService = root.findViewById(R.id.card_view_agro_service);
        btnCardViewAgroService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AgroServiceListActivity.class));
            }
        });
        return root;
    }
}
