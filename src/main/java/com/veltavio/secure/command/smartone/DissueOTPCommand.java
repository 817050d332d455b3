package com.veltavio.secure.command.smartone;

import android.content.Context;

import com.veltavio.secure.constant.TAPError;
import com.veltavio.secure.exception.CardException;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.media.IConnector;

/**
 * Removes the OTP of a serial: mutual auth, select by org code (must be there), GET MODULUS, then
 * DISSUE (80 32 01 00 with the serial), which empties the slot. Result: the DISSUE answer.
 */
public class DissueOTPCommand extends SelectFileCommand {
	public static final byte P1_DISSUE = 0x01;

	public String mSerial;

	public DissueOTPCommand(IConnector connector, String serial, Context context) {
		super(connector, context);
		mSerial = serial;
		setOrgCode(serial, TYPE_CMD_SF_KEY_OC);
	}

	@Override
	public byte[] run() throws SecureException {
		byte[] response = super.run();
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A510, GetSW(response));
		}
		response = Transmit(CLA_NORMAL_SM80, INS_GET_MODULUS, (byte) 0x00, (byte) 0x00, null, (byte) 0x80);
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A520, GetSW(response));
		}
		response = Transmit(CLA_NORMAL_SM80, INS_ISSUE_OTP, P1_DISSUE, (byte) 0x00, mSerial.getBytes());
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A530, GetSW(response));
		}
		return response;
	}
}
