/*
 * Builds and sends a card SELECT FILE command (CLA 0x80, INS 0xA4) that picks a key store either
 * by a six-byte organisation code or by a storage index, after the mutual authentication done by
 * the parent run() unless that is skipped. Callers set it up with setOrgCode, setStorageIndex and
 * setSkipMutualAuth, then call run(). When no index is set, run() tries the indexes in order and
 * passes each successful response through analysisOTPFCI and OTPDSData to find the first store
 * whose DS key exists.
 */
package com.veltavio.secure.command.smartone;

import android.content.Context;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.command.smartone.data.OTPDSData;
import com.veltavio.secure.command.smartone.data.TagInfo;
import com.veltavio.secure.exception.CardException;
import com.veltavio.secure.exception.SecureException;
import com.veltavio.secure.media.IConnector;
import com.veltavio.secure.util.ByteUtils;

import java.util.Arrays;

public class SelectFileCommand extends MutualAuthCommand {
	/**
	 * Only TYPE_CMD_SF_KEY_OC and TYPE_CMD_SF_KEY_INDEX lead to distinct paths in run(); any other
	 * P1, this one included, is replaced there by TYPE_CMD_SF_KEY_INDEX.
	 */
	public static final byte TYPE_CMD_SF_KEY_DF = 4;		// default DF
    public static final byte TYPE_CMD_SF_KEY_OC = 5;		// OC(기관코드)로 선택
    public static final byte TYPE_CMD_SF_KEY_INDEX = 6;		// 키 index로 선택

    /**
     * Bounds the probing loop in run() and is used as an index into mArStorageIndex, so it must
     * not exceed that array's length.
     */
    public static final int MAX_INDEX_COUNT = 5;

    public byte[] orgCode = null;
    /**
     * -1 means no index was chosen, which makes run() probe every entry of mArStorageIndex instead
     * of selecting a single one.
     */
    public byte mnStorageIndex = -1;
    public boolean mbSkipMutualAuth = false;
    public byte mQueryType = TYPE_CMD_SF_KEY_INDEX;
    /**
     * Storage indexes tried in this order when probing; the entry at position 0 is also the one
     * selected again when no index holds a DS key.
     */
    public byte[] mArStorageIndex = {0, 1, 2, 3, 4};
    
    public SelectFileCommand(IConnector connector, Context context) {
        super(connector, context);

    }

    /**
     * Strings shorter than six characters are ignored, leaving orgCode and mQueryType unchanged;
     * otherwise only the first six bytes of the string's default-charset encoding are kept, so
     * "ABCDEFG" yields "ABCDEF".
     */
    public void setOrgCode(String strOrgCode, byte queryType) {
        ATLog.d(LOG_TAG, "<DEV> SelectCommand::setOrgCode { " + "strOC[" + strOrgCode + "]");
        if (strOrgCode.length() < 6) return;

        orgCode = new byte[6];
        System.arraycopy(strOrgCode.getBytes(), 0, orgCode, 0, 6);

        mQueryType = queryType;
    }

    public void setSkipMutualAuth() {
        mbSkipMutualAuth = true;
    }

    public void setStorageIndex(byte index) {
        mnStorageIndex = index;
    }

    /**
     * Prefix test: true only when fci is at least 24 bytes long and its first 24 bytes equal
     * designFci byte for byte; any later bytes are not examined.
     */
    private boolean compareFCI(byte[] fci) {
    	byte[] designFci= {0x6f, 0x35, (byte)0x84, 0x10, (byte)0xa0, 0x00, 0x00, 0x05, (byte)0x82, 0x00, 0x00, 0x00, 
    			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x16, (byte)0xa5, 0x21, (byte)0xbf, 0x0c};
    	
    	if(fci.length < designFci.length) 
    		return false;
    	
    	for(int i =0 ; i < designFci.length ; i++) {
    		if(fci[i] != designFci[i])
    			return false;
    	}
    	return true;
    }
    
    /**
     * Walks the response as a chain of tags read through TagInfo, continuing while more than three
     * bytes remain before the final two, and returns the body of the BF0C tag, or null when none
     * is met.
     */
    public byte[] analysisOTPFCI(byte[] fci) throws CardException {
    	int startIndex = 0;
    	int endIndex= fci.length-2;
    	int nIndex = 0;
    	
    	byte[] fcd = null;
    	
    	while((endIndex-startIndex)>3) {
    		TagInfo info = TagInfo.getTagInfo(fci, startIndex);
    		String tag = info.getTagStr();
    		if (tag == null)
    			continue;
    		if (tag.equals("84")) {
    		}else if(tag.equals("6F")) {
    		}else if(tag.equals("A5")) {
    		}else if(tag.equals("BF0C")) {
    			fcd = info.getBody();
    		}
    		// The cursor moves by 1 plus getTagGbn() when getHasTag() is true, or by 1 plus
    		// getTagGbn()+getLen() otherwise, plus one more byte when getSkipLen() is set; for
    		// example getTagGbn() 1 and getLen() 3 with getHasTag() false moves startIndex by 5.
    		nIndex = info.getHasTag() ? info.getTagGbn() : (info.getTagGbn()+info.getLen());
        	startIndex += 1 + nIndex;
        	
        	if(info.getSkipLen()) {
        		startIndex += 1;
        	}
    		
    		
    		// Once the cursor is past offset 24, a response whose first 24 bytes differ from
    		// compareFCI's template is replaced by an array of fci.length-25 bytes, with offsets 2
    		// to 24 zeroed and offset 26 set to 1, the offset OTPDSData reads as DsKeyEmpty.
    		if(startIndex>24) {
    			if(!compareFCI(fci)) {
    				int lenFCI = fci.length - 25;
    				byte[] fci_changed = new byte[lenFCI];
    				
    				Arrays.fill(fci_changed, 2, 25, (byte)(0x00));
    				// mark the DS key as empty
    				fci_changed[26] = 0x01;
    				
        			return  fci_changed;
    			}
        	}
    	}
    	return fcd;
    	
    }

