/*
 * Defines the callbacks a plugin must implement: PluginWrapper calls onInit once after
 * constructing the plugin, then forwards host lifecycle and activity events to every loaded
 * plugin.
 */
package org.norbeto.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

public interface PluginInterface {
	/**
	 * During PluginWrapper.init, returning true means the plugin will report back later through
	 * listener.onInit; returning false drops it from the pending count at once.
	 */
	public boolean onInit(Map<String, String> initParams, PluginWrapper.PluginWrapperListener listener, boolean debug);
	public void setDebugMode(boolean debug);
	public void onDestroy();
	public void onResume();
	public void onPause();
	public void onStart();
	public void onStop();
	public void onAppForeground();
	public void onAppBackground();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onSaveInstanceState(Bundle outState);
	public void onNewIntent(Intent intent);
	public void onRestart();
	public void onBackPressed();
	public void onRestoreInstanceState(Bundle savedInstanceState);
	public void onConfigurationChanged(Configuration newConfig);
	public void onWindowFocusChanged(boolean hasFocus);
}
