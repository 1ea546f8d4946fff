/*
 * Sends a JSON body by HTTP POST through Apache HttpClient. Each call builds its own client with
 * 5-second connect and read timeouts and shuts it down in finally. The headers carry a newly
 * generated session id and the caller's appid. getInstance lazily creates one shared object,
 * although both the POST and the session-id methods are static.
 */
package utils;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

/**
 * 用于给后台发送网络请求
 * post
 *
 */
public class YlHttpPost {
    private static String TAG = "YlHttpPost";
    private static YlHttpPost instance;

    public static YlHttpPost getInstance() {
        if (instance == null) {
            instance = new YlHttpPost();
        }
        return instance;
    }


    /**
     * Returns true only for a 200 response; errors are only logged. The call blocks, so it
     * cannot run on the Android main thread.
     */
    public static boolean httpPostWithJson(JSONObject json, String urlStr, String appid)
    {
        HttpClient httpClient = null;
        HttpPost httpPost = null;
        // Null arguments return false before any client or network work.
        if(json == null || urlStr == null || appid == null){ return false; }

        try
        {
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            httpPost = new HttpPost(urlStr);
            httpPost.setHeader("Content-type", "application/json; charset=utf-8");
            // With the Close header and the shutdown in finally, no connection is reused between
            // calls.
            httpPost.setHeader("Connection", "Close");
            // A new session id is generated for every request, so no two calls share one.
            httpPost.setHeader("SessionId",getSessionId() );
            httpPost.setHeader("appid",appid );


            Log.d(TAG, Charset.forName("UTF-8").toString());

            StringEntity se = new StringEntity(json.toString(), "UTF-8");
            se.setContentEncoding("UTF-8");
            se.setContentType("application/json");
            httpPost.setEntity(se);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            int HttpStatusCode = httpResponse.getStatusLine().getStatusCode();
            if (HttpStatusCode != HttpStatus.SC_OK)
            {
                Log.d("请求出错: ", "" + HttpStatusCode);
            }
            // Only 200 counts as success; any other status, including other 2xx codes, returns
            // false.
            return HttpStatusCode == HttpStatus.SC_OK;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(TAG, "error");

        }
        finally
        {
            if (httpPost != null)
            {
                Log.d(TAG, "finally");
            }
            // Runs both after a return and after a caught exception, releasing the client's
            // connections.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }

        // Reached only when an exception was caught above.
        return false;
    }

    public static String getSessionId(){
        UUID uuid = UUID.randomUUID();

        // The 36-character UUID text is followed directly by the millisecond clock digits, with no
        // separator.
        String string = uuid.toString() + System.currentTimeMillis();

        return string;
    }
}