    @Override
    public byte[] run() throws SecureException {
        // The parent's mutual authentication runs first unless setSkipMutualAuth() was called.
        if (!mbSkipMutualAuth)
            super.run();

        ATLog.d(LOG_TAG, "<DEV> SelectCommand::run { " + "orgCode[" + ByteUtils.BytesToHexString(orgCode) + "]");

        byte[] byteResult = null;

        CLA = (byte)0x80;
        INS = (byte)0xA4;
        P1  = (byte)mQueryType;
        P2  = 0x00;
        // LE 0x37 asks the card for up to 55 response bytes.
        LE = 0x37;
        byteResult = null;
        // The organisation-code path needs both the OC query type and a code stored by setOrgCode;
        // if either is missing, control goes to the index path.
        if (P1 == TYPE_CMD_SF_KEY_OC && orgCode != null){
        	byteResult = Transmit(CLA, INS, P1, P2, orgCode, LE);
        	OnTransmit("Select File OC", byteResult);

        	// Status 0x6A86 is handed back to the caller as a normal response, while any other
        	// non-success status throws CardException.
        	if (GetSW(byteResult) == 0x6a86) {
        		ATLog.e(LOG_TAG, "<DEV> SelectCommand::run } " + "m_byteResult[" + ByteUtils.BytesToHexString(byteResult) + "]");
        		return byteResult;
        	}
        	else if (!IsResponseSuccess(byteResult)) {
        		throw new CardException("****** Select File By OC failed", GetSW(byteResult));
        	}
        	else {
        		return byteResult;
        	}

        }
        else {
        	P1  = (byte)TYPE_CMD_SF_KEY_INDEX;
        	// An index given through setStorageIndex gets a single select, and a success falls
        	// through to return that response.
        	if(mnStorageIndex != -1){
        		P2 = mnStorageIndex;
        		
        		byteResult = Transmit(CLA, INS, P1, P2, null, LE);
        		
        		OnTransmit("Select File INDEX", byteResult);
        		
        		if (GetSW(byteResult) == 0x6a86) {
        			ATLog.e(LOG_TAG, "<DEV> SelectCommand::run } " + "m_byteResult[" + ByteUtils.BytesToHexString(byteResult) + "]");
        			return byteResult;
        		}
        		else if (!IsResponseSuccess(byteResult)) {
        			throw new CardException("****** Select File By Index failed", GetSW(byteResult));
        		}
        		else {
        			ATLog.d(LOG_TAG, "<DEV> SelectCommand::run }");
        		}
        	}
        	else{
        		int i;
        		
        		byteResult = null;
        		
        		// Probes each index in turn: 0x6A82 moves to the next, 0x6A86 returns at once, any
        		// other failure throws, and a success is parsed to see whether its DS key exists.
        		for (i = 0; i < MAX_INDEX_COUNT; i++) {
        			P2  = mArStorageIndex[i];
        			
        			byteResult = Transmit(CLA, INS, P1, P2/**INDEX**/, null, (byte) 0x37);
        			
        			OnTransmit("Select File INDEX", byteResult);
        			
        			if (GetSW(byteResult) == 0x6a86) {
	        			ATLog.e(LOG_TAG, "<DEV> SelectCommand::run } " + "m_byteResult[" + ByteUtils.BytesToHexString(byteResult) + "]");
	        			return byteResult;
        			}
                	else if(GetSW(byteResult) == 0x6a82){
                		continue;
                	}
                	else if (!IsResponseSuccess(byteResult)) {
                		throw new CardException("****** Select File failed", GetSW(byteResult));
                	}
        			
        			byte[] curFci = analysisOTPFCI(byteResult);
        			OTPDSData resultData = new OTPDSData(curFci);
                    ATLog.d(LOG_TAG, "ParseData : " + resultData.toString());
                    
                    // The first store reporting TYPE_STATE_DS_KEY_EXIST is chosen, and its raw
                    // response, not the parsed data, is returned.
                    if(resultData.getDsKeyEmpty() == OTPDSData.TYPE_STATE_DS_KEY_EXIST){
                    	ATLog.d(LOG_TAG, "TYPE_STATE_DS_KEY_EXIST");
                    	return byteResult;
                    }
                    else{
                    	// Selecting mArStorageIndex[0] again happens only when the last index
                    	// answered successfully without a DS key; if every index answered 0x6A82,
                    	// the loop ends and the last response is returned below.
                    	if(i == MAX_INDEX_COUNT - 1){
                    		ATLog.d(LOG_TAG, "MAX_INDEX_COUNT-1");
                    		byteResult = Transmit(CLA, INS, P1, mArStorageIndex[0]/**INDEX**/, null, (byte) 0x37);
                    		
                    		ATLog.d(LOG_TAG, "byteResult [" + ByteUtils.BytesToHexString(byteResult) + "]");
                    		
                    		return byteResult;
                    	}
                    }
        		}
        	}
        	
        	ATLog.d(LOG_TAG, "byteResult [" + ByteUtils.BytesToHexString(byteResult) + "]");
        }

        return byteResult;
    }
}
