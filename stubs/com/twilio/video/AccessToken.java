// Stand-in for the Twilio Video Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.video;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the access tokens that the project's backend stand-in hands out (Video and Voice).
 *
 * Format: a JWT-like string "header.payload.signature". The payload is base64url JSON (padding
 * optional) with a non-empty "identity" and an optional "room", for example
 * {"identity":"phone_42","room":"room_42"}. Header and signature are not checked.
 */
public final class AccessToken {
    public final String identity;
    /** Null when the token names no room. */
    public final String room;

    private AccessToken(String identity, String room) {
        this.identity = identity;
        this.room = room;
    }

    /** Returns null when the token cannot be read. */
    public static AccessToken parse(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JSONObject payload = new JSONObject(json);
            String identity = payload.optString("identity", "");
            if (identity.isEmpty()) {
                return null;
            }
            String room = payload.optString("room", "");
            return new AccessToken(identity, room.isEmpty() ? null : room);
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
