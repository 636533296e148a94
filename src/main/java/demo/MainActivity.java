package demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MainActivity extends Activity {

    public static SplashDialog mSplashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSBridge.mMainActivity = this;
        // The game and the ads draw in this view; the engine that fills it is not part of this
        // project.
        setContentView(new FrameLayout(this));
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();
    }
}
