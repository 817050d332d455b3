package com.veltavio.secure.command.smartone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.command.AbstractCommand;
import com.veltavio.secure.constant.TAPError;
import com.veltavio.secure.exception.CardException;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.media.IConnector;
import com.veltavio.secure.util.HKDF;
import com.veltavio.secure.util.HMACSHA1;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Mutual authentication with the OTP applet. The code fixes no algorithm, so this project uses
 * (and the applet stand-in stubs/sim/OtpApplet does the same):
 * - app hash = SHA-256(package name || signing certificates);
 * - GET CHALLENGE 80 84 00 00 10 gives the card random CR (16 B); the host picks HR (16 B);
 * - session key = HKDF-SHA256(salt CR||HR, ikm app hash, info "MA", 20 B) (util.HKDF);
 * - MUTUAL AUTH 80 82 P1 00: 01 || HR || [app hash, register flavour P1=00 only] || HMAC-SHA1(key, HR||CR)
 *   (util.HMACSHA1); the card answers HMAC-SHA1(key, CR||HR). Register binds the app hash when the
 *   applet has none, 6402 when another is bound; the TA flavour (P1=01) needs it bound (6400) and a
 *   matching cryptogram (6982); 6401 = wrong version.
 * Then, by the applet: ISSUE wraps a fresh 20-byte OTP key with RSA PKCS#1 v1.5 under the one-time
 * modulus (e=65537) and makes an RSA-1024 DS key pair; GEN OTP DS gives HOTP (RFC 4226, HMAC-SHA1, 6 digits
 * as 3 BCD bytes) of the 4-byte counter and SHA1withRSA over serial||counter||OTP||payload; DISSUE is
 * 80 32 01 00 with the serial and empties the selected slot.
 */
public class MutualAuthCommand extends AbstractCommand {
	public static final byte MA_TYPE_REGISTER = 0x00;
	public static final byte MA_TYPE_TA = 0x01;
	public static final byte MA_VERSION = 0x01;

	public Context m_Context = null;
	public byte mMAType = MA_TYPE_TA;

	public MutualAuthCommand(IConnector connector, Context context) {
		super(connector);
		m_Context = context;
	}

	@Override
	public byte[] run() throws SecureException {
		byte[] response = Transmit(CLA_NORMAL_SM80, INS_GET_CHALLENGE, (byte) 0x00, (byte) 0x00, null, (byte) 0x10);
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A110, GetSW(response));
		}
		byte[] cr = GetByteOut(response);
		if (cr.length == 0) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A111, GetSW(response));
		}
		try {
			byte[] hr = new byte[16];
			new SecureRandom().nextBytes(hr);
			byte[] appHash = appHash();
			byte[] key = HKDF.expand(HKDF.extract(concat(cr, hr), appHash), "MA".getBytes(), 20);
			byte[] data = concat(new byte[] { MA_VERSION }, hr,
					mMAType == MA_TYPE_REGISTER ? appHash : new byte[0],
					HMACSHA1.digestBytes(concat(hr, cr), HMACSHA1.createHMac(key)));
			response = Transmit(CLA_NORMAL_SM80, INS_MUTUAL_AUTH, mMAType, (byte) 0x00, data, (byte) 0x00);
			if (!IsResponseSuccess(response)
					|| !Arrays.equals(GetByteOut(response), HMACSHA1.digestBytes(concat(cr, hr), HMACSHA1.createHMac(key)))) {
				throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A121, GetSW(response));
			}
		} catch (CardException e) {
			throw e;
		} catch (Exception e) {
			ATLog.e(e);
			throw new SecureException(TAPError.ErrorMessage.ERROR_MESSAGE_A120 + " : " + e);
		}
		return response;
	}

	private byte[] appHash() throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		String name = m_Context.getPackageName();
		md.update(name.getBytes());
		PackageInfo info = m_Context.getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
		if (info.signatures != null) {
			for (Signature s : info.signatures) {
				md.update(s.toByteArray());
			}
		}
		return md.digest();
	}

	public static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		byte[] out = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, n, p.length);
			n += p.length;
		}
		return out;
	}
}
