/*
 * Shows the GNSS satellites currently received and the last GPS fix with its accuracy, using
 * Bengali labels. onCreate asks for fine location permission if it is missing. Once it is granted,
 * either at once or through onRequestPermissionsResult, initializeGPS registers a
 * GnssStatus.Callback. Each satellite update refreshes the list adapter and re-reads the last
 * known GPS location into the two text views. onDestroy unregisters the callback.
 */
package barc.crop.khamari2;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import mas.utility.Bengali;

public class GpsStatusActivity extends AppCompatActivity {
    private LocationManager locationManager;
    private GnssStatusAdapter gnssStatusAdapter;
    private TextView tvGpsLocation;
    private TextView tvGpsAccuracy;
    private View barGraph;
    private GnssStatus.Callback callback;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Fixed-decimal formats: six places, and ten places, which is used for longitude and latitude.
     */
    DecimalFormat df6new = new DecimalFormat("#0.000000");
    DecimalFormat df10new = new DecimalFormat("#0.0000000000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_status);
        getSupportActionBar().setTitle("খামারি");

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        } else {
            initializeGPS();
        }

        // Looking these up after initializeGPS still works, because status callbacks are delivered
        // on this thread's looper and run only after onCreate returns.
        tvGpsLocation = findViewById(R.id.text_gps_location);
        tvGpsAccuracy = findViewById(R.id.text_gps_accuracy);
    }

    /**
     * The annotation only silences lint; the GnssStatus calls here need API 24 when they run.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void initializeGPS() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        callback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                Toast.makeText(GpsStatusActivity.this, "জিপিএস চালু হয়েছে", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStopped() {
                Toast.makeText(GpsStatusActivity.this, "জিপিএস বন্ধ হয়েছে", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                // The satellite list is refreshed before the permission check, so it updates even
                // when the location text cannot be read.
                gnssStatusAdapter.updateSatellites(status);
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Returns null until the GPS provider has produced a fix; the text views then keep
                // their previous contents.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    // Accuracy is shown with at most two decimals; for example, 4.567 becomes
                    // "4.57" and 5.0 becomes "5".
                    DecimalFormat df = new DecimalFormat("#.##");
                    tvGpsLocation.setText("দ্রাঘিমাংশ: " + Bengali.getDigitBangla(df10new.format(location.getLongitude())) + "\nঅক্ষাংশ   : " + Bengali.getDigitBangla(df10new.format(location.getLatitude())));
                    tvGpsAccuracy.setText("নির্ভুলতা: " + Bengali.getDigitBangla(df.format(location.getAccuracy())) + " (মিটার)");
                }
            }
        };
        // Without the fine location permission no satellite updates are registered
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.registerGnssStatusCallback(callback);
        // The adapter is created after registering, which works because callbacks cannot run
        // before this method returns on the main thread.
        gnssStatusAdapter = new GnssStatusAdapter(this);
        ListView lvSatellites = findViewById(R.id.list_satellites);
        lvSatellites.setAdapter(gnssStatusAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // callback is null when initializeGPS never ran, for example if permission was refused. In
        // that case locationManager is null too, and the check avoids calling it.
        if (callback != null) {
            locationManager.unregisterGnssStatusCallback(callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, which occurs when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeGPS();
            } else {
                Toast.makeText(this, "জিপিএস এর অনুমতি বাদ দেয়া হয়েছে", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Scales the bar to signalStrength/200 of its current width and shades it from green towards
     * red. For example, 50 gives a ratio of 0.25, a quarter of the width, and a color of
     * rgb(63,191,0).
     */
    private void displayBarGraph(int signalStrength) {
        float barWidthRatio = (float) signalStrength / 200;
        int barWidth = (int) (barGraph.getWidth() * barWidthRatio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(barWidth, barGraph.getHeight());
        barGraph.setLayoutParams(layoutParams);

        // Update the color of the bar graph based on signal strength
        int startColor = Color.GREEN;
        int endColor = Color.RED;
        int color = interpolateColor(startColor, endColor, barWidthRatio);
        barGraph.setBackgroundColor(color);
    }

    /**
     * Blends each channel linearly: factor 0 returns color1 and factor 1 returns color2. Alpha is
     * dropped, so the result is always opaque.
     */
    private int interpolateColor(int color1, int color2, float factor) {
        int red1 = Color.red(color1);
        int green1 = Color.green(color1);
        int blue1 = Color.blue(color1);
        int red2 = Color.red(color2);
        int green2 = Color.green(color2);
        int blue2 = Color.blue(color2);

        int red = (int) (red2 * factor + red1 * (1 - factor));
        int green = (int) (green2 * factor + green1 * (1 - factor));
        int blue = (int) (blue2 * factor + blue1 * (1 - factor));

        return Color.rgb(red, green, blue);
    }

    /**
     * Keeps its own list and overrides getCount, getItem and getView to read it, so ArrayAdapter's
     * built-in storage stays empty.
     */
    private static class GnssStatusAdapter extends ArrayAdapter<String> {
        private List<String> satelliteList = new ArrayList<>();

        public GnssStatusAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public void updateSatellites(GnssStatus status) {
            // The list is rebuilt from scratch on each status update, so satellites no longer
            // reported disappear.
            satelliteList.clear();
            for (int satId = 0; satId < status.getSatelliteCount(); satId++) {
                StringBuilder satelliteInfo = new StringBuilder();
                satelliteInfo.append("উপগ্রহ আইডি: ").append(Bengali.getDigitBangla(String.valueOf(status.getSvid(satId)))).append(", ");
                satelliteInfo.append("সিগন্যাল মান: ").append(Bengali.getDigitBangla(String.valueOf(status.getCn0DbHz(satId))));
                // Only satellites with C/N0 above 10 dB-Hz are listed. For example, 10.0 is
                // dropped and 10.5 is kept, even though the text is built for every satellite
                // first.
                if(status.getCn0DbHz(satId) > 10){
                    satelliteList.add(satelliteInfo.toString());
                }
            }
            // This is safe only on the main thread, which is where the status callback delivers
            // here.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return satelliteList.size();
        }

        @Override
        public String getItem(int position) {
            return satelliteList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = View.inflate(getContext(), android.R.layout.simple_list_item_1, null);
            }
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(satelliteList.get(position));
            return convertView;
        }
    }
}
