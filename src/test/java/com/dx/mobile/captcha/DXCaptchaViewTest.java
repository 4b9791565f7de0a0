/*
 * Drives DXCaptchaView under Robolectric and runs the core thread's looper and the main looper by
 * hand, so queued work runs only at chosen points. The tests check four things. The token is sent
 * only once both it and the page script exist, in either order. The page's request for captcha
 * data gets an answer. A config that cannot become JSON fails the load. Measuring and destroy
 * behave as expected.
 */
package com.dx.mobile.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View.MeasureSpec;
import android.webkit.JsPromptResult;

import com.dx.mobile.captcha.dx.PromptChromeClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DXCaptchaViewTest {

    private DXCaptchaView newView() {
        return new DXCaptchaView(RuntimeEnvironment.getApplication());
    }

    /**
     * The core looper runs first, so work it passes to the main looper runs in the same call.
     */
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
        // With no mApiServer set, the page loads from the default host.
        assertEquals("https://captcha.example.com/dx-captcha/index.html", lastUrl(view));

        // The token comes first and waits for the script.
        runLoopers(view);
        // The token now exists, but the unchanged URL shows it is held until the script reports
        // itself loaded.
        assertNotNull(view.mToken);
        assertEquals("https://captcha.example.com/dx-captcha/index.html", lastUrl(view));

        // A direct call here does the work of the page's onCaptchaJsLoaded prompt.
        view.onCaptchaJsLoaded();
        runLoopers(view);
        assertEquals("javascript:JSBridge.setToken('" + view.mToken + "');", lastUrl(view));
    }

    @Test
    public void sendsTheTokenWhenItComesAfterTheScriptAndNoneWithoutAnAppId() {
        DXCaptchaView view = newView();
        // A custom server replaces only the host, and the /dx-captcha/index.html path is kept.
        view.mApiServer = "http://localhost:8080";
        view.init("appId");
        // A null listener is accepted.
        view.startToLoad(null);
        assertEquals("http://localhost:8080/dx-captcha/index.html", lastUrl(view));
        view.onCaptchaJsLoaded();
        runLoopers(view);
        assertEquals("javascript:JSBridge.setToken('" + view.mToken + "');", lastUrl(view));

        // Without init there is no app id, so the stubbed DXRisk.getToken returns null and no
        // setToken script is loaded.
        DXCaptchaView noAppId = newView();
        noAppId.startToLoad(null);
        noAppId.onCaptchaJsLoaded();
        runLoopers(noAppId);
        assertNull(noAppId.mToken);
        assertEquals("https://captcha.example.com/dx-captcha/index.html", lastUrl(noAppId));
    }

    @Test
    public void sendsTheCaptchaDataThatThePageAsksFor() throws Exception {
        DXCaptchaView view = newView();
        view.init("appId");
        HashMap<String, Object> config = new HashMap<>();
        config.put("style", "popup");
        // A nested map in the config is expected to come out as a nested JSON object.
        config.put("extra", new HashMap<>(Map.of("a", 1)));
        view.initConfig(config);
        view.startToLoad(null);
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "",
                "{\"name\":\"bridge\",\"method\":\"initDXCaptchaData\",\"callbackId\":\"1\"}", "",
                new JsPromptResult(r -> { })));
        runLoopers(view);

        String url = lastUrl(view);
        String prefix = "javascript:JSBridge.initDXCaptchaData(";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(");"));
        // This strips the prefix and the trailing ");" so that only the JSON argument is parsed.
        JSONObject data = new JSONObject(url.substring(prefix.length(), url.length() - 2));
        assertEquals("appId", data.getString("appId"));
        // The config gave neither language nor width, so "cn" and 300 are the defaults the view
        // fills in.
        assertEquals("cn", data.getString("language"));
        assertEquals("popup", data.getString("style"));
        assertEquals(300, data.getInt("width"));
        assertEquals(1, data.getJSONObject("extra").getInt("a"));
    }

    @Test
    public void aRefusedConfigFailsTheLoad() {
        DXCaptchaView view = newView();
        HashMap<String, Object> config = new HashMap<>();
        // org.json rejects NaN, so building the captcha data fails.
        config.put("scale", Double.NaN);
        view.initConfig(config);
        List<Object> events = new ArrayList<>();
        view.startToLoad((v, event, data) -> {
            events.add(event);
            events.add(data);
        });
        // A direct call here stands in for the page's initDXCaptchaData prompt.
        view.initDXCaptchaData();
        runLoopers(view);

        // The failure reaches the listener as LOADFAIL with an empty map, and the page is left as
        // first loaded.
        assertEquals(List.of(DXCaptchaEvent.DXCAPTCHA_LOADFAIL, new HashMap<String, String>()), events);
        assertEquals("https://captcha.example.com/dx-captcha/index.html", lastUrl(view));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void measuresTwoThirdsAsTallAsWide() {
        DXCaptchaView view = newView();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // With an EXACTLY width of 600, the height is 600 * 2 / 3 = 400, and the AT_MOST 100 limit
        // on height is not applied.
        view.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertEquals(List.of(600, 400), List.of(view.getMeasuredWidth(), view.getMeasuredHeight()));
        // The view records the last width and height modes it was given.
        assertEquals(MeasureSpec.EXACTLY, view.mLastWidthMode);
        assertEquals(MeasureSpec.AT_MOST, view.mLastHeightMode);

        // 300 dp at hdpi is 450 px.
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), unspecified);
        assertEquals(List.of(450, 300), List.of(view.getMeasuredWidth(), view.getMeasuredHeight()));
        // An AT_MOST limit of 200 is below the 450 px default, so the width is 200 and the height
        // 200 * 2 / 3 = 133.3, cut to 133.
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST), unspecified);
        assertEquals(List.of(200, 133), List.of(view.getMeasuredWidth(), view.getMeasuredHeight()));
        // With both specs UNSPECIFIED, the 300 dp default applies again, giving 450 by 300.
        view.measure(unspecified, unspecified);
        assertEquals(List.of(450, 300), List.of(view.getMeasuredWidth(), view.getMeasuredHeight()));
        assertEquals(MeasureSpec.UNSPECIFIED, view.mLastWidthMode);
    }

    @Test
    public void destroyDropsPendingWorkAndStopsTheCoreThread() throws Exception {
        DXCaptchaView view = newView();
        List<Object> events = new ArrayList<>();
        // Pausing the core looper keeps the token work and the failing config work queued, so the
        // test can check that destroy drops them.
        shadowOf(view.mCoreThread.getLooper()).pause();
        view.init("appId");
        view.initConfig(new HashMap<>(Map.of("scale", Double.NaN)));
        view.startToLoad((v, event, data) -> events.add(event));
        view.onCaptchaJsLoaded();
        view.initDXCaptchaData();

        view.destroy();
        // Destroy does not destroy the WebView at once; that step is posted to the main looper.
        assertFalse(shadowOf(view).wasDestroyCalled());
        // Advancing the main looper 100 ms lets the deferred destroy run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Waiting on the thread confirms that destroy ends the core thread and does not just pause
        // it.
        view.mCoreThread.join(1000);

        assertFalse(view.mCoreThread.isAlive());
        assertTrue(shadowOf(view).wasDestroyCalled());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither a setToken script nor a LOADFAIL event came from the queued work.
        assertEquals("https://captcha.example.com/dx-captcha/index.html", lastUrl(view));
        assertTrue(events.isEmpty());

        view.destroy();
        // A second destroy posts nothing to the main looper.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
