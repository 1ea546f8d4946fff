/*
 * Shows a full-screen picture that cannot be cancelled and dismisses it on the main thread 1500 ms
 * after showSplash is called.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.norbeto.wokfb.R;

/**
 * Full-screen splash picture shown at launch; it closes itself so the screens below it can be used.
 */
public class SplashDialog extends Dialog {
    private static final int SPLASH_TIME = 1500;

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.splash);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(image);
        // The back key cannot close it, so only the timed dismissal ends it.
        setCancelable(false);
    }

    public void showSplash() {
        show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips dismiss when something else already closed the dialog before the
                // delay ran out.
                if (isShowing()) dismiss();
            }
        }, SPLASH_TIME);
    }
}
