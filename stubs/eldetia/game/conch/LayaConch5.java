// Stand-in for the game engine's runtime singleton: it gives the WebView that shows the game.
package eldetia.game.conch;

import android.webkit.WebView;

public class LayaConch5 {
    /** The engine's browser; b() is the name under which it hands out its WebView. */
    public static class Browser {
        private WebView mWebView;

        public WebView b() {
            return mWebView;
        }
    }

    private static final LayaConch5 sInstance = new LayaConch5();
    private final Browser mBrowser = new Browser();

    public static LayaConch5 GetInstance() {
        return sInstance;
    }

    public Browser getWebView() {
        return mBrowser;
    }

    public void setWebView(WebView webView) {
        mBrowser.mWebView = webView;
    }
}
