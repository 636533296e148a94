/*
 * Stand-in for the Xiaomi ad service (banner, interstitial, video, native, template and reward
 * video ads), which can't be had here: there is no ad network, so an ad loads at once. Shown, it is
 * a plain box in its kind's colour with its kind written on it; a tap takes it off and closes it.
 */
package xiaomi;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class Ad {

    public static final int BANNER = 0, NORMAL = 1, VIDEO = 2, NATIVE = 3, TEMPLATE = 4, REWARD = 5;

    /** The events a listener hears. */
    public static final int LOADED = 0, REWARDED = 1, CLOSED = 2;

    private static final String[] NAMES =
            {"Banner", "Normal", "Video", "Native", "Template", "Reward"};
    private static final int[] COLORS = {
            0xFF1565C0, 0xFF2E7D32, 0xFF6A1B9A, 0xFFE65100, 0xFF00695C, 0xFFC62828};

    public interface Listener {
        void onAdEvent(Ad ad, int event);
    }

    public final int kind;
    private final Activity activity;
    private final Listener listener;
    private boolean loaded;
    private TextView view;

    public Ad(Activity activity, int kind, Listener listener) {
        this.activity = activity;
        this.kind = kind;
        this.listener = listener;
    }

    public void load() {
        loaded = true;
        listener.onAdEvent(this, LOADED);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(ViewGroup parent) {
        if (view == null) {
            view = new TextView(activity);
            view.setText(NAMES[kind] + " ad");
            view.setTextSize(24);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(COLORS[kind]);
            view.setGravity(Gravity.CENTER);
            view.setPadding(48, 48, 48, 48);
            view.setOnClickListener(v -> {
                destroy();
                if (kind == REWARD) {
                    listener.onAdEvent(this, REWARDED);
                }
                listener.onAdEvent(this, CLOSED);
            });
        }
        destroy();
        parent.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the ad off the screen. */
    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
