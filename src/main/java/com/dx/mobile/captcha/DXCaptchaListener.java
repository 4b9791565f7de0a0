/*
 * Defines the callback through which a captcha view reports an event together with a map of string
 * arguments. Both nested classes forward to a wrapped listener, and skip the call when it is null.
 * JSBridgeProxyListener also takes JSON payloads shaped as an "event" name plus an "args" object,
 * turns them into an event constant and a string map, and hands them on. Its load and init hooks
 * pass through to DXCaptchaView only when the given view is one.
 */
package com.dx.mobile.captcha;

import android.webkit.WebView;

import com.dx.mobile.captcha.dx.JsCallbackBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface DXCaptchaListener {
    /**
    *  回调方法 返回操作的事件类型
    * @param captchaView DXCaptchaView实例
    * @param event DXCaptchaView事件
    * @param bodyData 对应事件的相关参数
    */
    public void handleEvent(WebView captchaView, DXCaptchaEvent event,
            Map<String, String> bodyData);

    /**
     * Plain pass-through. Wrapping a null listener is allowed, and events are then dropped without
     * error.
     */
    static class DXCaptchaListenerWrapper implements DXCaptchaListener {
        public DXCaptchaListener mLister;

        public DXCaptchaListenerWrapper(DXCaptchaListener lister) {
            mLister = lister;
        }

        @Override
        public void handleEvent(WebView captchaView, DXCaptchaEvent event,
                Map<String, String> bodyData) {
            if (mLister != null) {
                mLister.handleEvent(captchaView, event, bodyData);
            }
        }
    }

    static class JSBridgeProxyListener implements DXCaptchaListener {
        public DXCaptchaListener mListener = null;

        public JSBridgeProxyListener(DXCaptchaListener listener) {
            mListener = listener;
        }

        @Override
        public void handleEvent(WebView captchaView, DXCaptchaEvent event,
                Map<String, String> bodyData) {
            if (mListener != null) {
                mListener.handleEvent(captchaView, event, bodyData);
            }
        }

        /**
        *  将json转Map
        */
        public static Map<String, String> json2Map(JSONObject json) {
            // A null JSON object yields an empty map rather than null, so callers can always read
            // the result.
            Map<String, String> ans = new HashMap<String, String>();
            if (json == null) {
                return ans;
            }
            try {
                Iterator<String> iter = json.keys();
                String key;
                String val;
                while (iter.hasNext()) {
                    key = iter.next();
                    // getString throws JSONException for a missing key, but the keys here come
                    // from the object itself. Only the value conversion can fail, and that aborts
                    // the whole map.
                    val = json.getString(key);
                    if (val != null) {
                        ans.put(key, val);
                    }
                }
            } catch (JSONException e) {
                // The checked JSONException becomes an unchecked RuntimeException, so a single bad
                // value fails the entire event dispatch rather than giving a partial map.
                throw new RuntimeException(
                        "DXCaptcha Exception: js data parsing failed \r\n"
                                + e.getMessage());
            }
            return ans;
        }

        public void handleEvent(WebView view, JSONObject data,
                JsCallbackBridge cb) { // 处理js调用过来
            // A missing "event" gives "", which fromString turns into null. A missing "args" gives
            // a null object and therefore an empty map. Either way the wrapped listener is still
            // called, possibly with a null event.
            String action = data.optString("event");
            Map<String, String> envData = json2Map(data
                    .optJSONObject("args"));
            if (envData != null) {
                DXCaptchaEvent event = DXCaptchaEvent.fromString(action);
                handleEvent(view, event, envData);
            }

        }

        public void onCaptchaJsLoaded(WebView view, JSONObject data,
                JsCallbackBridge cb) {
            // Any other WebView subclass is ignored here and in initDXCaptchaData, so these hooks
            // only have effect for DXCaptchaView.
            if (view instanceof DXCaptchaView) {
                ((DXCaptchaView) view).onCaptchaJsLoaded();
            }
        }

        public void initDXCaptchaData(WebView view, JSONObject data,
                JsCallbackBridge cb) {
            if (view instanceof DXCaptchaView) {
                ((DXCaptchaView) view).initDXCaptchaData();
            }
        }
    }
}
