package com.veltavio.secure.command.smartone;

import android.content.Context;

import com.veltavio.secure.constant.TAPError;
import com.veltavio.secure.exception.CardException;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.media.IConnector;

/**
 * Issues the OTP of a serial into a free slot: mutual auth (register), select by org code (must be
 * absent), SET KEY with the one-time modulus, ISSUE OTP with serial||issue date, GET MODULUS.
 * Result: encrypted OTP key (128 B) || DS modulus (128 B) || 9000.
 */
public class IssueOTPCommand extends SelectFileCommand {
	public String mSerial;
	public String mIssueDate;
	public byte[] mOneTimeModulus;

	public IssueOTPCommand(IConnector connector, String serial, String issueDate, byte[] oneTimeModulus, Context context) {
		super(connector, context);
		mMAType = MA_TYPE_REGISTER;
		mSerial = serial;
		mIssueDate = issueDate;
		mOneTimeModulus = oneTimeModulus;
		setOrgCode(serial, TYPE_CMD_SF_KEY_OC);
	}

	@Override
	public byte[] run() throws SecureException {
		byte[] response = super.run();
		if (IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A310, GetSW(response));
		}
		response = Transmit(CLA_NORMAL_SM80, INS_SET_KEY, (byte) 0x00, (byte) 0x00, mOneTimeModulus);
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A320, GetSW(response));
		}
		response = Transmit(CLA_NORMAL_SM80, INS_ISSUE_OTP, (byte) 0x00, (byte) 0x00,
				(mSerial + mIssueDate).getBytes(), (byte) 0x80);
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A330, GetSW(response));
		}
		byte[] eOtpKey = GetByteOut(response);
		response = Transmit(CLA_NORMAL_SM80, INS_GET_MODULUS, (byte) 0x00, (byte) 0x00, null, (byte) 0x80);
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A340, GetSW(response));
		}
		return concat(eOtpKey, response);
	}
}
