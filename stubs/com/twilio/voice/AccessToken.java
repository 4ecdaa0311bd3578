// Stand-in for the Twilio Voice Android SDK, used because the real SDK needs a native media engine
// that cannot load on the JVM.
package com.twilio.voice;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the access tokens that the project's backend stand-in hands out.
 *
 * Format: a JWT-like string "header.payload.signature". The payload is base64url JSON (padding
 * optional) with a non-empty "identity", for example {"identity":"whoo_42"}. Header and signature
 * are not checked.
 */
final class AccessToken {
    final String identity;

    private AccessToken(String identity) {
        this.identity = identity;
    }

    /** Returns null when the token cannot be read. */
    static AccessToken parse(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            String identity = new JSONObject(json).optString("identity", "");
            return identity.isEmpty() ? null : new AccessToken(identity);
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
