/*
 * Drives JSBridge the way the scripts do, through JSON messages and direct static calls, against a
 * MainActivity started by Robolectric. It checks the effects on the loading screen, the vibrator,
 * the login state and the ad views, and it checks the messages sent back. Each call back to the
 * scripts is read from ExportJavaFunction.calls, which records class, function and value in order.
 * Because GameTools keeps its state in static fields, start resets the session, the template close
 * time and the call list before each test. Most bridge calls are followed by idling the main
 * looper, so that posted work has run before the asserts.
 */
package demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import xiaomi.Ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** JSBridge called as the scripts call it, with MainActivity started. */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {

    /**
     * The list is static and lives as long as the JVM, so each test would see what earlier tests
     * left unless start cleared it.
     */
    private static final List<String[]> calls = ExportJavaFunction.calls;

    private MainActivity activity;

    @Before
    public void start() {
        // What a new process starts with.
        calls.clear();
        // Both fields are static and outlive a test: a leftover session would change the login
        // tests, and a recent close time would block the template ad.
        GameTools.userSession = "";
        GameTools.intersTemplateAdCloseTime = 0;
        // setup() runs the activity through create and resume, so JSBridge.mMainActivity is set
        // and the splash is showing before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void fromLaya(int tag, String value) throws JSONException {
        // The value always goes in as a JSON string, even when the scripts mean a number such as a
        // vibration time.
        JSBridge.fromLaya(new JSONObject().put("tag", tag).put("value", value).toString());
        // Idling runs what the bridge posted to the main thread, so the asserts that follow see
        // its result.
        ShadowLooper.idleMainLooper();
    }

    /** Sends the ad settings with the named flags on. */
    private static void settings(boolean changeAdOrder, String... on) throws JSONException {
        // nativeAdDc is sent in seconds; the settings test expects 30 to become an
        // intersNativeAdLimitTimeSpace of 30000 ms.
        JSONObject settings = new JSONObject().put("isDebug", false).put("designW", 720)
                .put("designH", 1280).put("changeAdOrder", changeAdOrder)
                .put("clickAdRate", 0).put("nativeAdDc", 30);
        for (String flag : new String[] {"isAdBanner", "isAdNormal", "isAdVideo", "isAdTemplate",
                "isAdNative", "isAdCustom"}) {
            // All six flags are sent, each true only when named, so settings(false) turns every
            // kind off; the reward ad is loaded regardless.
            settings.put(flag, Arrays.asList(on).contains(flag));
        }
        fromLaya(JSBridge.MESSAGE_CODE_CONFIG_DATA, settings.toString());
    }

    private static String[] lastCall() {
        return calls.get(calls.size() - 1);
    }

    private static void assertMessage(int tag, String value) {
        // Only the newest recorded call is checked; it must match this exact JSON text, key order
        // and quoted value included.
        assertArrayEquals(new String[] {JSBridge.class.getName(), "fromJavaMessage",
                "{\"tag\":" + tag + ",\"value\":\"" + value + "\"}"}, lastCall());
    }

    /** The ad of the kind on screen, or null. */
    private View adOnScreen(String kind) {
        ArrayList<View> found = new ArrayList<>();
        // An ad's view is a TextView reading its kind plus " ad", so the search finds it only
        // while it is attached to this window; once destroy detaches it, the search returns null.
        activity.getWindow().getDecorView()
                .findViewsWithText(found, kind + " ad", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void loadingScreenShowsWhatTheScriptsSet() {
        SplashDialog splash = MainActivity.mSplashDialog;
        JSBridge.setFontColor("#FF0000");
        JSBridge.bgColor("#00FF00");
        // The expected "42%" shows that the percent is cut, not rounded: 42.9 gives 42.
        JSBridge.loading(42.9);
        JSBridge.setTips(new JSONArray().put("first").put("second"));
        ShadowLooper.idleMainLooper();
        assertEquals(Color.RED, splash.mText.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) splash.mRoot.getBackground()).getColor());
        assertEquals("42%\nfirst", splash.mText.getText().toString());

        // Advancing the clock by exactly one interval fires the rotation once, from the first tip
        // to the second.
        ShadowLooper.idleMainLooper(SplashDialog.TIP_INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertEquals("42%\nsecond", splash.mText.getText().toString());

        // A null tip fails the reading: the tips before it stay.
        JSBridge.setTips(new JSONArray().put("other").put((Object) null));
        ShadowLooper.idleMainLooper();
        assertEquals("42%\nsecond", splash.mText.getText().toString());

        JSBridge.showTextInfo(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, splash.mText.getVisibility());
        JSBridge.showTextInfo(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, splash.mText.getVisibility());

        JSBridge.hideSplash();
        ShadowLooper.idleMainLooper();
        assertFalse(splash.isShowing());
    }

    @Test
    public void pauseResumeAndBrokenMessagesAreOnlyLogged() throws JSONException {
        fromLaya(JSBridge.MESSAGE_CODE_APP_PAUSE, "");
        fromLaya(JSBridge.MESSAGE_CODE_APP_RESUME, "");
        // A message with no value is expected to be logged as an error, not thrown, with nothing
        // sent back and the activity still running.
        JSBridge.fromLaya("{\"tag\":2}");
        ShadowLooper.idleMainLooper();
        String log = ShadowLog.getLogsForTag("GameTools").toString();
        assertTrue(log.contains("Tag = 0") && log.contains("Tag = 1"));
        assertTrue(log.contains("fromLaya发生错误"));
        assertTrue(calls.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitFinishesTheGame() throws JSONException {
        // GameService.exit runs its callback straight away, so finish() has been called before the
        // assert.
        fromLaya(JSBridge.MESSAGE_CODE_APP_EXIT, "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibratesForTheGivenTimeAndSkipsNoNumber() throws JSONException {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        fromLaya(JSBridge.MESSAGE_CODE_APP_VIBRATE, "150");
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        // "long" is no number, so Long.parseLong throws in vibrator; the bridge is expected to
        // survive it, with the last duration staying 150 and the next message working.
        fromLaya(JSBridge.MESSAGE_CODE_APP_VIBRATE, "long");
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        fromLaya(JSBridge.MESSAGE_CODE_APP_VIBRATE, "20");
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void agreeingLogsIn() throws JSONException {
        // agree stores consent before it calls the login, so the login returns a session and sends
        // "1".
        fromLaya(JSBridge.MESSAGE_CODE_SET_AGREE_XM, "");
        assertMessage(JSBridge.MESSAGE_CODE_LOGIN_XM_RESULT, "1");
        assertFalse(GameTools.userSession.isEmpty());
    }

    @Test
    public void loginFailsBeforeConsent() throws JSONException {
        // With no consent stored, GameService.login returns null, so the result is "0" and
        // userSession keeps the empty value set in start.
        fromLaya(JSBridge.MESSAGE_CODE_LOGIN_XM, "");
        assertMessage(JSBridge.MESSAGE_CODE_LOGIN_XM_RESULT, "0");
        assertEquals("", GameTools.userSession);
    }

    @Test
    public void agreementFlowRunsOnlyWhileNoOneIsLoggedIn() throws JSONException {
        fromLaya(JSBridge.MESSAGE_CODE_TEST, "");
        assertMessage(JSBridge.MESSAGE_CODE_LOGIN_XM_RESULT, "1");
        String session = GameTools.userSession;
        // With a session already set, the second message is expected to send nothing and keep the
        // session, which leaves exactly one call.
        fromLaya(JSBridge.MESSAGE_CODE_TEST, "");
        assertEquals(1, calls.size());
        assertEquals(session, GameTools.userSession);
    }

    @Test
    public void answersTheSameDeviceIdAndEmptyOrMinusOneOtherwise() throws JSONException {
        // Tag 18 is expected to answer a non-empty id and the same text on a second call; an
        // unhandled tag answers an empty value, and unreadable JSON answers tag -1.
        JSONObject first = new JSONObject(JSBridge.fromLayaBackValue("{\"tag\":18}"));
        assertEquals(18, first.getInt("tag"));
        assertNotEquals("", first.getString("value"));
        assertEquals(first.toString(), JSBridge.fromLayaBackValue("{\"tag\":18}"));
        assertEquals("{\"tag\":0,\"value\":\"\"}", JSBridge.fromLayaBackValue("{\"tag\":0}"));
        assertEquals("{\"tag\":-1,\"value\":\"\"}", JSBridge.fromLayaBackValue("not json"));
    }

    @Test
    public void handsTheValueBackToTheScripts() {
        // The answers are expected in call order: tag 0 echoes its value, tag 5 answers empty, and
        // unreadable JSON answers tag -1.
        JSBridge.fromLayaBackFunction("{\"tag\":0,\"value\":\"abc\"}");
        JSBridge.fromLayaBackFunction("{\"tag\":5,\"value\":\"abc\"}");
        JSBridge.fromLayaBackFunction("not json");
        ShadowLooper.idleMainLooper();
        String[] answers = {"{\"tag\":0,\"value\":\"abc\"}", "{\"tag\":5,\"value\":\"\"}",
                "{\"tag\":-1,\"value\":\"\"}"};
        for (int i = 0; i < answers.length; i++) {
            assertArrayEquals(new String[] {JSBridge.class.getName(), "fromLayaBackFunction",
                    answers[i]}, calls.get(i));
        }
    }

    @Test
    public void sendsAMessageToTheScripts() {
        JSBridge.toLayaMessage(JSBridge.MESSAGE_CODE_NATIVE_AD_DATA, "data");
        ShadowLooper.idleMainLooper();
        assertMessage(JSBridge.MESSAGE_CODE_NATIVE_AD_DATA, "data");
    }

    @Test
    public void settingsAddTheHoldersOnceAndLoadTheAdsThatAreOn() throws JSONException {
        // content already holds the FrameLayout that MainActivity set, hence the first count of 1.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A missing key stops the settings there: no ad view, the fields before it set.
        fromLaya(JSBridge.MESSAGE_CODE_CONFIG_DATA, "{\"isDebug\":true,\"designW\":640}");
        assertTrue(GameTools.isDebugLaya);
        assertEquals(640, GameTools.designW);
        assertEquals(1, content.getChildCount());

        settings(false, "isAdBanner", "isAdVideo", "isAdTemplate");
        // Sending the same settings twice still gives 3 children, because the holders are added
        // only when missing or tied to another activity; the second message only reloads the ads.
        settings(false, "isAdBanner", "isAdVideo", "isAdTemplate");
        assertEquals(3, content.getChildCount());
        assertTrue(GameTools.mBannerAd.isLoaded() && GameTools.mVideoAd.isLoaded()
                && GameTools.mTemplateAd.isLoaded() && GameTools.mRewardAd.isLoaded());
        // With normal and native off, createAdView sets their fields to null instead of keeping
        // older ads.
        assertTrue(GameTools.mNormalAd == null && GameTools.mNativeAd == null);
        assertEquals(30000, GameTools.intersNativeAdLimitTimeSpace);
    }

    @Test
    public void showsAndHidesTheBanner() throws JSONException {
        settings(false, "isAdBanner");
        fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_BANNER, "");
        assertNotNull(adOnScreen("Banner"));
        fromLaya(JSBridge.MESSAGE_CODE_HIDE_AD_BANNER, "");
        assertNull(adOnScreen("Banner"));
    }

    @Test
    public void showsTheInterstitialOfEachType() throws JSONException {
        settings(false, "isAdNormal", "isAdVideo", "isAdTemplate", "isAdNative");
        String[] kinds = {"Normal", "Video", "Native", "Template"};
        // Values 1 to 4 pick one type each, in the order of INTERS_AD_TYPE_NORMAL to
        // INTERS_AD_TYPE_TEMPLATE, and each show records its type.
        for (int type = 1; type <= 4; type++) {
            fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_INTERSTITIAL, String.valueOf(type));
            assertEquals(type, GameTools.intersAdShowType);
            // Earlier ads stay attached, since a show removes no other kind, so only the current
            // kind is checked.
            assertNotNull(kinds[type - 1], adOnScreen(kinds[type - 1]));
        }
    }

    @Test
    public void generalRuleShowsTheFirstKindThatIsOn() throws JSONException {
        settings(false, "isAdVideo", "isAdNative");
        // Value 0 takes the general rule: in the normal order, normal is off, so video, the next
        // in line, is shown.
        fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_INTERSTITIAL, "0");
        assertEquals(GameTools.INTERS_AD_TYPE_VIDEO, GameTools.intersAdShowType);
        assertNotNull(adOnScreen("Video"));

        settings(true, "isAdNormal", "isAdVideo", "isAdNative");
        // Value 7 is none of 1 to 4 and also takes the general rule; in the reversed order
        // template is off, so native comes first.
        fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_INTERSTITIAL, "7");
        assertEquals(GameTools.INTERS_AD_TYPE_NATIVE, GameTools.intersAdShowType);
        assertNotNull(adOnScreen("Native"));
    }

    @Test
    public void templateWaitsItsIntervalAfterItClosed() throws JSONException {
        settings(false, "isAdTemplate");
        fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_INTERSTITIAL, "4");
        assertNotNull(adOnScreen("Template"));

        Ad closed = GameTools.mTemplateAd;
        // Hiding is expected to set the close time and put a new, already loaded template ad in
        // place of the closed one.
        fromLaya(JSBridge.MESSAGE_CODE_HIDE_AD_INTERSTITIAL, "");
        assertNull(adOnScreen("Template"));
        assertNotSame(closed, GameTools.mTemplateAd);
        assertTrue(GameTools.mTemplateAd.isLoaded());

        // Right after the close, the elapsed time is below the 30000 ms gap, so nothing is shown.
        fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_INTERSTITIAL, "4");
        assertNull(adOnScreen("Template"));
        // Moving the close time back one full gap makes, for example, 5 ms elapsed count as 30005,
        // which is not below 30000, so the show goes through.
        GameTools.intersTemplateAdCloseTime -= GameTools.intersNativeAdLimitTimeSpace;
        fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_INTERSTITIAL, "4");
        assertNotNull(adOnScreen("Template"));
    }

    @Test
    public void showsAndHidesTheNativeAd() throws JSONException {
        settings(false, "isAdNative");
        fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_NATIVE, "");
        assertNotNull(adOnScreen("Native"));
        Ad hidden = GameTools.mNativeAd;
        fromLaya(JSBridge.MESSAGE_CODE_HIDE_AD_NATIVE, "");
        assertNull(adOnScreen("Native"));
        // hideIntersNativeAd destroys the shown ad and loads a fresh one, so the field holds a
        // different object.
        assertNotSame(hidden, GameTools.mNativeAd);
    }

    @Test
    public void rewardsAfterTheVideoAndAnswersZeroWithNoneLoaded() throws JSONException {
        settings(false);
        fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_REWARD, "");
        // A tap detaches the reward ad and fires REWARDED and then CLOSED; onAdEvent answers "1"
        // on the first and reloads on the second.
        adOnScreen("Reward").performClick();
        ShadowLooper.idleMainLooper();
        assertMessage(JSBridge.MESSAGE_CODE_SHOW_AD_REWARD_RESULT, "1");
        assertNull(adOnScreen("Reward"));

        // With no ad, showRewardVideoAd takes its else branch: it sends "0" and loads a new reward
        // ad, which the last assert sees.
        GameTools.mRewardAd = null;
        fromLaya(JSBridge.MESSAGE_CODE_SHOW_AD_REWARD, "");
        assertMessage(JSBridge.MESSAGE_CODE_SHOW_AD_REWARD_RESULT, "0");
        assertTrue(GameTools.mRewardAd.isLoaded());
    }
}
