// Stand-in for the game engine (an engine and renderer, not rebuilt): its view is a WebView that
// loads the gameUrl option; at init it asks the runtime proxy for the expansion file paths.
package eldetia.game.Market;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import eldetia.game.IMarket.IPlugin;
import eldetia.game.IMarket.IPluginRuntimeProxy;
import eldetia.game.conch.LayaConch5;

public class GameEngine implements IPlugin {
    /** The engine core; it keeps the expansion files that it reads assets from. */
    public static class Engine {
        public String mainPath;
        public String patchPath;

        public void setExpansionZipDir(String mainPath, String patchPath) {
            this.mainPath = mainPath;
            this.patchPath = patchPath;
        }
    }

    public Engine mLayaGameEngine = new Engine();
    private final Context mContext;
    private final Map<String, String> mOptions = new HashMap<String, String>();
    private IPluginRuntimeProxy mProxy;
    private WebView mView;

    public GameEngine(Context context) {
        mContext = context;
    }

    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
    }

    public void game_plugin_init(int threadMode) {
        if (mProxy != null) {
            mLayaGameEngine.setExpansionZipDir((String) mProxy.laya_get_value("ExpansionMainPath"),
                    (String) mProxy.laya_get_value("ExpansionPatchPath"));
        }
        mView = new WebView(mContext);
        mView.getSettings().setJavaScriptEnabled(true);
        LayaConch5.GetInstance().setWebView(mView);
        mView.loadUrl(mOptions.get("gameUrl"));
    }

    public View game_plugin_get_view() {
        return mView;
    }

    public void game_plugin_onPause() {
        mView.onPause();
    }

    public void game_plugin_onResume() {
        mView.onResume();
    }

    public void game_plugin_onDestory() {
        mView.destroy();
    }
}
