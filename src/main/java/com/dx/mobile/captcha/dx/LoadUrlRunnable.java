/*
 * Loads a prepared javascript: URL into the bridge's WebView once posted to the main thread; a
 * discarded view gets no call.
 */
package com.dx.mobile.captcha.dx;

import android.webkit.WebView;

public class LoadUrlRunnable implements Runnable {
    public final String url;
    public final JsCallbackBridge bridge;

    public LoadUrlRunnable(JsCallbackBridge bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public void run() {
        WebView webView = bridge.webViewRef.get();
        // The WebView may already have been collected.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
