/*
 * Splits a card's OTP response into an OTP hex string and a 128-byte signature.
 */
package com.veltavio.secure.command.smartone.data;

import com.veltavio.secure.util.ByteUtils;

import java.io.Serializable;

public class OTPDSResultData implements Serializable {
	public static final long serialVersionUID = 4172151431206904042L;

	public String strOtp = null;
	public byte[] signature = new byte[128];

	/**
	 * Needs at least 131 bytes: bytes 0 to 2 become strOtp through BytesToHexString, and bytes 3
	 * to 130 fill signature; a null input leaves strOtp null and signature all zero.
	 */
	private void setResultData(byte[] resultData) {
		if (resultData == null)
			return;

		byte[] btOtp = new byte[3];

		System.arraycopy(resultData, 0, btOtp, 0, 3);
		strOtp = ByteUtils.BytesToHexString(btOtp);

		System.arraycopy(resultData, 3, signature, 0, 128);
	}

	public String getOtp() {
		return strOtp;
	}

	public byte[] getSignedData() {
		return signature;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The OTP string length is shown in hex and then decimal, in the same form as the
		// signature length below.
		builder.append(String.format("otp: %x(%d) : %s", strOtp.length(),
				strOtp.length(), strOtp));
		builder.append("\n").append(
				String.format("signature: %x(%d) : %s", signature.length,
						signature.length,
						ByteUtils.BytesToHexString(signature)));
		return builder.toString();
	}

	public OTPDSResultData() {
	}

	public OTPDSResultData(byte[] resultData) {
		setResultData(resultData);
	}
}
