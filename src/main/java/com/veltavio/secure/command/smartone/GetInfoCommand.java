package com.veltavio.secure.command.smartone;

import android.content.Context;

import com.veltavio.secure.constant.TAPError;
import com.veltavio.secure.exception.CardException;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.media.IConnector;

/**
 * Reads the DS data of the slot issued under an org code: the 30-byte BF0C body of its FCI, then 9000.
 * A slot that is not there (6A86) fails.
 */
public class GetInfoCommand extends SelectFileCommand {

	public GetInfoCommand(IConnector connector, String orgCode, Context context) {
		super(connector, context);
		setOrgCode(orgCode, TYPE_CMD_SF_KEY_OC);
	}

	@Override
	public byte[] run() throws SecureException {
		byte[] response = super.run();
		if (!IsResponseSuccess(response)) {
			throw new CardException(TAPError.ErrorMessage.ERROR_MESSAGE_A210, GetSW(response));
		}
		return concat(analysisOTPFCI(response), new byte[] { (byte) 0x90, 0x00 });
	}
}
