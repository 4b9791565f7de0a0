package com.dx.mobile.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dx.mobile.captcha.dx.PromptChromeClient;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DXCaptchaViewTest {

    private DXCaptchaView newView() {
        return new DXCaptchaView(RuntimeEnvironment.getApplication());
    }

    private static void runLoopers(DXCaptchaView view) {
        shadowOf(view.mCoreThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastUrl(DXCaptchaView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void loadsThePageAndSendsTheTokenOnceTheScriptHasLoaded() {
        DXCaptchaView view = newView();
        view.init("appId");
        view.initConfig(new HashMap<String, Object>());
        view.initTokenConfig(new HashMap<String, String>());
        view.startToLoad((v, event, data) -> { });

        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(view).getWebChromeClient() instanceof PromptChromeClient);
        assertTrue(view.mCoreThread.isAlive());
        assertEquals("https://captcha.example.com/dx-captcha/index.html", lastUrl(view));

        // The token comes first and waits for the script.
        runLoopers(view);
        assertNotNull(view.mToken);
        assertEquals("https://captcha.example.com/dx-captcha/index.html", lastUrl(view));

        view.onCaptchaJsLoaded();
        runLoopers(view);
        assertEquals("javascript:JSBridge.setToken('" + view.mToken + "');", lastUrl(view));
    }

    @Test
    public void sendsTheTokenWhenItComesAfterTheScriptAndNoneWithoutAnAppId() {
        DXCaptchaView view = newView();
        view.mApiServer = "http://localhost:8080";
        view.init("appId");
        view.startToLoad(null);
        assertEquals("http://localhost:8080/dx-captcha/index.html", lastUrl(view));
        view.onCaptchaJsLoaded();
        runLoopers(view);
        assertEquals("javascript:JSBridge.setToken('" + view.mToken + "');", lastUrl(view));

        DXCaptchaView noAppId = newView();
        noAppId.startToLoad(null);
        noAppId.onCaptchaJsLoaded();
        runLoopers(noAppId);
        assertNull(noAppId.mToken);
        assertEquals("https://captcha.example.com/dx-captcha/index.html", lastUrl(noAppId));
    }
}
