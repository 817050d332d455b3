/*
 * Base class for a secure-element manager that a caller sets up and then hears back from through a
 * SEManagerConnection. initialize stores the caller's id and connection and hands this object to
 * the shared GlobalRepository for a rights check. Results come back through update, the
 * USPObserver callback, which records the state, picks up the smartcard from the repository and
 * posts onServiceConnected (state 50) or onServiceDisconnected to the handler. generateIccid reads
 * an identifier from that smartcard with APDU commands and caches it, and getTagInfo parses one
 * BER-TLV element from a byte array. finalize reports a disconnect with state 0 and releases this
 * object from the repository.
 */
package com.cysanix.smarttouch.sem;

import android.content.Context;
import android.os.Handler;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;
import kr.co.cymetor.utils.Util;

public abstract class AbstractSEM implements USPObserver {
	
	public Context						m_oContext				= null;
	public GlobalRepository 			m_oGlobalRepository		= null;
	public AbstractSmartcard			m_oSmartcard			= null;
	public SEManagerConnection 			m_onSEManagerConnection	= null;
	public String 						m_strStId				= null;
	public String 						compId 					= null;
	public String						iccid					= null;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * builds this object. That thread must have a Looper, and the connection callbacks from update
	 * run on it.
	 */
	public Handler 						m_oHandler				= new Handler() {
																		
																	};
	
	/**
	 * 0 after construction, initialize or finalize; 50 means connected in update; -2 marks a null
	 * stId and -99 other setup failures. Other values arrive through update or setState.
	 */
	public int 	state;
	
	public AbstractSEM(Context context, String compId) {
		this.m_oContext = context;
		this.state = 0;
		this.compId = compId;
		
		// Fetched here and again in initialize if finalize has cleared it.
		m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
	}
	
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		
		state = 0;
		
		try {
			// A null connection throws here and is only logged, so the repository release below
			// still runs.
			m_onSEManagerConnection.onServiceDisconnected(this.getCompID(), state);
		} catch (Exception e) {
			LOG.error(e);
		}
		
