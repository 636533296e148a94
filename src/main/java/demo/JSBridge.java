/*
 * Passes messages between the Laya JavaScript layer and the Android Java side of the game. Every
 * public method except fromLayaBackValue posts a Runnable to a main-looper Handler, so the splash
 * dialog, GameTools and ad calls run on the UI thread in the order they were posted, whatever
 * thread called in. Messages are JSON objects with an integer "tag" and a string "value". fromLaya
 * dispatches on the tag to GameTools, fromLayaBackValue answers synchronously, and
 * fromLayaBackFunction and toLayaMessage reply through ExportJavaFunction.CallBackToJS. The splash
 * helpers read MainActivity.mSplashDialog only when their Runnable executes, so the dialog must
 * exist by then.
 */
package demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {

    public static Activity mMainActivity;

    /**
     * Created when the class loads and bound to the main looper, so every posted Runnable runs on
     * the UI thread, one after another in posting order.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    /**
     * Laya -> Java 消息码, 不要随意改, 要改就都一起改, 避免混乱.
     */
    public static final int MESSAGE_CODE_APP_PAUSE = 0;
    /**
     * Tags that have no branch in fromLaya, such as 0, 1, 6 and 11, are logged there and otherwise
     * ignored.
     */
    public static final int MESSAGE_CODE_APP_RESUME = 1;
    public static final int MESSAGE_CODE_APP_EXIT = 2;
    public static final int MESSAGE_CODE_APP_VIBRATE = 3;
    public static final int MESSAGE_CODE_SET_AGREE_XM = 4;
    public static final int MESSAGE_CODE_LOGIN_XM = 5;
    public static final int MESSAGE_CODE_LOGIN_XM_RESULT = 6;
    public static final int MESSAGE_CODE_SHOW_AD_BANNER = 7;
    public static final int MESSAGE_CODE_HIDE_AD_BANNER = 8;
    public static final int MESSAGE_CODE_SHOW_AD_INTERSTITIAL = 9;
    public static final int MESSAGE_CODE_SHOW_AD_REWARD = 10;
    public static final int MESSAGE_CODE_SHOW_AD_REWARD_RESULT = 11;
    public static final int MESSAGE_CODE_SHOW_AD_NATIVE = 12;
    public static final int MESSAGE_CODE_HIDE_AD_NATIVE = 13;
    public static final int MESSAGE_CODE_SHOW_AD_MASK = 14;
    public static final int MESSAGE_CODE_HIDE_AD_MASK = 15;
    public static final int MESSAGE_CODE_HIDE_AD_INTERSTITIAL = 16;
    public static final int MESSAGE_CODE_CONFIG_DATA = 17;          // 支持参数配置加载
    /**
     * Only fromLayaBackValue answers this tag; fromLaya just logs it.
     */
    public static final int MESSAGE_CODE_GET_UUID = 18;
    public static final int MESSAGE_CODE_NATIVE_AD_DATA = 19;
    public static final int MESSAGE_CODE_SHOW_NATIVE_INTERS_AD = 20;
    public static final int MESSAGE_CODE_HIDE_NATIVE_INTERS_AD = 21;


    /**
     * Sits far outside the 0–21 range so it cannot collide with a real tag; fromLaya maps it to
     * the consent step.
     */
    public static final int MESSAGE_CODE_TEST = 10000;

    public static void hideSplash() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is looked up when the Runnable executes, not when hideSplash is
                // called.
                MainActivity.mSplashDialog.dismissSplash();
            }
        });
    }

    /**
     * 注意, 字符色码为字符串, 例如 #FF0000
     */
    public static void setFontColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Parsing happens inside the Runnable, so a bad colour string fails on the main
                // thread; "#FF0000" parses to opaque red 0xFFFF0000.
                MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
            }
        });
    }

    public static void setTips(final JSONArray tips) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copies the JSON array into a String array, so ["a","b"] becomes {"a","b"}; a
                    // missing element throws JSONException, and then setTips is skipped entirely.
                    String[] texts = new String[tips.length()];
                    for(int i=0; i<tips.length(); i++) {
                        texts[i] = tips.getString(i);
                    }
                    MainActivity.mSplashDialog.setTips(texts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void bgColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    public static void loading(final double percent) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The cast truncates toward zero, so 42.9 becomes 42.
                MainActivity.mSplashDialog.setPercent((int)percent);
            }
        });
    }

    public static void showTextInfo(final boolean show) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(show);
            }
        });
    }

    /**
     * Laya -> Java 封装格式:
     * {
     *     "tag" : 0,
     *     "value" : "这里是业务数据"
     * }
     */

    public static void fromLaya(final String value) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Malformed JSON or a missing "tag" key throws here and ends in the catch
                    // below, which logs the error and dispatches nothing.
                    JSONObject obj = new JSONObject(value);
                    int tag = obj.getInt("tag");
                    // This local shadows the method parameter; from here on `value` means the
                    // "value" field, not the raw JSON.
                    String value = obj.getString("value");


                    GameTools.console("Laya -> Java : Tag = " + tag + " , value = " + value);

                    if (tag == MESSAGE_CODE_APP_EXIT) {
                        GameTools.xiaoMiExit();
                    } else if (tag == MESSAGE_CODE_APP_VIBRATE) {
                        GameTools.vibrator(value);
                    } else if (tag == MESSAGE_CODE_SET_AGREE_XM) {
                        GameTools.agree();
                    } else if (tag == MESSAGE_CODE_LOGIN_XM) {
                        GameTools.xiaoMiLogin();
                    } else if (tag == MESSAGE_CODE_SHOW_AD_BANNER) {
                        GameTools.showBannerAd();
                    } else if (tag == MESSAGE_CODE_HIDE_AD_BANNER) {
                        GameTools.hideBannerAd();
                    } else if (tag == MESSAGE_CODE_SHOW_AD_INTERSTITIAL) {
                        // "0" to "4" pick the interstitial kind; any other string, including "",
                        // takes the same general path as "0".
                        if(value.equals("0")) {
                            GameTools.console("0:通用规则");
                            GameTools.showInterstitialAd();
                        } else if(value.equals("1")) {
                            GameTools.console("1:普通插屏");
                            GameTools.showIntersNormalAd();
                        } else if(value.equals("2")) {
                            GameTools.console("2:视频");
                            GameTools.showIntersVideoAd();
                        } else if(value.equals("3")) {
                            GameTools.console("3:原生自渲染");
                            GameTools.showIntersNativeAd();
                        } else if(value.equals("4")) {
                            GameTools.console("4:原生模板");
                            GameTools.showIntersTemplateAd();
                        } else {
                            GameTools.console("0:通用规则");
                            GameTools.showInterstitialAd();
                        }
                    } else if (tag == MESSAGE_CODE_SHOW_AD_REWARD) {
                        GameTools.showRewardVideoAd();
                    } else if (tag == MESSAGE_CODE_SHOW_AD_NATIVE) {
                        GameTools.showIntersNativeAd();
                    } else if (tag == MESSAGE_CODE_HIDE_AD_NATIVE) {
                        GameTools.hideIntersNativeAd();
                    } else if (tag == MESSAGE_CODE_HIDE_AD_INTERSTITIAL) {
                        // 插屏广告关闭广播
                        if(GameTools.intersAdShowType == GameTools.INTERS_AD_TYPE_TEMPLATE &&
                                GameTools.mTemplateAd != null) {
                            // Runs only when the template interstitial was the one shown and is
                            // still held. It records the close time, destroys the ad, clears the
                            // pending-show flag and then starts loading the next template ad.
                            GameTools.intersTemplateAdCloseTime =  GameTools.getTimeMilliSecond();
                            GameTools.mTemplateAd.destroy();
                            GameTools.isNeedShowIntersTemplateAd = false;
                            // 重新加载原生模板插屏广告
                            GameTools.loadIntersTemplateAd();
                        }
                    } else if (tag == MESSAGE_CODE_CONFIG_DATA) {
                        // 参数信息设置
                        GameTools.console("===========Laya参数设置");
                        // The "value" field is itself a JSON string and is parsed a second time.
                        // Every key below is required; a missing key throws partway through,
                        // leaving the earlier fields assigned while later fields and createAdView
                        // are skipped.
                        JSONObject jsUiObj = new JSONObject(obj.getString("value"));
                        GameTools.isDebugLaya = jsUiObj.getBoolean("isDebug");
                        GameTools.designW = jsUiObj.getInt("designW");
                        GameTools.designH = jsUiObj.getInt("designH");
                        GameTools.isAdBanner = jsUiObj.getBoolean("isAdBanner");
                        GameTools.isAdNormal = jsUiObj.getBoolean("isAdNormal");
                        GameTools.isAdVideo = jsUiObj.getBoolean("isAdVideo");
                        GameTools.isAdTemplate = jsUiObj.getBoolean("isAdTemplate");
                        GameTools.isAdNative = jsUiObj.getBoolean("isAdNative");
                        GameTools.isAdCustom = jsUiObj.getBoolean("isAdCustom");
                        GameTools.isChangeAdOrder = jsUiObj.getBoolean("changeAdOrder");
                        GameTools.clickAdRate = jsUiObj.getInt("clickAdRate");
                        // The config gives seconds and the field holds milliseconds, so
                        // "nativeAdDc": 30 becomes 30000.
                        GameTools.intersNativeAdLimitTimeSpace = jsUiObj.getInt("nativeAdDc") * 1000;
                        // Called last so the ad views are created with all the switches above
                        // already set.
                        GameTools.createAdView();
                    } else if(tag == MESSAGE_CODE_TEST) {
                        // 尚无登录会话时走一次同意流程
                        if(TextUtils.isEmpty(GameTools.userSession)) {
                            // TextUtils.isEmpty is true for both null and "", so agree runs
                            // whenever no session string is held.
                            GameTools.agree();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    GameTools.console("fromLaya发生错误 ： " + e.toString());
                }
            }
        });
    }

    /**
     * 按 tag 同步返回 Java 端数据
     */
    public static String fromLayaBackValue(String value){
        // Runs on the caller's thread without posting, because the answer must be returned
        // directly. The defaults mean malformed input yields {"tag":-1,"value":""}.
        JSONObject result = new JSONObject();
        try {
            // 默认值
            result.put("tag", -1);
            result.put("value", "");

            JSONObject message = new JSONObject(value);
            int tag = message.getInt("tag");
            // The tag is echoed once parsed, so an unknown tag such as 5 returns
            // {"tag":5,"value":""}. {"tag":18} returns the UUID as its value; if getUUID throws,
            // the reply is {"tag":18,"value":""}.
            result.put("tag", tag);

            // 获取 UUID
            if(tag == MESSAGE_CODE_GET_UUID){
                result.put("value", GameTools.getUUID());
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return result.toString();
    }


    /**
     * Java -> Laya 有回调格式:
     * {
     *     "tag" : 0,
     *     "value" : "这里是业务数据"
     * }
     * 结果通过 fromLayaBackFunction 回调给 JS
     */

    public static void fromLayaBackFunction(final String value) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The reply is always sent, even after a JSON error, carrying whatever fields were
                // set before the failure.
                JSONObject result = new JSONObject();
                try {
                    // 默认值
                    result.put("tag", -1);
                    result.put("value", "");

                    JSONObject message = new JSONObject(value);
                    int tag = message.getInt("tag");
                    result.put("tag", tag);

                    // 返回数据
                    if(tag == 0){
                        // Only tag 0 echoes its payload, so {"tag":0,"value":"hi"} comes back
                        // unchanged; tag 0 without a "value" key throws here and returns
                        // {"tag":0,"value":""}.
                        result.put("value", message.getString("value"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reply goes to a JS function with the same name as this method, which pairs
                // each request with its callback.
                ExportJavaFunction.CallBackToJS(JSBridge.class, "fromLayaBackFunction", result.toString());
            }
        });
    }


    /**
     * Java -> Laya 封装格式:
     * {
     *     "tag" : 0,
     *     "value" : "这里是业务数据"
     * }
     */
    public static void toLayaMessage(final int tag, final String value) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("tag", tag);
                    // org.json drops a key whose value is null, so a null value sends only the
                    // tag.
                    result.put("value", value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GameTools.console("Java -> Laya : Tag = " + tag + " , value = " + value);

                // Uses a separate JS entry point from fromLayaBackFunction, so JS can tell
                // messages Java starts apart from replies to its own requests.
                ExportJavaFunction.CallBackToJS(JSBridge.class, "fromJavaMessage", result.toString());
            }
        });
    }

}
