/*
 * Loads plugin classes by name through reflection, keeps one instance per name in a static
 * registry, and passes host lifecycle events to every registered instance. Callers queue
 * PluginInfo entries with addPluginInfo, then call init with a Context. Calls must come in that
 * order, because instantiation needs the Context and loadPlugin returns false without it. init
 * builds each queued class through its (Context, Bundle) constructor, calls onInit, and fires the
 * caller's listener once every accepting plugin has reported back. Each forwarding method wraps
 * its loop in one try, so a throwing plugin ends that loop for the rest but never reaches the
 * caller.
 */
package org.norbeto.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PluginWrapper {
	private static final String TAG = "PluginWrapper";
	/**
	 * Keyed by the name exactly as passed in, before '/' becomes '.', so "a/B" and "a.B" would
	 * give two separate instances of one class.
	 */
	protected static Map<String, Object> sPlugins = new HashMap<String, Object>();
	/**
	 * Entries are kept after init, so a second init walks the same list, gets the cached instances
	 * back and calls their onInit again.
	 */
	private static List<PluginInfo> pluginInfoList = new LinkedList<PluginInfo>();
	private static Context sContext;
	/**
	 * Each init call resets this to 1, which overwrites the pending count of an earlier run whose
	 * plugins have not yet reported back.
	 */
	private static int count = 0;
	
	public static void addPluginInfo(PluginInfo pInfo){
		pluginInfoList.add(pInfo);
	}
	/**
	 * Returns the cached instance if the name is registered. Otherwise it resolves the class with
	 * '/' replaced by '.', calls its (Context, Bundle) constructor and registers the result. It
	 * returns null and registers nothing when the class is missing, no Context is set yet or
	 * construction throws, so a later call tries again.
	 */
	protected static Object initPlugin(String name, Bundle extras){
		Log.e(TAG, "class name : ----" + name + "----");
		
		Object wrapperObject = null;
		if(sPlugins.containsKey(name)){
			return sPlugins.get(name);
		}
		
		Class<?> c = null;
		try {
			c = Class.forName(name.replace('/', '.'));
			
		}catch(ClassNotFoundException e){
			Log.e(TAG, "Class "+ name + " not found.");
			e.printStackTrace();
			return null;
		}
		
		try {
			Context context = getContext();
			if (context != null) {
				// The class must declare a constructor taking exactly (Context, Bundle); otherwise
				// the lookup throws, and the catch below returns null.
				Constructor<?> constructor = c.getDeclaredConstructor(
						new Class[] { Context.class, Bundle.class });
				wrapperObject = constructor.newInstance(
						new Object[] { context, extras });
			}
			if(wrapperObject != null){
				sPlugins.put(name, wrapperObject);
			}
			else{
				Log.e(TAG, "Plugin " + name + " wasn't initialized.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return wrapperObject;
	}
	
	public static Context getContext(){
		return sContext;
	}
	
	/**
	 * Uses the same key that initPlugin stored, so pluginName must match the form originally
	 * passed in.
	 */
	public static Object getPlugin(String pluginName) {
        if (sPlugins.containsKey(pluginName)) {
            return sPlugins.get(pluginName);
        }
        return null;
    }
	
	/**
	 * Loads one plugin outside the queued list, with an empty Bundle as constructor extras.
	 * Returns false if no Context is set, if the name is already registered or if construction
	 * fails; otherwise it returns the plugin's onInit result. The listener is handed straight
	 * through, with no pending count around it.
	 */
	public static boolean loadPlugin(String className, Map<String, String> initParams, boolean debug, PluginWrapperListener listener){
		Context context = getContext();
        if (context == null) {
            return false;
        }
        if (sPlugins.containsKey(className)) {
            return false;
        }
        Object object = initPlugin(className, new Bundle());
        if (object == null) {
            return false;
        } else {
            PluginInterface plugin = (PluginInterface) object;
            return plugin.onInit(initParams, listener, debug);
        }
	}
	
	/**
	 * Returns true while some accepting plugin has yet to call back, so the listener fires later.
	 * Returns false when nothing is pending: the listener already fired here, no plugin accepted
	 * and it never fires, or the loop threw. sContext is set before any plugin is built because
	 * initPlugin reads it.
	 */
	public static boolean init(Context context, Bundle bundle, final PluginWrapperListener listener){
		// count is the number of plugins that accepted init minus those that have reported back,
		// plus one that init holds until every plugin was asked, so that a plugin calling back
		// inside its onInit can't fire the listener early. The caller's listener fires when it
		// drops to zero.
		count = 1;
		boolean accepted = false;
		
		sContext = context;
        if (pluginInfoList == null) return false;
        
        try {
	        for (int i = 0; i < pluginInfoList.size(); ++i) {
	            PluginInfo info = pluginInfoList.get(i);
	            // Every plugin's constructor receives this same bundle.
	            Object object = initPlugin(info.name, bundle);
	            // A plugin that fails to load is skipped and never touches count.
	            if(object == null){
	                Log.e(TAG, "==========initPlugin(info.name) is null=======");
	                continue;
	            }
	            PluginInterface plugin = (PluginInterface) object;
	            // One shared wrapper listener per plugin. For example, if two plugins return true,
	            // count is 2 after init, and the second callback brings it to 0 and fires listener.onInit.
	            count++;
	            // A false return undoes the increment straight away, so only accepting plugins
	            // stay pending.
	            if(plugin.onInit(info.initParams, new PluginWrapperListener() {
	                @Override
	                public void onInit() {
	                    count--;
	                    if (count == 0) listener.onInit();
	                }
	            }, info.debug)) accepted = true; else count--;
	        }
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }finally{
        	// Releases init's own hold on count; it also runs on the exception path, before the
        	// false is returned.
        	count--;
        }
        // Fires here only if every accepting plugin already called back inside its onInit. For
        // example, with one plugin that accepts and calls back synchronously, count goes 1, 2, 1,
        // then 0 in finally, so the listener fires here.
        if (count == 0 && accepted) listener.onInit();
        return count != 0;
	}
	/**
	 * One callback type, used both by plugins to report that init is done and by init to notify
	 * its caller.
	 */
	public interface PluginWrapperListener {
        public void onInit();
    }
	
	
	/**
	 * Only notifies plugins; instances stay in sPlugins afterwards, so getPlugin still returns
	 * them.
	 */
	public static void onDestroy() {
		try{
	        // HashMap iteration order is undefined, so plugins receive each event in no fixed
	        // order.
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onDestroy();
	            }
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onStart() {
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onStart();
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onStop() {
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onStop();
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onPause() {
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onPause();
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onResume() {
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onResume();
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * Every plugin gets every result regardless of requestCode, so each plugin must tell its own
     * results apart.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onActivityResult(requestCode, resultCode, intent);
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    public static void onAppBackground(){
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onAppBackground();
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onAppForeground(){
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onAppForeground();
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * All plugins write into one Bundle, so their keys share a single namespace.
     */
    public static void onSaveInstanceState(Bundle savedInstanceState){
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onSaveInstanceState(savedInstanceState);
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onNewIntent(Intent intent){
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onNewIntent(intent);
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onRestart(){
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onRestart();
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onBackPressed(){
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onBackPressed();
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onRestoreInstanceState(Bundle savedInstanceState){
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onRestoreInstanceState(savedInstanceState);
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onConfigurationChanged(Configuration newConfig){
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onConfigurationChanged(newConfig);
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
    public static void onWindowFocusChanged(boolean hasFocus){
    	try{
	        for (Map.Entry<String, Object> item : sPlugins.entrySet()) {
	            PluginInterface plugin = (PluginInterface) item.getValue();
	            if (plugin != null) {
	                plugin.onWindowFocusChanged(hasFocus);
	            }
	        }
    	}catch(Exception e){
			e.printStackTrace();
		}
    }
}
