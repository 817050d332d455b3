/*
 * Decodes the fixed-layout FCI data of a storage slot, as produced by
 * SelectFileCommand.analysisOTPFCI, into version, code, serial, validity and key-state fields. The
 * constructor that takes data calls setCardData once; the getters and toString only read the
 * fields, and the two key-status methods split the KeyStatus string into digits.
 */
package com.veltavio.secure.command.smartone.data;

import com.veltavio.secure.util.ByteUtils;

import java.io.Serializable;

public class OTPDSData  implements Serializable {
	public static final long serialVersionUID = 4172151431206904042L;
	
	/**
	 * SelectFileCommand.run() compares getDsKeyEmpty() with this value to choose a storage index
	 * that holds a DS key.
	 */
	public static final byte TYPE_STATE_DS_KEY_EXIST = (byte)0x00;
	public static final byte TYPE_STATE_DS_KEY_EMPTY = (byte)0x01;
	public static final byte TYPE_APPLET_STATE_USABLE = (byte)0x01;
	public static final byte TYPE_APPLET_STATE_INITIAL = (byte)0x00;
	
	public String appletVersion;
	public String otpModuleVersion;
	public String venderCode;
	public String orgCode;
	public String serialNumber;
	public String valid;
	public byte LifeCycle;
	public byte DsKeyEmpty;
	public String KeyStatus;
	public byte[] RFU = new byte[2];
	
	/**
	 * Needs at least 30 bytes. venderCode, orgCode and serialNumber all start at offset 2 and
	 * overlap, spanning 3, 6 and 15 bytes, so each is a prefix of the next; valid spans offsets 17
	 * to 24, single bytes 25, 26 and 27 follow, then two RFU bytes at 28 and 29. A null input
	 * leaves every field unset and RFU zeroed.
	 */
	private void setCardData(byte[] cardData){
		if(cardData == null)
			return;
		
		appletVersion = ByteUtils.ByteToHexString(cardData[0]);
		otpModuleVersion = ByteUtils.ByteToHexString(cardData[1]);
		
		// These String constructors decode bytes with the platform default charset.
		venderCode = new String(cardData, 2, 3);
		orgCode = new String(cardData, 2, 6);
		serialNumber = new String(cardData, 2, 15);
		valid = new String(cardData, 17, 8);
		LifeCycle = cardData[25];
		DsKeyEmpty = cardData[26];
		KeyStatus = ByteUtils.ByteToHexString(cardData[27]);
		
		System.arraycopy(cardData, 28, RFU, 0, 2);
		
	}
	public String getAppletVersion(){
		return appletVersion;
	}

	public String getOtpModuleVersion(){
		return otpModuleVersion;
	}
	public String getVenderCode(){
		return venderCode;
	}
	
	public String getOrgCode(){
		return orgCode;
	}
	
	public String getSerialNumber(){
		return serialNumber;
	}
	
	public String getValid(){
		return valid;
	}
	
	public byte getLifeCycle(){
		return LifeCycle;
	}
	
	public byte getDsKeyEmpty(){
		return DsKeyEmpty;
	}
	
	public String getKeyStatus(){
		return KeyStatus;
	}
	
	/**
	 * Reads the first character of KeyStatus as a decimal digit, so "53" gives 5; returns -1 for
	 * null or fewer than two characters, and a letter there makes parseInt throw
	 * NumberFormatException.
	 */
	public int getKeyStatusMaxLength(){
		if(KeyStatus == null || KeyStatus.length() <= 1)
			return -1;
		
		return Integer.parseInt(KeyStatus.substring(0, 1));
	}
	
	/**
	 * Reads the second character only when KeyStatus is exactly two characters long, so "53" gives
	 * 3; otherwise returns -1, and a letter there throws as above.
	 */
	public int getKeyStatusCurrIndex(){
		if(KeyStatus == null || KeyStatus.length() != 2)
			return -1;
		
		return Integer.parseInt(KeyStatus.substring(1, 2));
	}
	
	public byte[] getRFU(){
		return RFU;
	}
	@Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("appletVersion").append(" : ").append(appletVersion);
        builder.append("\n");
        builder.append("otpModuleVersion").append(" : ").append(otpModuleVersion);
        builder.append("\n");
        builder.append("venderCode").append(" : ").append(venderCode);
        builder.append("\n");
        builder.append("orgCode").append(" : ").append(orgCode);
        builder.append("\n");
        builder.append("serialNumber").append(" : ").append(serialNumber);
        builder.append("\n");
        builder.append("valid").append(" : ").append(valid);
        builder.append("\n");
        builder.append("LifeCycle").append(" : ").append(ByteUtils.ByteToHexString(LifeCycle));
        builder.append("\n");
        builder.append("DsKeyEmpty").append(" : ").append(ByteUtils.ByteToHexString(DsKeyEmpty));
        builder.append("\n");
        builder.append("KeyStatus").append(" : ").append(KeyStatus);
        builder.append("\n");
        builder.append("RFU").append(" : ").append(ByteUtils.BytesToHexString(RFU));
        return builder.toString();
    }
	public OTPDSData(){}
	public OTPDSData(byte[] cardData){
		setCardData(cardData);
	}
}
