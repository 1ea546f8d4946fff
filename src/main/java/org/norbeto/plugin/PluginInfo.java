/*
 * Holds one plugin's class name, init parameters and debug flag for PluginWrapper.init to load.
 */
package org.norbeto.plugin;

import java.util.Map;

public class PluginInfo {
	public Map<String, String> initParams = null;
	public String name;
	public boolean debug;
	public PluginInfo(String _name, Map<String, String> _initParams, boolean _debug) {
		name = _name;
		debug = _debug;
		initParams = _initParams;
	}
}
