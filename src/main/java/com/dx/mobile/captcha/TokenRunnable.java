/*
 * Runs on the view's background thread to fetch a risk token for the app id and token config. It
 * stores the token on the view and sends it to the page only if the captcha script has already
 * loaded.
 */
package com.dx.mobile.captcha;

import com.dx.mobile.risk.DXRisk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TokenRunnable implements Runnable {
    public final DXCaptchaView captchaView;

    public TokenRunnable(DXCaptchaView captchaView) {
        this.captchaView = captchaView;
    }

    @Override
    public void run() {
        // This overwrites any delay value the caller put into the token config.
        captchaView.mTokenConfig.put("KEY_DELAY_MS_TIME", "2000");
        String token = DXRisk.getToken(captchaView.mAppId, captchaView.mTokenConfig);
        // With a null token, mToken stays unset and the page never receives setToken.
        if (token == null) {
            return;
        }
        // Only tokens longer than 40 characters are URL-encoded: a 41-character token is encoded,
        // a 40-character one is sent as is.
        if (token.length() > 40) {
            try {
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        captchaView.mToken = token;
        if (captchaView.mIsJsLoaded) {
            captchaView.mUIHandler.obtainMessage(3, captchaView.mToken).sendToTarget();
        }
    }
}
