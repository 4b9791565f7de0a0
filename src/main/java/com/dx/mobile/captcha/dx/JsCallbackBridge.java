/*
 * Lets a listener answer the page. It keeps a callback id and a weak reference to the WebView, and
 * notifyFinish posts a JSBridge.onFinish call to the main thread.
 */
package com.dx.mobile.captcha.dx;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.dx.mobile.annotation.JXC_CAPTCHA;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class JsCallbackBridge {
    public static final String onFinishScriptFormat = "javascript:JSBridge.onFinish('%s', %s);";

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public String callbackId;
    public WeakReference<WebView> webViewRef;

    public JsCallbackBridge(WebView webView, String callbackId) {
        webViewRef = new WeakReference<>(webView);
        this.callbackId = callbackId;
    }

    public static WeakReference<WebView> getWebViewRef(JsCallbackBridge bridge) {
        return bridge.webViewRef;
    }

    @JXC_CAPTCHA
    public void notifyFinish(final JSONObject data) {
        // data is inserted via toString, so id "7" with {"ok":1} gives
        // javascript:JSBridge.onFinish('7', {"ok":1});
        mainHandler.post(new LoadUrlRunnable(this, String.format(onFinishScriptFormat, callbackId, data)));
    }


}
