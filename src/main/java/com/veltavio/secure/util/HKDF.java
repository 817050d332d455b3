/*
 * Derives key material with HMAC-SHA256. extract turns a salt and input keying material into a
 * pseudorandom key, and expand stretches that key and an info string into as many bytes as
 * required. Both build their Mac through createHMac and hash through digestBytes, which resets the
 * Mac after each block so one instance can serve every block.
 */
package com.veltavio.secure.util;

import com.veltavio.secure.channel.io.ATByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An implementation of the HMAC-based Key Derivation Function
 */
public final class HKDF {

	public static final String HMAC_ALGORITHM = "hmacSHA256";

	public static Mac createHMac(byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
		Mac hmac = Mac.getInstance(HMAC_ALGORITHM);
		hmac.init(createKeySpec(key, hmac.getMacLength(), HMAC_ALGORITHM));
		return hmac;
	}

	public static Key createKeySpec(byte[] key, int macLength, String algorithm) {
		// SecretKeySpec rejects an empty key, so a null or empty key is replaced by macLength zero
		// bytes, 32 for HMAC-SHA256.
		if (key == null || key.length == 0) {
			key = new byte[macLength];
		}
		return new SecretKeySpec(key, algorithm);
	}

	public static byte[] digestBytes(byte[] bytes, Mac hmac) {
		try {
			hmac.update(bytes);
			byte[] result = hmac.doFinal();
			return result;
		} finally {
			// Resetting in finally clears the Mac state even if doFinal fails, while keeping the
			// same key for the next call.
			hmac.reset();
		}
	}

	public static byte[] extract(byte[] salt, byte[] ikm) throws InvalidKeyException, NoSuchAlgorithmException {
		return digestBytes(ikm, createHMac(salt));
	}

	public static byte[] expand(byte[] prk, byte[] info, int bytesRequired) throws InvalidKeyException, NoSuchAlgorithmException {
		Mac hmac = createHMac(prk);

		ByteArrayOutputStream output = new ATByteArrayOutputStream();
		byte[] counter = new byte[0];

		int hmacLength = hmac.getMacLength();

		// Rounds up to whole HMAC blocks: 42 bytes with 32-byte blocks needs (42 + 31) / 32 = 2
		// iterations.
		int iterations = (bytesRequired + hmacLength - 1) / hmacLength;

		for (int i = 0; i < iterations; i++) {
			// Each block hashes the previous block, then info, then the counter byte; the first
			// block has no previous bytes.
			byte[] t = new byte[counter.length + info.length + 1];
			System.arraycopy(counter, 0, t, 0, counter.length);
			System.arraycopy(info, 0, t, counter.length, info.length);
			// Append the 1-based iteration counter after the info bytes
			t[t.length - 1] = (byte) (i + 1);

			counter = digestBytes(t, hmac);
			try {
				output.write(counter);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		byte[] result = new byte[bytesRequired];
		// Only the first bytesRequired bytes are kept, 42 of the 64 in the example above; a
		// bytesRequired of 0 runs no iterations and returns an empty array.
		System.arraycopy(output.toByteArray(), 0, result, 0, bytesRequired);
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
}
