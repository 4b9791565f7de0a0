/*
 * Stand-in for the DXRisk SDK, which makes the device token and is not part of this project: it
 * makes a fresh token from the app id and a random part, with no device data behind it.
 */
package com.dx.mobile.risk;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;

public class DXRisk {

    /** Returns null without an app id; the config is accepted and not read here. */
    public static String getToken(String appId, HashMap<String, String> config) {
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        String raw = appId + ":" + UUID.randomUUID();
        return Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
    }
}
