/*
 * Checks that PromptChromeClient sends a JSON prompt named "bridge" to the view method given in
 * its "method" field. Each call it handles confirms the prompt result and returns true. Text that
 * is not JSON, an unknown method or another name returns false, with no confirmation and no event.
 * It also checks that JsCallbackBridge.notifyFinish loads an onFinish call, carrying the callback
 * id, on the main looper.
 */
package com.dx.mobile.captcha.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import com.dx.mobile.captcha.DXCaptchaEvent;
import com.dx.mobile.captcha.DXCaptchaView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromptChromeClientTest {

    @Test
    public void promptsReachTheMatchingBridgeMethod() {
        DXCaptchaView view = new DXCaptchaView(RuntimeEnvironment.getApplication());
        List<Object> events = new ArrayList<>();
        view.startToLoad((v, event, data) -> {
            events.add(event);
            events.add(data);
        });
        WebChromeClient client = shadowOf(view).getWebChromeClient();
        List<Boolean> confirmed = new ArrayList<>();
        // Each confirmation adds the result's value, so the list counts the prompts that were
        // handled.
        JsPromptResult result = new JsPromptResult(r -> confirmed.add(r.getResult()));

        // The prompt's data goes to handleEvent, where "success" maps to DXCAPTCHA_SUCCESS and its
        // args become a string map.
        assertTrue(client.onJsPrompt(view, "", "{\"name\":\"bridge\",\"method\":\"handleEvent\",\"callbackId\":\"7\","
                + "\"data\":{\"event\":\"success\",\"args\":{\"token\":\"t\"}}}", "", result));
        assertEquals(List.of(DXCaptchaEvent.DXCAPTCHA_SUCCESS, Collections.singletonMap("token", "t")), events);
        // The flag stays false until the onCaptchaJsLoaded prompt arrives, which needs no data or
        // callback id.
        assertFalse(view.mIsJsLoaded);
        assertTrue(client.onJsPrompt(view, "", "{\"name\":\"bridge\",\"method\":\"onCaptchaJsLoaded\"}", "", result));
        assertTrue(view.mIsJsLoaded);
        // Two true values mean that both handled prompts confirmed the result.
        assertEquals(List.of(true, true), confirmed);

        assertFalse(client.onJsPrompt(view, "", "hello", "", result));
        // An unknown method is refused even when data is present.
        assertFalse(client.onJsPrompt(view, "", "{\"name\":\"bridge\",\"method\":\"noSuchMethod\","
                + "\"data\":{\"event\":\"fail\"}}", "", result));
        assertFalse(client.onJsPrompt(view, "", "{\"name\":\"other\",\"method\":\"handleEvent\"}", "", result));
        // The unchanged counts show that the three refused prompts raised no event and confirmed
        // nothing.
        assertEquals(2, events.size());
        assertEquals(2, confirmed.size());
    }

    @Test
    public void notifyFinishLoadsTheCallbackOnTheMainThread() throws Exception {
        DXCaptchaView view = new DXCaptchaView(RuntimeEnvironment.getApplication());
        // The callback id "7" and the compact JSON both appear in the loaded script.
        new JsCallbackBridge(view, "7").notifyFinish(new JSONObject("{\"ok\":true}"));
        // The load is posted to the main looper, so the looper must run before the URL can be
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:JSBridge.onFinish('7', {\"ok\":true});", shadowOf(view).getLastLoadedUrl());
    }
}
