/*
 * Builds a full-screen, non-cancelable loading dialog whose one TextView, pinned to the bottom of
 * a coloured FrameLayout, shows the percent and, on a second line, the current tip. showSplash
 * shows it and starts mNextTip on the main looper, which moves to the next tip and reposts itself
 * every TIP_INTERVAL_MS until dismissSplash removes it. Every change of percent, tips or tip index
 * goes through updateText, so the percent and the tip are always rendered together.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The loading screen: a background in one colour and, near the bottom, the progress and one tip at
 * a time, the next every few seconds while it is up.
 */
public class SplashDialog extends Dialog {

    static final long TIP_INTERVAL_MS = 3000;

    final FrameLayout mRoot;
    final TextView mText;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String[] mTips = {};
    private int mTipIndex;
    private int mPercent;

    private final Runnable mNextTip = new Runnable() {
        @Override
        public void run() {
            // With no tips the index stays 0, so there is no modulo by zero; the text is still
            // refreshed and the runnable still reposted.
            if (mTips.length > 0) {
                // With three tips the index runs 0, 1, 2, 0, and so on.
                mTipIndex = (mTipIndex + 1) % mTips.length;
            }
            updateText();
            mHandler.postDelayed(this, TIP_INTERVAL_MS);
        }
    };

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setCancelable(false);
        mRoot = new FrameLayout(context);
        mRoot.setBackgroundColor(Color.BLACK);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(18);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(32, 32, 32, 96);
        mRoot.addView(mText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(mRoot);
        updateText();
    }

    public void showSplash() {
        show();
        // The first change comes one interval after the dialog shows, so the first tip stays up
        // for a full interval.
        mHandler.postDelayed(mNextTip, TIP_INTERVAL_MS);
    }

    public void dismissSplash() {
        // Removing the pending post ends the rotation; without it the runnable would keep
        // reposting itself after the dialog is gone.
        mHandler.removeCallbacks(mNextTip);
        dismiss();
    }

    public void setFontColor(int color) {
        mText.setTextColor(color);
    }

    public void setTips(String[] tips) {
        mTips = tips;
        // Going back to 0 keeps the index inside the new array, which may be shorter than the old
        // one.
        mTipIndex = 0;
        updateText();
    }

    public void setBackgroundColor(int color) {
        mRoot.setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        mPercent = percent;
        updateText();
    }

    public void showTextInfo(boolean show) {
        mText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateText() {
        String tip = mTips.length > 0 ? "\n" + mTips[mTipIndex] : "";
        mText.setText(mPercent + "%" + tip);
    }
}
