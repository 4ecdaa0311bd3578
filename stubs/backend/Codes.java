// Stands in for the project's backend API, which is not in this repository.
// The code formats it hands out (pairing codes, visitor passes, encoded location ids, access tokens).
package backend;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/** Encoders and decoders. Every code carries an HMAC keyed with the server secret. */
final class Codes {
    private Codes() {
    }

    /** The secret behind every checksum and signature: system property backend.secret. */
    static byte[] secret() {
        return System.getProperty("backend.secret", "whoo-backend-stand-in-secret").getBytes(StandardCharsets.UTF_8);
    }

    static byte[] hmac(String purpose, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret(), "HmacSHA256"));
            mac.update(purpose.getBytes(StandardCharsets.UTF_8));
            for (byte[] part : parts) {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static byte[] unb64(String text) {
        return Base64.getUrlDecoder().decode(text);
    }

    // ---- Pairing codes -------------------------------------------------------------------------
    // 34 base62 characters holding 25 bytes: a 7-byte MAC, then 18 data bytes (version 1,
    // clientLocationId int32, customerId int64, expiry epoch seconds uint40) XORed with a keystream
    // derived from the MAC. A code whose MAC does not match is unknown.

    static final int PAIRING_LENGTH = 34;
    private static final String BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int MAC_LEN = 7;
    private static final int DATA_LEN = 18;

    record Pairing(int clientLocationId, long customerId, Instant expires) {
    }

    static String pairingCode(int clientLocationId, long customerId, Instant expires) {
        long seconds = Math.max(0, Math.min(expires.getEpochSecond(), (1L << 40) - 1));
        ByteBuffer data = ByteBuffer.allocate(DATA_LEN);
        data.put((byte) 1).putInt(clientLocationId).putLong(customerId);
        for (int shift = 32; shift >= 0; shift -= 8) {
            data.put((byte) (seconds >>> shift));
        }
        byte[] plain = data.array();
        byte[] mac = Arrays.copyOf(hmac("pair", plain), MAC_LEN);
        byte[] keystream = hmac("pair-ks", mac);
        byte[] body = new byte[MAC_LEN + DATA_LEN];
        System.arraycopy(mac, 0, body, 0, MAC_LEN);
        for (int i = 0; i < DATA_LEN; i++) {
            body[MAC_LEN + i] = (byte) (plain[i] ^ keystream[i]);
        }
        StringBuilder text = new StringBuilder();
        BigInteger value = new BigInteger(1, body);
        BigInteger base = BigInteger.valueOf(62);
        while (value.signum() > 0) {
            BigInteger[] qr = value.divideAndRemainder(base);
            text.append(BASE62.charAt(qr[1].intValue()));
            value = qr[0];
        }
        while (text.length() < PAIRING_LENGTH) {
            text.append('0');
        }
        return text.reverse().toString();
    }

    /** Null when the code is malformed or its checksum does not match. */
    static Pairing decodePairing(String code) {
        if (code == null || !code.matches("[A-Za-z0-9]{" + PAIRING_LENGTH + "}")) {
            return null;
        }
        BigInteger value = BigInteger.ZERO;
        for (char c : code.toCharArray()) {
            value = value.multiply(BigInteger.valueOf(62)).add(BigInteger.valueOf(BASE62.indexOf(c)));
        }
        if (value.bitLength() > 8 * (MAC_LEN + DATA_LEN)) {
            return null;
        }
        byte[] raw = value.toByteArray();
        byte[] body = new byte[MAC_LEN + DATA_LEN];
        int copy = Math.min(raw.length, body.length);
        System.arraycopy(raw, raw.length - copy, body, body.length - copy, copy);
        byte[] mac = Arrays.copyOf(body, MAC_LEN);
        byte[] keystream = hmac("pair-ks", mac);
        byte[] plain = new byte[DATA_LEN];
        for (int i = 0; i < DATA_LEN; i++) {
            plain[i] = (byte) (body[MAC_LEN + i] ^ keystream[i]);
        }
        if (!MessageDigest.isEqual(mac, Arrays.copyOf(hmac("pair", plain), MAC_LEN)) || plain[0] != 1) {
            return null;
        }
        ByteBuffer data = ByteBuffer.wrap(plain, 1, DATA_LEN - 1);
        int clientLocationId = data.getInt();
        long customerId = data.getLong();
        long seconds = 0;
        for (int i = 0; i < 5; i++) {
            seconds = (seconds << 8) | (data.get() & 0xff);
        }
        return new Pairing(clientLocationId, customerId, Instant.ofEpochSecond(seconds));
    }

    // ---- Encoded client location ids -----------------------------------------------------------
    // "v2x" + decimal digits: an affine scramble of the id modulo 10^8, times ten, plus a Luhn
    // check digit of the scrambled value. parityCheck is 0 when the check digit matches.

    private static final long MOD = 100_000_000L;
    private static final long MUL = 48_271L;
    private static final long ADD = 31_415_926L;
    private static final long MUL_INVERSE = BigInteger.valueOf(MUL).modInverse(BigInteger.valueOf(MOD)).longValue();

    static boolean encodableClientLocationId(long id) {
        return id >= 0 && id < MOD;
    }

    static String encodeClientLocationId(int id) {
        if (!encodableClientLocationId(id)) {
            throw new IllegalArgumentException("clientLocationId out of range: " + id);
        }
        long scrambled = (id * MUL + ADD) % MOD;
        return "v2x" + (scrambled * 10 + luhn(scrambled));
    }

    /** {clientLocationId, parityCheck}, or null when the text is not "v2x" followed by 1 to 9 digits. */
    static int[] decodeClientLocationId(String encoded) {
        if (encoded == null || !encoded.matches("v2x[0-9]{1,9}")) {
            return null;
        }
        long number = Long.parseLong(encoded.substring(3));
        long scrambled = number / 10;
        int parity = (int) ((luhn(scrambled) - number % 10 + 10) % 10);
        long id = ((scrambled - ADD) % MOD + MOD) % MOD * MUL_INVERSE % MOD;
        return new int[] {(int) id, parity};
    }

    private static long luhn(long value) {
        String digits = String.format("%08d", value);
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 0) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return (10 - sum % 10) % 10;
    }

    // ---- Access tokens -------------------------------------------------------------------------

    /** "header.payload.signature", base64url without padding, signed with HMAC-SHA256. */
    static String token(JSONObject payload) {
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64(payload.toString().getBytes(StandardCharsets.UTF_8));
        String signed = header + "." + body;
        return signed + "." + b64(hmac("", signed.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- Visitor passes ------------------------------------------------------------------------
    // base64url(JSON fields) + "." + base64url(first 9 bytes of an HMAC of that JSON).

    static String passCode(JSONObject fields) {
        byte[] json = fields.toString().getBytes(StandardCharsets.UTF_8);
        return b64(json) + "." + b64(Arrays.copyOf(hmac("pass", json), 9));
    }

    /** Null when the code is malformed or its checksum does not match. */
    static JSONObject decodePass(String code) {
        try {
            String[] parts = code.trim().split("\\.", -1);
            if (parts.length != 2) {
                return null;
            }
            byte[] json = unb64(parts[0]);
            if (!MessageDigest.isEqual(unb64(parts[1]), Arrays.copyOf(hmac("pass", json), 9))) {
                return null;
            }
            return new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
