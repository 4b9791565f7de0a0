/*
 * Dispatches JSON messages from page JavaScript to listener methods found by reflection. A static
 * map, filled once when the class loads, holds under the key "bridge" the proxy listener's public
 * methods taking (WebView, JSONObject, JsCallbackBridge), keyed by method name. evaluateScript
 * parses a message, looks up its "name" and "method", and invokes the match on the view's
 * listener.
 */
package com.dx.mobile.captcha.dx;

import android.webkit.WebView;

import com.dx.mobile.annotation.JXC_CAPTCHA;
import com.dx.mobile.captcha.DXCaptchaListener;
import com.dx.mobile.captcha.DXCaptchaView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeRegistry {

    public static Map<String, HashMap<String, Method>> proxyMethodCache = new HashMap<>();

    static {
        proxyMethodCache.put("bridge", collectMethods(DXCaptchaListener.JSBridgeProxyListener.class));
    }


    @JXC_CAPTCHA
    public static HashMap<String, Method> collectMethods(Class<?> clazz) {
        Class<?>[] bridgeParameters = {WebView.class, JSONObject.class, JsCallbackBridge.class};
        HashMap<String, Method> methods = new HashMap<>();
        for (Method method : clazz.getMethods()) {
            // Only exact parameter types in exactly this order qualify; methods with other
            // parameters are skipped.
            if (Arrays.equals(method.getParameterTypes(), bridgeParameters)) {
                methods.put(method.getName(), method);
            }
        }
        return methods;
    }

    @JXC_CAPTCHA
    public static String evaluateScript(final WebView webView, final String script) {
        JSONObject message;
        try {
            message = new JSONObject(script);
        } catch (JSONException e) {
            return null;
        }
        HashMap<String, Method> methods = proxyMethodCache.get(message.optString("name"));
        Method method = methods == null ? null : methods.get(message.optString("method"));
        // Null, like a parse failure, tells the prompt client to leave the prompt unhandled; the
        // cast below needs a DXCaptchaView.
        if (method == null || !(webView instanceof DXCaptchaView)) {
            return null;
        }
        DXCaptchaListener target = ((DXCaptchaView) webView).getDXCapthchaListener();
        if (target == null) {
            return null;
        }
        // A missing or non-object "data" becomes an empty object, so the listener never receives
        // null.
        JSONObject data = message.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        try {
            method.invoke(target, webView, data,
                    new JsCallbackBridge(webView, message.optString("callbackId")));
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the listener surface unchecked, wrapping the listener's own
            // exception.
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // An empty string, unlike null, marks the message as handled.
        return "";
    }


}
