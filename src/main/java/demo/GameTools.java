package demo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.UUID;

import xiaomi.Ad;
import xiaomi.GameService;

/**
 * What the scripts' messages reach: logging, time, the device id, vibration, the Xiaomi game
 * service (consent, login, exit) and the Xiaomi ads.
 */
public class GameTools {

    private static final String TAG = "GameTools";

    public static final int INTERS_AD_TYPE_NORMAL = 1;
    public static final int INTERS_AD_TYPE_VIDEO = 2;
    public static final int INTERS_AD_TYPE_NATIVE = 3;
    public static final int INTERS_AD_TYPE_TEMPLATE = 4;

    /** The logged-in player's session; empty until a login succeeds. */
    public static String userSession = "";

    // Settings sent by the scripts (MESSAGE_CODE_CONFIG_DATA).
    public static boolean isDebugLaya;
    public static int designW;
    public static int designH;
    public static boolean isAdBanner;
    public static boolean isAdNormal;
    public static boolean isAdVideo;
    public static boolean isAdTemplate;
    public static boolean isAdNative;
    public static boolean isAdCustom;
    public static boolean isChangeAdOrder;
    public static int clickAdRate;
    /** The least time in milliseconds from a template interstitial's close to its next show. */
    public static long intersNativeAdLimitTimeSpace;

    /** The kind of the interstitial shown last, one of INTERS_AD_TYPE_*. */
    public static int intersAdShowType;
    public static boolean isNeedShowIntersTemplateAd;
    public static long intersTemplateAdCloseTime;

    public static Ad mBannerAd;
    public static Ad mNormalAd;
    public static Ad mVideoAd;
    public static Ad mNativeAd;
    public static Ad mTemplateAd;
    public static Ad mRewardAd;

    /** Along the bottom, for the banner; in the middle, for native and template ads. */
    static FrameLayout bannerHolder;
    static FrameLayout nativeHolder;

    public static void console(String message) {
        Log.d(TAG, message);
    }

    public static long getTimeMilliSecond() {
        return System.currentTimeMillis();
    }

