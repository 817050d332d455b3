/*
 * Holds the result of an issue step as two fixed 128-byte fields, eOtpKey and modulus, filled from
 * a card response passed to the constructor.
 */
package com.veltavio.secure.command.smartone.data;

import com.veltavio.secure.util.ByteUtils;

import java.io.Serializable;

public class IssueResultData  implements Serializable {
	public static final long serialVersionUID = 4172151431206904042L;
	
	public byte[] eOtpKey = new byte[128];
	public byte[] modulus = new byte[128];
	
	
	/**
	 * Needs at least 256 bytes: bytes 0 to 127 go to eOtpKey and bytes 128 to 255 to modulus; a
	 * null input leaves both arrays all zero.
	 */
	private void setCardData(byte[] resultData){
		if(resultData == null)
			return;
		
		System.arraycopy(resultData, 0, eOtpKey, 0, 128);
		System.arraycopy(resultData, 128, modulus, 0, 128);
		
	}
	public byte[] getEOtpKey(){
		return eOtpKey;
	}
	public byte[] getModulus(){
		return modulus;
	}
	
	@Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each field shows its length in hex and then in decimal before the hex dump, so a
        // 128-byte array prints as "80(128)".
        builder.append(String.format("eOtpKey: %x(%d) : %s",
        		eOtpKey.length, eOtpKey.length, ByteUtils.BytesToHexString(eOtpKey)));
        builder.append("\n")
               .append(String.format("modulus: %x(%d) : %s",
            		   modulus.length, modulus.length, ByteUtils.BytesToHexString(modulus)));
        return builder.toString();
    }
	
	public IssueResultData(){}
	public IssueResultData(byte[] cardData){
		setCardData(cardData);
	}
	
}
