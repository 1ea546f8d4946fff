/*
 * Bridges the host game to Firebase Cloud Messaging and Analytics through static methods, backed
 * by the single instance that PluginWrapper builds with the (Context, Bundle) constructor.
 * Construction stores the Activity and the instance in statics, gets the analytics object and
 * checks Play Services. The static methods rely on those statics, so construction must happen
 * first. Push registration runs as saveUidToLocal, then savePushTokenServerUrl, which triggers
 * sendRegistrationToServer; that method fetches the device token on a background thread and sends
 * it with the uid as GET query parameters. onInit returns false, so PluginWrapper.init never waits
 * on this plugin.
 */
package org.norbeto.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import eldetia.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class pluginFMC implements PluginInterface {
    /**
     * Static, so every static method uses the Activity of the most recently constructed instance.
     */
    private static Activity mContext;
    private static String TAG = "pluginFMC";
    private static pluginFMC sInstance;
    
    public pluginFMC(Context context, Bundle bundle){
    	// The Context must be an Activity, because runOnUiThread and the error dialog need one.
    	// Any other Context throws here, and initPlugin catches that and treats it as a failed
    	// load.
    	mContext = (Activity) context;
        sInstance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        checkPlayServices();
    }
    @Override
    public boolean onInit(Map<String, String> initParams, PluginWrapper.PluginWrapperListener listener, boolean debug) {
        // Construction has already registered the instance, yet loadPlugin reports false for it
        // and init treats it as finished at once.
        return false;
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public void onDestroy() { }
    
    @Override
    public void onResume() {
    	// Checks again on every resume, so the error dialog can reappear each time while Play
    	// Services stays unavailable.
    	checkPlayServices();
    }
    @Override
    public void onPause() { }
    @Override
    public void onStart(){}

    @Override
    public void onStop() {}

    @Override
    public void onAppForeground(){}
    @Override
    public void onAppBackground() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    @Override
    public void onSaveInstanceState(Bundle outState) {}
    @Override
    public void onNewIntent(Intent intent){}
    @Override
    public void onRestart() {}
    @Override
    public void onBackPressed() {}
    @Override
    public void onWindowFocusChanged(boolean hasFocus){}
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){}
    @Override
    public void onConfigurationChanged(Configuration newConfig){}
    
    
    //============== FCM code ==============
    private static String m_sToken;
    
    // Shows the Play Services error dialog when unavailable; always reports true
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        if(resultCode != ConnectionResult.SUCCESS){
            // When the user cancels the dialog, Play Services is asked to make itself available.
            // If no dialog can be built for this result, only a debug log is written.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    mContext,
                    1019,
                    1019,
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogInterface)
                        {
                            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(mContext);
                        }
                    });
            if(errorDialog != null){
                errorDialog.show();
            }
            else{
                    Log.d(TAG, "check google error");
            }
        }//if
        return true;
    }//checkPlayServices
    
    //============== FCM End ==============
    
    //============== firebase analytics ==============
    
    private FirebaseAnalytics mFirebaseAnalytics;

    //============== firebase analytics End ==============
 
    
    public void initFMC(){
    }
    
    /**
     * Asks FirebaseInstanceId only while the cached token is unset. A null token is stored as an
     * empty string, so neither the caller nor the JS callback ever gets null.
     */
    public static String getToken(){
        if(m_sToken == null || "" == m_sToken){
            m_sToken = FirebaseInstanceId.getInstance().getToken();
            
        }//if
        
        if(m_sToken == null){
            m_sToken = "";
        }
            
        Log.d(TAG, m_sToken);
        // Besides returning it, sends the token to the JS layer, tagged with this class and method
        // name.
        ExportJavaFunction.CallBackToJS("org.norbeto.plugin.pluginFMC", "getToken", m_sToken);
        return m_sToken;
    }//getToken
    
    /**
     * Passes the call to FirebaseMessaging and neither waits for nor reports the outcome.
     */
    public static void subscribeToTopic(String sTopic){
        FirebaseMessaging.getInstance().subscribeToTopic(sTopic);
    }//subscribeToTopic
    
    public static void unSubscribeToTopic(String sTopic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(sTopic);
    }//unSubscribeToTopic
    
    
    /**
     * Posts the work to the UI thread, so this may return before the uid is stored. A null or
     * empty uid is rejected there with an error log and leaves any stored uid unchanged.
     */
    public static void saveUidToLocal(final String uid){
        
        mContext.runOnUiThread(new Runnable(){
            public void run() {

                
                if(uid == null || uid.equals("")){
                    Log.e(TAG, "error uid is null or nil");
                    return;
                }
                
                // commit() writes synchronously before returning.
                pluginFMC.mContext.getSharedPreferences("YL_uid.xml", Context.MODE_PRIVATE).edit().putString("YL_uid", uid).commit();
            }
            
        });
        
    }//saveUidToLocal
    
    /**
     * When called from the same thread after saveUidToLocal, the two posted tasks run in call
     * order, so the uid is committed before sendRegistrationToServer reads it. If the uid is
     * missing, no request goes out.
     */
    public static void savePushTokenServerUrl(final String url){
        
        mContext.runOnUiThread(new Runnable(){
            public void run() {

                
                if(url == null || url.equals("")){
                    Log.e(TAG, "error url is null or nil");
                    return;
                }
                
                // The URL must be stored before sending, because requestPost reads the base URL
                // from preferences rather than from the argument.
                pluginFMC.mContext.getSharedPreferences("YL_uid.xml", Context.MODE_PRIVATE).edit().putString("YL_url", url).commit();
                sInstance.sendRegistrationToServer(url);
            }
            
        });
        
    }//savePushTokenServerUrl
    
    
    /**
     * Starts a new thread on every call that finds a saved uid. The network work has to stay off
     * the UI thread this runs on, since Android rejects network calls on the main thread.
     */
    private void sendRegistrationToServer(String serverUrl) {
        
        String uid = mContext.getSharedPreferences("YL_uid.xml", Context.MODE_PRIVATE).getString("YL_uid", null);
        
        if(uid != null && !uid.equals("")){
            
            Log.d(TAG, uid);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fetched again at send time rather than from the getToken cache. If it is
                    // null, encoding throws in requestPost and the send ends with an error log.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    
                    postParams.put("uid", uid);
                    postParams.put("android_device_token", token);
                    requestPost(postParams);
                }
            }).start();
            
        }else{
             Log.d(TAG, "uid is null");
        }
        
        

    }//sendRegistrationToServer
    
    /**
     * Sends a GET to the trimmed URL and returns the body as UTF-8 text for status 200 only. Any
     * other status, a malformed URL or an IOException gives null. It blocks the calling thread.
     */
    public String getJsonByInternet(String url) {
        HttpURLConnection connection = null;
        try {
            URL uri = new URL(url.trim());
            connection = (HttpURLConnection) uri.openConnection();
            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                // 流的读取
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = -1;
                byte[] buffer = new byte[1024];
                while (-1 != (len = inputStream.read(buffer))) {
                    bos.write(buffer, 0, len);
                    bos.flush();
                }
                return bos.toString("utf-8");// 将读取的流转码成utf-8,输出
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This also closes the response stream.
            if (connection != null) connection.disconnect();
        }
        return null;
    }//getJsonByInternet
    
    
    /**
     * Appends each parameter as key=value to the base URL plus a fixed action path, encoding
     * values in UTF-8 but leaving keys as they are. For uid u1 and token t, the URL ends in
     * "uid=u1&android_device_token=t", or with the pair reversed, since HashMap order is
     * undefined. The response is only logged.
     */
    private void requestPost(HashMap<String, String> postParams) {

        try {
            
            String baseUrl = mContext.getSharedPreferences("YL_uid.xml", Context.MODE_PRIVATE).getString("YL_url", null);
            if(baseUrl == null || baseUrl.equals("")){
                return;
            }
            
            String actionUrl = "/proxy.php?method=ClientAction2.updatePushDeviceToken&";
            
            String url = baseUrl + actionUrl;
            
            // 构建请求参数
            StringBuilder sbParams = new StringBuilder();

            // Puts '&' between parameters but not before the first, because the action path
            // already ends with one.
            int pos = 0;
            for (String key : postParams.keySet()) {
                if (pos > 0) {
                    sbParams.append("&");
                }

                sbParams.append(String.format("%s=%s", key, URLEncoder.encode(postParams.get(key), "utf-8")));
                pos++;
            }
            
            Log.d(TAG, url + sbParams.toString());
            String sResult = getJsonByInternet(url + sbParams.toString());
            if (sResult != null) {
                Log.d(TAG, "bao : " + sResult);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        

    }//requestPost

    
    /**
     * Reads the stream to its end, closes it, and decodes the bytes with the platform default
     * charset, not with explicit UTF-8. Returns null on any exception.
     */
    public String streamToString(InputStream is) {
        try {
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while((len=is.read(buffer)) != -1){
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }//streamToString
    
    /**
     * Copies each top-level key of a JSON object into a Bundle as a string and logs it as a
     * Firebase event named eventId. For example, {"level":3} gives level="3". An empty string
     * sends no parameters, and unparsable JSON still sends the event with an empty Bundle.
     */
    public static void onEvent(String eventId, String jsonParams){
        Log.d(eventId, jsonParams);
        Bundle params = null;
        if(!jsonParams.equals("")){
            params = new Bundle();
            try {
                
                JSONObject eventObj = new JSONObject(jsonParams);
                Iterator<String> iterator = eventObj.keys(); 
                String key; 
                while(iterator.hasNext()) { 
                    key = iterator.next(); 
                    params.putString(key, eventObj.getString(key));

                } 
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sInstance.mFirebaseAnalytics.logEvent(eventId, params);
    }//onEvent
    
    public static void onEventFinshGuide(){
        sInstance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }//onEventFinshGuide
    
    /**
     * amount must parse as a double: "4.99" becomes PRICE 4.99. A non-numeric string throws
     * NumberFormatException to the caller before anything is logged.
     */
    public static void logPurchase(String amount, String currency){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(amount));
        
        sInstance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
    }//logPurchase
}
