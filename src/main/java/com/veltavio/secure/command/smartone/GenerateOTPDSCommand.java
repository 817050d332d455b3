package com.veltavio.secure.command.smartone;

import android.content.Context;

import com.veltavio.secure.constant.TAPError;
import com.veltavio.secure.exception.CardException;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.media.IConnector;

/**
 * Makes the OTP of a time counter and signs it with the payload: mutual auth, select by org code,
 * GEN OTP DS (80 3A 00 00 counter||payload). Result: OTP (3 B) || signature (128 B) || 9000.
 */
public class GenerateOTPDSCommand extends SelectFileCommand {
	public byte[] mCounter;
	public byte[] mPayload;

	public GenerateOTPDSCommand(IConnector connector, String serial, byte[] counter, byte[] payload, Context context) {
		super(connector, context);
		mCounter = counter;
		mPayload = payload == null ? new byte[0] : payload;
		setOrgCode(serial, TYPE_CMD_SF_KEY_OC);
	}

	@Override
	public byte[] run() throws SecureException {
		byte[] response = super.run();
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A210, GetSW(response));
		}
		byte[] data = concat(mCounter, mPayload);
		// A short APDU carries at most 255 data bytes.
		if (data.length > 255) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A411, SW_ERROR_LENGTH);
		}
		response = Transmit(CLA_NORMAL_SM80, INS_GEN_OTP_DS, (byte) 0x00, (byte) 0x00, data);
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A411, GetSW(response));
		}
		if (response.length < 3 + 128 + 2) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A412, GetSW(response));
		}
		return response;
	}
}
