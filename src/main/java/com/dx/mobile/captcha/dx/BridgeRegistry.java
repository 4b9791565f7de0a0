package com.dx.mobile.captcha.dx;

import android.webkit.WebView;

import com.dx.mobile.annotation.JXC_CAPTCHA;
import com.dx.mobile.captcha.DXCaptchaListener;
import com.security.inner.nativecore.NativeBridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BridgeRegistry {

    public static Map<String, HashMap<String, Method>> proxyMethodCache = new HashMap<>();

    static {
        // Filled once when the class is first loaded; later lookups under "bridge" reuse this
        // result.
        proxyMethodCache.put("bridge", collectMethods(DXCaptchaListener.JSBridgeProxyListener.class));
    }


    @JXC_CAPTCHA
    public static HashMap<String, Method> collectMethods(Class clazz) {
        // A result that is not a HashMap fails here with ClassCastException.
        return (HashMap) NativeBridge.l(19, clazz);
    }

    @JXC_CAPTCHA
    public static String evaluateScript(final WebView webView, final String script) {
        return (String) NativeBridge.l(18, webView, script);
    }


}
