package eldetia.autoupdateversion;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetHelper {
    private static final String TAG = "NetHelper";

    /**
     * Returns the body of a GET as text, or null on any failure or a status other than 200.
     */
    public static String httpStringGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return StreamTools.readFromStream(conn.getInputStream());
        } catch (Exception e) {
            Log.d(TAG, "get failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
