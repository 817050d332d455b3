/*
 * Answers APDUs per logical channel, keeping a Session for each one; select replaces that
 * channel's Session and returns the FCI of the lowest occupied slot, or an empty FCI. Select file
 * (A4), get challenge (84), mutual auth (82) and reset (FA) run without authentication, and every
 * other instruction answers 6982 until mutual auth succeeds. Mutual auth uses up the challenge,
 * derives a key from the app hash and both randoms, checks the host's HMAC-SHA1 and binds the hash
 * on register. Issue needs a one-time modulus set by instruction 30 and fills the lowest free
 * slot. Generate then uses that slot's keys, and an exception thrown while handling a command
 * gives 6F00.
 */
package sim;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the OTP applet (AID A0000005820000000000000000000016) that every medium reaches.
 * Five slots, each with org code, serial, issue date, OTP key and an RSA-1024 DS key pair; the bound
 * app hash; per channel the mutual-auth state, the one-time modulus and the selected slot.
 * Its protocol is the one the commands of com.veltavio.secure.command.smartone define (see MutualAuthCommand).
 */
public class OtpApplet implements Applet {
    public static final byte[] AID = SecureElement.BinaryHex.parse("A0000005820000000000000000000016");

    private static final int SLOTS = 5;
    private static final byte VERSION = 0x01;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static class Slot {
        byte[] serial;
        byte[] date;
        byte[] otpKey;
        KeyPair ds;
    }

    private static class Session {
        byte[] cardRandom;
        boolean authenticated;
        byte[] oneTimeModulus;
        int slot = -1;
    }

    private final Slot[] slots = new Slot[SLOTS];
    private final Map<Integer, Session> sessions = new HashMap<>();
    private byte[] appHash;

