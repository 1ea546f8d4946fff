/*
 * Serves PluginWrapperTest as a plug-in whose calls can be read back: every instance adds to the
 * same static lists, so the tests clear them before use. onInit keeps each listener it is given in
 * arrival order, letting a test fire them later.
 */
package org.norbeto.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A plug-in that records the calls it gets; it asks to be waited for when initParams say wait,
 * or calls back at once when they say now.
 */
public class RecordingPlugin implements PluginInterface {
    /**
     * Entries are call names, with the request code added for onActivityResult.
     */
    static final List<String> calls = new ArrayList<String>();
    static final List<PluginWrapper.PluginWrapperListener> listeners = new ArrayList<PluginWrapper.PluginWrapperListener>();

    public RecordingPlugin(Context context, Bundle bundle) {
        // Each construction adds new, so building the same plug-in twice shows.
        calls.add("new");
    }

    public boolean onInit(Map<String, String> initParams, PluginWrapper.PluginWrapperListener listener, boolean debug) {
        listeners.add(listener);
        // Calls back before returning, so the wrapper hears onInit while init is still running.
        if (initParams != null && initParams.containsKey("now")) listener.onInit();
        // Answers yes for now as well as for wait.
        return initParams != null && (initParams.containsKey("wait") || initParams.containsKey("now"));
    }

    /**
     * This and onAppForeground, onAppBackground and onRestart record nothing.
     */
    public void setDebugMode(boolean debug) { }
    public void onDestroy() { calls.add("onDestroy"); }
    public void onResume() { calls.add("onResume"); }
    public void onPause() { calls.add("onPause"); }
    public void onStart() { calls.add("onStart"); }
    public void onStop() { calls.add("onStop"); }
    public void onAppForeground() { }
    public void onAppBackground() { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }
    public void onSaveInstanceState(Bundle outState) { calls.add("onSaveInstanceState"); }
    public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
    public void onRestart() { }
    public void onBackPressed() { calls.add("onBackPressed"); }
    public void onRestoreInstanceState(Bundle savedInstanceState) { calls.add("onRestoreInstanceState"); }
    public void onConfigurationChanged(Configuration newConfig) { calls.add("onConfigurationChanged"); }
    public void onWindowFocusChanged(boolean hasFocus) { calls.add("onWindowFocusChanged"); }
}
