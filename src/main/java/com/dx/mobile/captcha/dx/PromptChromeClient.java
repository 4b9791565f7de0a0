/*
 * Uses the JavaScript prompt() hook as the page-to-native channel: each prompt message goes to
 * BridgeRegistry, and only handled messages are confirmed.
 */
package com.dx.mobile.captcha.dx;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dx.mobile.annotation.JXC_CAPTCHA;

public class PromptChromeClient extends WebChromeClient {

    @Override
    @JXC_CAPTCHA
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {

        String value = BridgeRegistry.evaluateScript(view, message);
        // Returning false for unrecognized messages lets WebView show its default prompt.
        boolean ret = value != null;
        if (ret) {
            result.confirm(value);
        }
        return ret;
    }
}
