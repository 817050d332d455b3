package com.veltavio.secure.util;

public class SHA2 {
  public static final int DIGEST_LEN = 32;
	public static final int k[] = {
    0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5,
    0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5,
    0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3,
    0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174,
    0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC,
    0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
    0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7,
    0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967,
    0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13,
    0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
    0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3,
    0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
    0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5,
    0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
    0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208,
    0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
	};

	public int [] hash = new int[8];

	public long count = 0;

	public byte [] block = new byte[64];

	public int bi = 0;

	/** Calculates the SHA-256 hash of the given byte array and returns
	    the result as a 32-byte byte array. */

	public byte[] digest(byte[] data) {
		return digest(data, 0, data.length);
	}

	/** Calculates the SHA-256 hash of the given byte array and returns
	    the string representation of the resulting hash. */
	public String digestToString(byte[] data) {
		return digestToString(data, 0, data.length);
	}


	/** Returns a 32-byte byte array containing the SHA-256
	    hash value of the given message.
	    @param msg A byte array representing the message to be digested.
	    @param start An index in the message where processing should start.
	    @param length The length in bytes of the message. */
	public byte[] digest(byte[] msg, int start, int length) {
		byte[] res = new byte[DIGEST_LEN];
		init();
		update(msg, start, length);
		doFinal(res);
		return res;
	}

/** Returns a String representation of the SHA-256 hash value of
	    the given message.
	    @param msg A byte array representing the message
		to be digested.
	    @param start An index in the message where processing should start.
	    @param length The length in bytes of the message.
	*/

	public String digestToString(byte[] msg, int start, int length) {
		byte[] hash = new byte[DIGEST_LEN];
		init();
		update(msg, start, length);
		doFinal(hash);
		// Convert to a hex string.
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<hash.length;i++) {

			char msn = (char)((hash[i] >>> 4) & 0x0F); // Most significant nibble.
			char lsn = (char)(hash[i] & 0x0F);         // Least significant nibble.
			if (msn <= 9)
				msn += 48;

			else msn += 'a' - 10;
			if (lsn <= 9)
				lsn += 48;
			else lsn += 'a' - 10;
			sb.append(msn);
			sb.append(lsn);
		}
		return sb.toString();
	}

	/** Calculates the SHA-256 hash of the given byte array,
	    placing the result in the given 32-byte byte array.*/

	public void digest(byte[] data, byte[] res) {
		digest(data, 0, data.length, res);
	}

	/** Calculates the SHA-256 hash of the given byte array,
	    placing the result in the given 32-byte byte array.*/
	public void digest(byte[] data, int startIndex, int len, byte[] res) {
		init();
		update(data, startIndex, len);
		doFinal(res);
	}

	public void update(byte[] buf) {
		update(buf, 0, buf.length);
	}

	public void update(byte[] buf, int startIndex, int len) {
		for (int i = 0; i < len; i++) {
			update(buf[startIndex + i]);
		}
	}

	public byte[] doFinal() {
		byte[] res = new byte[DIGEST_LEN];
		doFinal(res);
		return res;
	}

	public static final int ch(int x, int y, int z) {
		return (x&y) ^ (~x&z);
	}

	public static final int maj(int x, int y, int z) {
		return (x&y) ^ (x&z) ^ (y&z);
	}

	public static final int rotateRight(int a, int b) {
		return a >>> b | a << -b;
	}

	public static final int sumh0(int x) {
		return rotateRight(x, 2) ^ rotateRight(x, 13) ^ rotateRight(x, 22);
	}

	public static final int shift(int a, int b) {
		return a >>> b;
	}

	public static final int sumh1(int x) {
		return rotateRight(x, 6) ^ rotateRight(x, 11) ^ rotateRight(x, 25);
	}

	public static final int suml0(int x) {
		return rotateRight(x, 7) ^ rotateRight(x, 18) ^ shift(x, 3);
	}

	public static final int suml1(int x) {
		return rotateRight(x, 17) ^ rotateRight(x, 19) ^ shift(x, 10);
	}

	public static final int bytesToInt(byte[] bytes, int start) {

		return (((int)bytes[start  ] & 0xFF) << 24) |
		        (((int)bytes[start+1] & 0xFF) << 16) |
			(((int)bytes[start+2] & 0xFF) << 8) |
			(((int)bytes[start+3] & 0xFF)     );
	}

	public static final void intToBytes(int n, byte[] res, int start) {
		res[start+3] = (byte)((n >> 0) & 0xFF);
		res[start+2] = (byte)((n >> 8) & 0xFF);
		res[start+1] = (byte)((n >> 16) & 0xFF);
		res[start+0] = (byte)((n >> 24) & 0xFF);
	}

	public static final void main(String[] args) {
		SHA2 sha = new SHA2();
		String test = "00000000000000023459f29834876dcfb05cb167a5c24953eba58c4ac89b1adf57f28f2f9d09af107ee8f0";
		byte[] data2 = test.getBytes();
		String x = sha.digestToString(data2, 0, data2.length);
		System.out.println(x);
	}

	public void init() {
		bi = 0;
		count = 0;

		hash[0] = 0x6A09E667;
		hash[1] = 0xBB67AE85;
		hash[2] = 0x3C6EF372;
		hash[3] = 0xA54FF53A;
		hash[4] = 0x510E527F;
		hash[5] = 0x9B05688C;
		hash[6] = 0x1F83D9AB;
		hash[7] = 0x5BE0CD19;

		for (int i = 0; i < block.length; i++) {
			block[i] = 0;
		}
	}

	public void transform() {
		int t1;
		int t2;
		int w[] = new int[64];

		for (int t = 0; t < 16; t++) {
			w[t] = bytesToInt(block, (t*4));
     	byte[] test = new byte[4];
			intToBytes(w[t], test, 0);
		}
		for (int t = 16; t < 64; t++) {
			w[t] = suml1(w[t-2]);
			w[t] += w[t-7];
			w[t] += suml0(w[t-15]);
			w[t] += w[t-16];
		}

		int a = hash[0];
		int b = hash[1];
		int c = hash[2];
		int d = hash[3];
		int e = hash[4];
		int f = hash[5];
		int g = hash[6];
		int h = hash[7];
		for(int t = 0; t < 64; t++)
		{
			t1 = h
			       + sumh1(e)
			       + ch(e, f, g)
			       + k[t]
			       + w[t];
			t2 = sumh0(a) + maj(a, b, c);
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		hash[0] += a;
		hash[1] += b;
		hash[2] += c;
		hash[3] += d;
		hash[4] += e;
		hash[5] += f;
		hash[6] += g;
		hash[7] += h;

	}


	public void update(byte b) {
		final int nBits = 8;

		count += nBits;
		block[bi++] = b;
		if (bi == 64) {
			transform();
			bi = 0;
		}
	}

	public void doFinal(byte[] msg) {
	        int i;
		int padIndex = bi;
		block[bi++] = (byte) 0x80;

		while (bi < 64) {
			block[bi++] = (byte)0x00;
		}
		// The length needs its own block when the padding byte landed past byte 55.
		if (padIndex >= 56) {
			transform();
			bi = 0;
		}
                while(bi < 64) {
                     block[bi++] = 0;
                }
                intToBytes((int)count, block, 60);
		transform();

		for (i = 0; i < 8; i++) {
		        intToBytes(hash[i],msg,i*4);
		}
	}
}
