/*
 * Answers the engine's requests for values by key; only the two expansion path keys get an answer,
 * read from IYLGoogleApkExpandHelper at each call.
 */
package demo;

import android.app.Activity;

import eldetia.game.IMarket.IPluginRuntimeProxy;

import utils.IYLGoogleApkExpandHelper;

/**
 * Answers the engine's questions: the expansion file paths that IYLGoogleApkExpandHelper found.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
    public RuntimeProxy(Activity activity) {
    }

    @Override
    public Object laya_get_value(String key) {
        if ("ExpansionMainPath".equals(key)) {
            return IYLGoogleApkExpandHelper.getMainPath();
        } else if ("ExpansionPatchPath".equals(key)) {
            return IYLGoogleApkExpandHelper.getPatchPath();
        }
        // Any other key, null included, gets null.
        return null;
    }
}