		if (m_oGlobalRepository != null) {
			try {
				m_oGlobalRepository.finalize(this);
				m_oGlobalRepository = null;
			} catch (Exception e) {
				LOG.error(e);
			}
		}
	}

	public String generateIccid() {
		LOG.info(">> generateIccid()");
		LOG.info("++ iccid(Stored) : [%s]", this.iccid);
		
		// Returns the cached value once a card read or the fallback has produced one. A null
		// result from both is not cached, so the next call tries again.
		if(this.iccid != null) {
			return this.iccid;
		}
		
		try {
			// A null smartcard, before any update, also throws here, and the catch and finally
			// handle it the same way as a failed connect.
			if(m_oSmartcard.connect() <= 0) {
				throw new Exception("[connect] failed");
			}
			
			/////////////////////////////////////////////////////////////////////////////////////////////////////////
			// iccid 생성을 위해 APDU명령을 전송하여 응답 데이터를 받아 분석한다.
			/////////////////////////////////////////////////////////////////////////////////////////////////////////
			byte[] baRPDU = null;
			String strRID = "00A4000C022FE2"; 
			
			// File select
			baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString(strRID));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
			if(m_oSmartcard.isResponseSuccess(baRPDU) == false) {
				throw new Exception("***** File select failed");
			}
			
			// File read
			strRID = "00B000000A";
			baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString(strRID));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
			if(m_oSmartcard.isResponseSuccess(baRPDU) == false) {
				throw new Exception("***** ICCID read faild");
			}
			
			// Keeps all but the two trailing bytes of the read response; the hex string of that
			// data is what the swap below works on.
			byte[] baRespData = new byte[baRPDU.length - 2];
			System.arraycopy(baRPDU, 0, baRespData, 0, baRespData.length);
			String strRespData = BinaryUtil.toHexString(baRespData);
			
			// Splits the hex string into two-character rows, one per byte.
			String strArray[][] = new String[strRespData.length() / 2][2];
			int idx = 0;
			for(int row=0; row < strRespData.length() / 2; row++) {
				for(int col=0; col < 2; col++) {
					strArray[row][col] = String.format("%c", strRespData.charAt(idx));
					idx++;
				}
			}
			
			// swap the two nibbles of each byte
			iccid = "";
			String tmpIccid = strRespData;
			// Example: data hex "9810" gives rows [9,8] and [1,0], and reading each row backwards
			// yields iccid "8901".
			for(int row=0; row < strRespData.length() / 2; row++) {
				for(int col=1; col >= 0; col--) {
					iccid += strArray[row][col];
				}
			}
			LOG.info("++ tmpIccid : [%s]", tmpIccid);
		} catch (Exception oException) {
			LOG.error(oException);
		} finally {
			// Runs whether or not the read succeeded, so the card connection is closed whenever a
			// smartcard exists.
			if(m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
			
			// A failure leaves iccid null or empty, so the SIM serial from Telephone is used
			// instead.
			if(iccid == null || iccid.length() < 1) {
				LOG.info("++ finally m_strIccid : [%s]", iccid);
				iccid = Telephone.getSimSerialNumber(m_oContext);
			}
		}
		
		LOG.info("-- return iccid : [%s]", iccid);
		return iccid;
	}
	
	public String getCompID() {
		LOG.info(">> getCompID()");
		
		return compId;		
	}
	
	public int getState() {
		LOG.info(">> getState()");
		return state;
	}
	
	public void initialize(String compId, String stId, SEManagerConnection connection) {
		initialize(stId, connection);
	}

	/*
	 * Parses the BER-TLV tag starting at the given offset.
	 */
	public TagInfo getTagInfo(byte[] Data, int offset) {
		LOG.info(">> getTagInfo()");
		LOG.debug("offset[" + offset + "]");
		
		// Data must hold the tag, length and body bytes from offset onward. A short array, or a
		// length that runs past its end, throws from the index access or from arraycopy.
		byte tag1Byte = Data[offset];
		LOG.debug("tag1byte[" + BinaryUtil.toHexString(tag1Byte) + "]");
		
		byte[] tag2Byte = new byte[2];
		// TagInfo for save info
		TagInfo tagInfo = new TagInfo();

		// BER-TLV Tag Header
		// bit5
		if ((tag1Byte & 0x20) == 0x20) {
			// constructed
			tagInfo.setHasTag(true);
		} else {
			// primitive
			tagInfo.setHasTag(false);
		}

		// All five low bits set marks a multi-byte tag. Only two tag bytes are kept, starting at
		// offset, so the first byte is included.
		if ((tag1Byte & 0x1F) == 0x1F) {
			// long-form
			System.arraycopy(Data, offset, tag2Byte, 0, tag2Byte.length);
			offset += tag2Byte.length;
			tagInfo.setTag2Byte(tag2Byte);
		} else {
			// one-byte form
			tagInfo.setTag1Byte(tag1Byte);
			offset++;
		}

		// BER-TLV Tag Length
		if ((Data[offset] & 0x80) == 0x80) {
			// long form: skip the length prefix byte
			tagInfo.setSkipLen(true);
			// When the first length byte has its top bit set it is skipped, and only the next
			// single byte is read as the length. Example: tag 0x5A at offset 0 moves offset to 1;
			// a length byte 0x81 there sets skipLen and moves offset to 2, so the length comes
			// from byte 2 and the body starts at byte 3.
			offset++;
		} else {
			// one-byte form
			tagInfo.setSkipLen(false);
		}

		// Int Type 변경.  
		int dataLen = Util.BytesToInt(Data, offset, 1);
		LOG.debug("dataLen[" + dataLen + "]");

		byte[] tagData = new byte[dataLen];
		// The body starts right after the length byte at offset.
		System.arraycopy(Data, offset + 1, tagData, 0, dataLen);
		Util.DumpPacket("getTagInfo", tagData, tagData.length);
		
		tagInfo.setLen(dataLen);
		tagInfo.setBody(tagData);

		LOG.debug("getTagInfo");

		return tagInfo;
	}

	public void initialize(String stId, SEManagerConnection seManagerConnection) {
		LOG.info(">> initialize()");
		LOG.setLogTag("SecureElementManager");
		LOG.setReleaseMode(LibraryFeatures.isRELEASE());
		LOG.info("++ stId : [%s]", stId);
		LOG.info("++ connection : [%s]", seManagerConnection);
		
		try {	
			// Null and empty ids both fail here, but the catch tells them apart: null gives state
			// -2 and empty gives -99.
			if(stId == null || stId.length() < 1) {
				throw new IllegalArgumentException("***** stId is invalid !!");
			}
			m_strStId = stId;
			
			// state initialize
			state = 0;

			// Stored before the rights check so that update can report its outcome through this
			// connection.
			m_onSEManagerConnection = seManagerConnection;
			
			if(m_oGlobalRepository == null) {
				m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
			}
			// Passes this object, the stored id and the connection to the shared repository. Any
			// exception it throws is mapped to state -99 below.
			m_oGlobalRepository.requestRightCheck(this, m_strStId, seManagerConnection);
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			if(stId == null) {
				state = -2;
			}
			else {
				state = -99;
			}
			seManagerConnection.onServiceDisconnected(this.getCompID(), state);
		} catch (Exception e) {
			LOG.error(e);
			state = -99;
			seManagerConnection.onServiceDisconnected(this.getCompID(), state);
		}
	}

	
	public void setState(int state) {
		LOG.info(">> setState : " + state);
		
		this.state = state;
	}
	
	@Override
	public void update(int state) {
		LOG.info(">> update()");
		LOG.info("++ state : [%s]", state);
		
		this.state = state;
		// Fetched lazily on the first update, so generateIccid can only reach the card after an
		// update has run.
		if(m_oSmartcard == null) {
			m_oSmartcard = m_oGlobalRepository.getISmartcard();
		}
		
		// Without a connection the new state is only stored and no callback is posted.
		if(m_onSEManagerConnection == null)
			return;
		
		m_oHandler.post(new Runnable() {
			@Override
			public void run() {
				// Reads the field when the runnable runs rather than the argument, so if another
				// update changes state before then, the newer value is reported.
				if(AbstractSEM.this.state == 50) {
					m_onSEManagerConnection.onServiceConnected(getCompID());
				}
				else {
					m_onSEManagerConnection.onServiceDisconnected(getCompID(), AbstractSEM.this.state);
				}
				
			}
		});
	}
	
	 		
}
