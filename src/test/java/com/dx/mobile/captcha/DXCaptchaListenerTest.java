/*
 * Checks that the bridge proxy turns a script event into one call on the app listener. It passes
 * the view through, maps the event name to a DXCaptchaEvent constant and turns the args object
 * into a map of strings. An unknown name gives a null event, missing args give an empty map, and a
 * null listener is accepted without error.
 */
package com.dx.mobile.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DXCaptchaListenerTest {

    @Test
    public void scriptEventReachesTheAppListener() throws Exception {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        List<Object[]> got = new ArrayList<>();
        // The listener keeps each call's view, event and data so that their order and values can
        // be checked below.
        DXCaptchaListener.JSBridgeProxyListener proxy = new DXCaptchaListener.JSBridgeProxyListener(
                (v, event, data) -> got.add(new Object[] {v, event, data}));

        // The count is a JSON number here but is expected back as the string "2".
        proxy.handleEvent(view,
                new JSONObject("{\"event\":\"verifySuccess\",\"args\":{\"token\":\"t1\",\"count\":2}}"), null);
        // An unknown event still reaches the listener, with a null event.
        proxy.handleEvent(view, new JSONObject("{\"event\":\"noSuchEvent\",\"args\":{}}"), null);
        // With no args key, the listener gets an empty map rather than null.
        proxy.handleEvent(view, new JSONObject("{\"event\":\"loadFail\"}"), null);

        Map<String, String> expected = new HashMap<>();
        expected.put("token", "t1");
        expected.put("count", "2");
        // Three calls show that none of the three events was dropped.
        assertEquals(3, got.size());
        assertEquals(view, got.get(0)[0]);
        assertEquals(DXCaptchaEvent.DXCAPTCHA_VERIFYSUCCESS, got.get(0)[1]);
        assertEquals(expected, got.get(0)[2]);
        assertNull(got.get(1)[1]);
        assertEquals(DXCaptchaEvent.DXCAPTCHA_LOADFAIL, got.get(2)[1]);
        assertEquals(new HashMap<String, String>(), got.get(2)[2]);

        // With no app listener the event is dropped.
        new DXCaptchaListener.JSBridgeProxyListener(null).handleEvent(view,
                new JSONObject("{\"event\":\"verifySuccess\"}"), null);
    }
}