    /** An id made once and kept, so that every call and every later start answers the same. */
    public static synchronized String getUUID() {
        SharedPreferences prefs =
                JSBridge.mMainActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** Vibrates for value milliseconds; a value that is no number throws. */
    public static void vibrator(String value) {
        Vibrator vibrator =
                (Vibrator) JSBridge.mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(Long.parseLong(value));
    }

    public static void agree() {
        GameService.agree(JSBridge.mMainActivity);
        xiaoMiLogin();
    }

    public static void xiaoMiLogin() {
        String session = GameService.login(JSBridge.mMainActivity);
        if (session != null) {
            userSession = session;
        }
        JSBridge.toLayaMessage(JSBridge.MESSAGE_CODE_LOGIN_XM_RESULT, session != null ? "1" : "0");
    }

    public static void xiaoMiExit() {
        GameService.exit(() -> {
            JSBridge.mMainActivity.finish();
            Process.killProcess(Process.myPid());
        });
    }

    /** Adds the ad holders to the activity once, then loads one ad of each kind that is on. */
    public static void createAdView() {
        Activity activity = JSBridge.mMainActivity;
        if (bannerHolder == null || bannerHolder.getContext() != activity) {
            bannerHolder = addHolder(activity, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            nativeHolder = addHolder(activity, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        mBannerAd = isAdBanner ? load(Ad.BANNER) : null;
        mNormalAd = isAdNormal ? load(Ad.NORMAL) : null;
        mVideoAd = isAdVideo ? load(Ad.VIDEO) : null;
        mNativeAd = isAdNative ? load(Ad.NATIVE) : null;
        loadIntersTemplateAd();
        load(Ad.REWARD);
    }

    private static FrameLayout addHolder(Activity activity, int width, int gravity) {
        FrameLayout holder = new FrameLayout(activity);
        activity.addContentView(holder, new FrameLayout.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return holder;
    }

    /** Makes an ad of the kind, keeps it as the one of its kind and loads it. */
    private static Ad load(int kind) {
        Ad ad = new Ad(JSBridge.mMainActivity, kind, GameTools::onAdEvent);
        switch (kind) {
            case Ad.BANNER: mBannerAd = ad; break;
            case Ad.NORMAL: mNormalAd = ad; break;
            case Ad.VIDEO: mVideoAd = ad; break;
            case Ad.NATIVE: mNativeAd = ad; break;
            case Ad.TEMPLATE: mTemplateAd = ad; break;
            default: mRewardAd = ad;
        }
        ad.load();
        return ad;
    }

    private static void onAdEvent(Ad ad, int event) {
        if (event == Ad.LOADED && ad == mTemplateAd && isNeedShowIntersTemplateAd) {
            ad.show(nativeHolder);
        } else if (event == Ad.REWARDED) {
            JSBridge.toLayaMessage(JSBridge.MESSAGE_CODE_SHOW_AD_REWARD_RESULT, "1");
        } else if (event == Ad.CLOSED) {
            if (ad.kind == Ad.TEMPLATE) {
                // Closed by the player: the next template ad waits for the next show.
                isNeedShowIntersTemplateAd = false;
            }
            load(ad.kind);
        }
    }

    /** True when the kind is on and its ad has loaded; else logs why not. */
    private static boolean ready(boolean on, Ad ad, String name) {
        if (on && ad != null && ad.isLoaded()) {
            return true;
        }
        console(name + " ad is " + (on ? "not loaded" : "off"));
        return false;
    }

    private static ViewGroup fullScreen() {
        return JSBridge.mMainActivity.findViewById(android.R.id.content);
    }

    public static void showBannerAd() {
        if (ready(isAdBanner, mBannerAd, "banner")) {
            mBannerAd.show(bannerHolder);
        }
    }

    public static void hideBannerAd() {
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
    }

    /** Shows the interstitial when its kind is on and it has loaded, and keeps its type. */
    private static boolean showInters(boolean on, Ad ad, String name, int type, ViewGroup parent) {
        if (!ready(on, ad, name)) {
            return false;
        }
        intersAdShowType = type;
        ad.show(parent);
        return true;
    }

    public static boolean showIntersNormalAd() {
        return showInters(isAdNormal, mNormalAd, "normal", INTERS_AD_TYPE_NORMAL, fullScreen());
    }

    public static boolean showIntersVideoAd() {
        return showInters(isAdVideo, mVideoAd, "video", INTERS_AD_TYPE_VIDEO, fullScreen());
    }

    public static boolean showIntersNativeAd() {
        return showInters(isAdNative, mNativeAd, "native", INTERS_AD_TYPE_NATIVE, nativeHolder);
    }

    public static void hideIntersNativeAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            load(Ad.NATIVE);
        }
    }

    public static void loadIntersTemplateAd() {
        mTemplateAd = isAdTemplate ? load(Ad.TEMPLATE) : null;
    }

    /** Shows the template ad unless it closed less than intersNativeAdLimitTimeSpace ago. */
    public static boolean showIntersTemplateAd() {
        if (getTimeMilliSecond() - intersTemplateAdCloseTime < intersNativeAdLimitTimeSpace) {
            console("template ad closed too recently");
            return false;
        }
        if (!isAdTemplate || mTemplateAd == null) {
            console("template ad is off");
            return false;
        }
        isNeedShowIntersTemplateAd = true;
        intersAdShowType = INTERS_AD_TYPE_TEMPLATE;
        if (mTemplateAd.isLoaded()) {
            mTemplateAd.show(nativeHolder);
        }
        return true;
    }

    /** The general rule: the first kind that is on and ready, in order or reversed. */
    public static void showInterstitialAd() {
        int[] order = isChangeAdOrder
                ? new int[] {INTERS_AD_TYPE_TEMPLATE, INTERS_AD_TYPE_NATIVE, INTERS_AD_TYPE_VIDEO,
                        INTERS_AD_TYPE_NORMAL}
                : new int[] {INTERS_AD_TYPE_NORMAL, INTERS_AD_TYPE_VIDEO, INTERS_AD_TYPE_NATIVE,
                        INTERS_AD_TYPE_TEMPLATE};
        for (int type : order) {
            if (type == INTERS_AD_TYPE_NORMAL ? showIntersNormalAd()
                    : type == INTERS_AD_TYPE_VIDEO ? showIntersVideoAd()
                    : type == INTERS_AD_TYPE_NATIVE ? showIntersNativeAd()
                    : showIntersTemplateAd()) {
                return;
            }
        }
        console("no interstitial ad is ready");
    }

    /** Shows the reward video; with none loaded, tells the scripts "0" and loads the next. */
    public static void showRewardVideoAd() {
        if (mRewardAd != null && mRewardAd.isLoaded()) {
            mRewardAd.show(fullScreen());
        } else {
            JSBridge.toLayaMessage(JSBridge.MESSAGE_CODE_SHOW_AD_REWARD_RESULT, "0");
            load(Ad.REWARD);
        }
    }
}