    @Override
    public byte[] select(int channel) {
        sessions.put(channel, new Session());
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] != null) {
                return ok(fci(i));
            }
        }
        return ok(fci(-1));
    }

    @Override
    public byte[] process(int channel, byte[] apdu) {
        Session s = sessions.computeIfAbsent(channel, c -> new Session());
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        int p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        try {
            switch (apdu[1] & 0xFF) {
                case 0xA4: return selectFile(s, p1, p2, data);
                case 0x84: s.cardRandom = random(16); s.authenticated = false; return ok(s.cardRandom);
                case 0x82: return mutualAuth(s, p1, data);
                case 0xFA: Arrays.fill(slots, null); appHash = null; sessions.clear(); return sw(0x9000);
            }
            if (!s.authenticated) {
                return sw(0x6982);
            }
            switch (apdu[1] & 0xFF) {
                case 0x30: s.oneTimeModulus = data; return sw(0x9000);
                case 0x32: return p1 == 0x01 ? dissue(s, data) : issue(s, data);
                case 0x10: return s.slot < 0 ? sw(0x6985) : ok(unsigned(pub(slots[s.slot]).getModulus()));
                case 0x3A: return generate(s, data);
                default: return sw(0x6D00);
            }
        } catch (Exception e) {
            return sw(0x6F00);
        }
    }

    private byte[] selectFile(Session s, int p1, int p2, byte[] data) {
        if (p1 == 0x05) {
            for (int i = 0; i < SLOTS; i++) {
                if (slots[i] != null && Arrays.equals(Arrays.copyOf(slots[i].serial, 6), data)) {
                    s.slot = i;
                    return ok(fci(i));
                }
            }
            s.slot = -1;
            return sw(0x6A86);
        }
        if (p1 == 0x06 && p2 < SLOTS) {
            s.slot = slots[p2] == null ? -1 : p2;
            return ok(fci(s.slot));
        }
        return sw(0x6A86);
    }

    /** Register (P1 00) binds the app hash it carries when none is bound; TA (P1 01) needs the bound one. */
    private byte[] mutualAuth(Session s, int p1, byte[] data) throws Exception {
        if (s.cardRandom == null) {
            return sw(0x6985);
        }
        byte[] cr = s.cardRandom;
        s.cardRandom = null;
        if (data.length < 1 || data[0] != VERSION) {
            return sw(0x6401);
        }
        byte[] hash = appHash;
        int off = 17;
        if (p1 == 0x00) {
            byte[] sent = Arrays.copyOfRange(data, off, off + 32);
            off += 32;
            if (hash != null && !Arrays.equals(hash, sent)) {
                return sw(0x6402);
            }
            hash = sent;
        } else if (hash == null) {
            return sw(0x6400);
        }
        byte[] hr = Arrays.copyOfRange(data, 1, 17);
        byte[] key = sessionKey(hash, cr, hr);
        if (!MessageDigest.isEqual(hmacSha1(key, cat(hr, cr)), Arrays.copyOfRange(data, off, data.length))) {
            return sw(0x6982);
        }
        appHash = hash;
        s.authenticated = true;
        return ok(hmacSha1(key, cat(cr, hr)));
    }

    private byte[] issue(Session s, byte[] data) throws Exception {
        if (s.oneTimeModulus == null || data.length != 23) {
            return sw(0x6985);
        }
        int free = -1;
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (slots[i] == null) {
                free = i;
            } else if (Arrays.equals(Arrays.copyOf(slots[i].serial, 6), Arrays.copyOf(data, 6))) {
                return sw(0x6A89);
            }
        }
        if (free < 0) {
            return sw(0x6A84);
        }
        Slot slot = new Slot();
        slot.serial = Arrays.copyOf(data, 15);
        slot.date = Arrays.copyOfRange(data, 15, 23);
        slot.otpKey = random(20);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4));
        slot.ds = g.generateKeyPair();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, java.security.KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, s.oneTimeModulus), RSAKeyGenParameterSpec.F4)));
        byte[] eOtpKey = rsa.doFinal(slot.otpKey);
        slots[free] = slot;
        s.slot = free;
        s.oneTimeModulus = null;
        return ok(eOtpKey);
    }

    private byte[] dissue(Session s, byte[] data) {
        if (s.slot < 0 || !Arrays.equals(Arrays.copyOf(slots[s.slot].serial, 6), Arrays.copyOf(data, 6))) {
            return sw(0x6A80);
        }
        slots[s.slot] = null;
        s.slot = -1;
        return sw(0x9000);
    }

    /** OTP: HOTP (RFC 4226, 6 digits, as 3 BCD bytes) of the counter; signature: SHA1withRSA over serial||counter||otp||payload. */
    private byte[] generate(Session s, byte[] data) throws Exception {
        if (s.slot < 0 || data.length < 4) {
            return sw(0x6985);
        }
        Slot slot = slots[s.slot];
        byte[] h = hmacSha1(slot.otpKey, cat(new byte[4], Arrays.copyOf(data, 4)));
        int o = h[19] & 0x0F;
        int code = (((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF)) % 1000000;
        byte[] otp = SecureElement.BinaryHex.parse(String.format("%06d", code));
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(slot.ds.getPrivate());
        sig.update(cat(slot.serial, Arrays.copyOf(data, 4), otp, Arrays.copyOfRange(data, 4, data.length)));
        return ok(cat(otp, sig.sign()));
    }

    /** 6F 35 84 10 AID A5 21 BF 0C 1E, then versions, serial, date, life cycle, DS-key-empty, key status, RFU. */
    private byte[] fci(int i) {
        Slot slot = i < 0 ? null : slots[i];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(new byte[] { 0x6F, 0x35, (byte) 0x84, 0x10 });
        b.writeBytes(AID);
        b.writeBytes(new byte[] { (byte) 0xA5, 0x21, (byte) 0xBF, 0x0C, 0x1E, VERSION, VERSION });
        b.writeBytes(slot == null ? new byte[23] : cat(slot.serial, slot.date));
        b.writeBytes(new byte[] { (byte) (slot == null ? 0 : 1), (byte) (slot == null ? 1 : 0), (byte) (SLOTS << 4 | Math.max(i, 0)), 0, 0 });
        return b.toByteArray();
    }

    private static byte[] sessionKey(byte[] appHash, byte[] cr, byte[] hr) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(cat(cr, hr), "HmacSHA256"));
        byte[] prk = mac.doFinal(appHash);
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        return Arrays.copyOf(mac.doFinal(cat("MA".getBytes(StandardCharsets.US_ASCII), new byte[] { 1 })), 20);
    }

    private static byte[] hmacSha1(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }

    private static java.security.interfaces.RSAPublicKey pub(Slot slot) {
        return (java.security.interfaces.RSAPublicKey) slot.ds.getPublic();
    }

    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b.length > 128 ? Arrays.copyOfRange(b, b.length - 128, b.length) : b;
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.writeBytes(p);
        }
        return b.toByteArray();
    }

    private static byte[] ok(byte[] data) {
        return cat(data, SecureElement.SW_OK);
    }

    private static byte[] sw(int sw) {
        return new byte[] { (byte) (sw >> 8), (byte) sw };
    }
}
