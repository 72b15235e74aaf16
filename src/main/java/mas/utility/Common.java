/*
 * Wraps a Context to report whether any active network exists and to supply a user name, which is
 * a fixed string.
 */
package mas.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Common {
    Context mContext;
    public Common(Context ctx){
        mContext = ctx;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Any reported active network counts, whatever its connection state.
        return ni != null;
    }

    public String getUserName(){
        return "test";
    }
}
