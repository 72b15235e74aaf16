/*
 * Runs the check on AsyncTask's background thread and reports back on the main thread.
 * doInBackground uses only the first url, counts nothing but status 200 as present, and turns I/O
 * errors and interruptions into false. onPostExecute then passes that answer to the listener.
 */
package barc.crop.khamari2.utility;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Waits a second, then asks with an HTTP HEAD whether the image at the given url exists yet.
 */
public class ImageCheckerTask extends AsyncTask<String, Void, Boolean> {

    public interface ImageCheckListener {
        void onImageCheckComplete(boolean exists);
    }

    private final ImageCheckListener listener;

    public ImageCheckerTask(ImageCheckListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            // Each check therefore takes at least one second.
            Thread.sleep(1000);
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any other status, such as 404 or 204, gives false.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.i("ImageCheckerTask", "not yet: " + e.getMessage());
            return false;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean exists) {
        listener.onImageCheckComplete(exists);
    }
}
