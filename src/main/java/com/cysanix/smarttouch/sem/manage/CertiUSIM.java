/*
 * Reads the USIM's ICCID and IMSI by sending fixed APDU sequences to the smart card held in the
 * component's global repository. It also relays worker callbacks to the connected
 * SEManagerConnection listener on the handler thread. Each read checks that no worker pool task is
 * busy and calls ensureReady, which fetches the card and checks state and permission. It then
 * connects, transmits select and read commands, and disconnects in finally. The raw response bytes
 * become hex text, and their nibbles are reordered into a digit string. getInstance lazily creates
 * one shared static instance.
 */
package com.cysanix.smarttouch.sem.manage;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STUSIMInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

/**
 * _________________________________________________________________________________<br>
 * <br>
 * USIMInfo 관리 컴퍼넌트<br>
 * _________________________________________________________________________________<br>
 */
public class CertiUSIM extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	/** 컴퍼넌트 아이디 */
	public static final String COMPONENT_ID = "MGR_CERTI_USIM";

	// =========================================================================
	// STATIC
	// =========================================================================
	/** 싱글톤 인스턴스 */
	public static CertiUSIM					instance = null;
	
	// =========================================================================
	// CONSTRUCTOR
	// =========================================================================
	/**
	 * 생성자<br>
	 * 
	 * @param context Context 인스턴스
	 * @param compId 컴퍼넌트 식별자
	 */
	public CertiUSIM(Context context, String compId) {
		super(context, compId);

		LOG.info(">> USIMInfo()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}	

	// =========================================================================
	// PUBLIC METHOD
	// =========================================================================	
	/**
	 * 컴퍼넌트의 SEManagerConnection 리스너를 리턴한다.<br>
	 * 
	 * @param usim 컴퍼넌트 인스턴스
	 * @return 리스너
	 */
	public static SEManagerConnection getSEManagerConnection(CertiUSIM usim) {
		// The handler runnables below reach the listener through this accessor, so they read the
		// field when they run rather than when they were posted.
		return usim.m_onSEManagerConnection;
	}

	/**
	 * 싱글톤 인스턴스 getter<br>
	 * 
	 * @param context 컨텍스트 인스턴스
	 * @return 컴퍼넌트 인스턴스
	 */
	public static CertiUSIM getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		// Only the first call's context is used; later calls return the existing instance and
		// ignore their context argument.
		if(instance == null) { instance = new CertiUSIM(context, COMPONENT_ID); }
		return instance;
	}		
	
	/** @see java.lang.Object#finalize() */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		
		super.finalize();
	}	

	/**
	 * ICCID를 리턴한다.<br>
	 * 
	 * @return ICCID
	 */
	public String getIccid() {
		LOG.info(">> getIccid()");

		String apdu = null;
		byte[] baRPDU = null;
		String tmpIccid = null;
		String iccid = null;
		String[][] temp = null;
		// Declared outside the try so finally can tell whether this call found the card busy and,
		// if so, skip disconnecting a card another worker is using.
		boolean busy = false;
		try {
			// 스마트카드가 다른 작업 중이면 중단
			busy = WorkerPoolExecutor.getInstance().isWorking();
			// Throwing here goes to the catch, and finally then falls back to the SIM serial
			// number.
			if(busy) throw new Exception("***** smartcard is working");
			ensureReady();
			
			// A strictly positive result is required here, while getImsi accepts zero as well.
			if(m_oSmartcard.connect() > 0) {
				// SELECT FILE
				apdu = "00A4000C022FE2";
				// ISO 7816 SELECT by file identifier 2FE2 with P2 0C, so a successful reply
				// carries only the status word.
				baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString(apdu));
				LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
				if(!m_oSmartcard.isResponseSuccess(baRPDU)) throw new Exception("***** File select failed");
				
				// READ BINARY
				apdu = "00B000000A";
				// READ BINARY of 0x0A bytes from offset 0; the reply is those data bytes followed
				// by the two status bytes.
				baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString(apdu));
				LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
				if(!m_oSmartcard.isResponseSuccess(baRPDU)) throw new Exception("***** ICCID read faild");
				
				// Drops the trailing status word; with 10 data bytes plus 90 00 this leaves 10
				// bytes, or 20 hex characters.
				byte[] baIccid = new byte[baRPDU.length-2];
				System.arraycopy(baRPDU, 0, baIccid, 0, baIccid.length);
				tmpIccid = BinaryUtil.toHexString(baIccid);
				// One row per byte, holding its high-nibble and low-nibble characters.
				temp = new String[tmpIccid.length()/2][2];
				int idx = 0;
				for(int i=0 ; i<temp.length; i++)  {
					for (int j=0; j<2; j++) {
						temp[i][j] = String.format("%c", tmpIccid.charAt(idx++));
					}
				} //for
				// 각 바이트의 니블 순서를 뒤바꿈
				iccid = "";
				// Emits each byte's characters low nibble first, so bytes 98 10 become "8901".
				for(int i=0 ; i<temp.length; i++)  {
					for (int j=1; j>=0; j--) {
						iccid += temp[i][j];
					}
				} //for
				
				LOG.info("++ tmpIccid : [%s]", tmpIccid);
			} else {
				throw new Exception("[connect] failed");					
			}
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			if(m_oSmartcard != null && !busy) {
				m_oSmartcard.disconnect();
			}
			
			// Covers every failure path (busy card, failed ensureReady, failed connect, bad status
			// word), since iccid stays null in all of them.
			if(iccid == null || iccid.length() < 1) {
				// 카드에서 읽지 못하면 단말의 SIM 시리얼 번호를 사용
				LOG.info("++ finally m_strIccid : [%s]", iccid);
				// Whatever the telephony helper returns is passed back unchanged as the ICCID.
				iccid = Telephone.getSimSerialNumber(m_oContext);
			}
		}
		
		LOG.info("-- return iccid : [%s]", iccid);
		return iccid;
		
	}

	/**
	 * IMSI를 리턴한다.<br>
	 * 
	 * @return IMSI, 실패한 경우 null 또는 읽은 부분까지의 값
	 */
	public String getImsi() {
		LOG.info(">> getImsi()");
		String imsi = null;

		try {
			// A missing station id fails before the card is touched, and imsi stays null.
			if(m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			ensureReady();
				
			// 스마트카드가 다른 작업 중이면 중단
			if(WorkerPoolExecutor.getInstance().isWorking()) throw new Exception("***** smartcard is working");
			
			// Zero is accepted as a successful connect here, unlike getIccid.
			if(m_oSmartcard.connect() >= 0) {
				String apdu = null;
				byte[] baRPDU = null;
				
				// SELECT FILE USIM
				apdu = "00A4040C10A0000000871002FFFFFFFF89040300FF";
				baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString(apdu));
				LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
				if(!m_oSmartcard.isResponseSuccess(baRPDU)) throw new Exception("***** File select failed");					
				
	            // SELECT FILE IMSI
				apdu = "00A4090C026F07";
				baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString(apdu));
				LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
				if(!m_oSmartcard.isResponseSuccess(baRPDU)) throw new Exception("***** File select failed");

				// READ IMSI
				apdu = "00B0000009";
				baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString(apdu));
				LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
				if(!m_oSmartcard.isResponseSuccess(baRPDU)) throw new Exception("***** IMSI read faild");
				
				// Strips the two status bytes, leaving 9 bytes, or 18 hex characters.
				byte[] baImsi = new byte[baRPDU.length - 2];
				System.arraycopy(baRPDU, 0, baImsi, 0, baImsi.length);
				String tmpImsi = BinaryUtil.toHexString(baImsi);	
				LOG.info("++ tmpImsi :[%s]" , tmpImsi);
							
				String[][] temp = new String[tmpImsi.length()/2][2];
				int idx = 0;
				for(int i=0 ; i<temp.length; i++)  {
					for (int j=0; j<2; j++) {
						temp[i][j] = String.format("%c", tmpImsi.charAt(idx++));
					}
				} //for

				// 길이 바이트를 건너뛰고, 첫 데이터 바이트는 상위 니블만 사용하며 나머지는 니블 순서를 뒤바꿈
				imsi = "";
				// Starts at row 1 to skip the length byte, and takes only the high-nibble
				// character of the first data byte. Every later byte is emitted low nibble first,
				// so bytes 08 29 54 give "2" then "45", or "245". Eight data bytes yield 15
				// digits.
				for(int i=1 ; i<temp.length; i++)  {
					for (int j=1; j>=0; j--) {
						if(i == 1) {
							imsi += temp[i][0];	
							break;
						}
						imsi += temp[i][j];							
					}
				}				
				LOG.info("++ m_strImsi : [%s]" , imsi);
			} else {
				throw new Exception("[ smartCard.connect() failed ]");
			}				
				
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// The card is disconnected whenever a card reference exists, regardless of which step
			// failed.
			if(m_oSmartcard != null) m_oSmartcard.disconnect();
		}
				
		// Any failure leaves null here; unlike getIccid there is no fallback value.
		return imsi;
	}
	
	// =========================================================================
	// OVERRIDE METHOD
	// =========================================================================
	/** @see com.cysanix.smarttouch.sem.tools.network.AbstractWorker.OnWorkerListener#onDispatchFromWorker(APITypeCode, String, String) */
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		// Nothing is posted without a listener; the runnable builds the dispatch data on the
		// handler's thread.
		if(this.m_onSEManagerConnection != null) {
			this.m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData dispatchData = SEMDispatchData.getInstance();
					dispatchData.setType(api);
					dispatchData.setStatus(status);
					dispatchData.setMessage(message);

					// listener의 dispatch 이벤트에 dispatchData를 전달함
					getSEManagerConnection(CertiUSIM.this).onDispatchAPI(dispatchData);
				}
			});
		}
	}

	/** @see com.cysanix.smarttouch.sem.tools.network.AbstractWorker.OnWorkerListener#onTerminateFromWorker(APITypeCode, APIResultCode, Object) */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		
		try {
				// For ICCID and IMSI results the data is cast to STUSIMInfo and dumped to the log.
				// A null or differently typed result throws here and is only logged.
				if(APITypeCode.MGR_CERTI_USIM_GET_ICCID.equals(api)) {
					((STUSIMInfo)resultData).dump((STUSIMInfo)resultData);
				} else if(APITypeCode.MGR_CERTI_USIM_GET_IMSI.equals(api)) {
					((STUSIMInfo)resultData).dump((STUSIMInfo)resultData);
				}
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			// Runs in finally, so the listener receives the result whether or not the dump above
			// succeeded.
			if(this.m_onSEManagerConnection != null) {
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						SEMResultData semResultData = SEMResultData.getInstance();
						semResultData.setType(api);
						semResultData.setResultCode(result);
						semResultData.setData(resultData);
						
						// listener의 result 이벤트에 결과 데이터를 전달함
						getSEManagerConnection(CertiUSIM.this).onResultAPI(semResultData);
					}
				});
			}			
		}
	}
	
	// =========================================================================
	// PRIVATE METHOD
	// =========================================================================
	/**
	 * 작동 가능한 상태인지 검사한다.<br>
	 * 
	 * @exception STIllegarStateException 컴퍼넌트 상태가 연결 상태가 아닌 경우, 발생
	 * @exception STIllegarSmartCardException 스마트카드를 사용할 수 없는 경우, 발생
	 * @exception STIllegarCompPermissionException 컴퍼넌트 권한이 없는 경우, 발생
	 */
	private void ensureReady() 
	throws STIllegarCompPermissionException, STIllegarSmartCardException, 
		   STIllegarStateException {
		LOG.info(">> beforeExecute()");
		
		// Checked first because the next line dereferences the repository.
		if(m_oGlobalRepository == null) throw new STIllegarStateException("***** component state is not connected !!");
		// Refreshed on every call, so each read uses the card the repository currently holds.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// The component must be in state 50; this is checked before the card so that a state
		// problem is reported first.
		if(getState() != 50) throw new STIllegarStateException("***** component state is not connected !!");
		if(m_oSmartcard == null) throw new STIllegarSmartCardException("***** smartcard is not available !!");
		// Permission is checked last, only after the state and card checks have passed.
		m_oGlobalRepository.checkPermissionComponents(getCompID()); // 작업을 수행할 권한이 있는지 체크
	}
}
