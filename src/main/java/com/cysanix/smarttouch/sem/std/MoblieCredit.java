/*
 * Manages the credit cards held on a smartcard for the STD_MCD component: it lists card AIDs,
 * reads the main card AID and sets a new main card. It does this by building command byte arrays
 * and sending them through the smartcard taken from the global repository. Each public call checks
 * m_strStId, component state, smartcard and permission, and stops if the worker pool is busy. It
 * then connects, selects the payment directory AID, runs its commands and disconnects in a finally
 * block. Results go into the shared fields cardAids, cardStatuses and mainCardAid. Worker
 * callbacks are passed on to the SEManagerConnection listener through the handler.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * SPEC---------------------------------------------------------------
 * 
 * [컴포넌트 기본 정보]
 * STD_MCD
 * 
 * [API함수]
 * getMainCard
 * no error: not empty AID
 * Error: null string
 * 
 * getCreditCards
 * no error: not null array of card AID string
 * Error: null string array
 * 
 * setMainCard
 * no error: true
 * Error: false
 * 
 * ------------------------------------------------------------------
 */
public class MoblieCredit extends AbstractSEM implements AbstractWorker.OnWorkerListener{
	public static final String COMPONENT_ID = "STD_MCD";
	/**
	 * Shared instance created lazily by getInstance; the Context of the first call is the one
	 * kept.
	 */
	public static MoblieCredit instance = null;
	
	/**
	 * Selected with cmdSELECT before the card commands in getCreditCards, setMainCard and
	 * getMainCard.
	 */
	public static final byte [] PAYMENT_SYS_DIRECTORY_AID = {(byte)0x32,(byte)0x50,(byte)0x41,(byte)0x59,(byte)0x2E,(byte)0x53,(byte)0x59,(byte)0x53,(byte)0x2E,(byte)0x44,(byte)0x44,(byte)0x46,(byte)0x30,(byte)0x31};

    /* 카드 슬롯 갯수 */
    public static final int CARD_SLOT_COUNT=10;

    /* CARD 존재여부 확인 */
    public static final byte BYTE_PAYMENT_SYS_NOEXIST = 0x00;
    /**
     * A slot whose status byte is BYTE_PAYMENT_SYS_EXIST or BYTE_PAYMENT_SYS_MASTER counts as
     * holding a card; only the master value marks the main card.
     */
    public static final byte BYTE_PAYMENT_SYS_EXIST = 0x0F;
    public static final byte BYTE_PAYMENT_SYS_MASTER = (byte)0xFF;
        
    /* 카드 index 별 상태 저장 */
    public byte cardStatuses[][] = new byte[CARD_SLOT_COUNT][2];
    /**
     * Number of occupied slots found by the last successful loadCardStatus; it sets the length of
     * cardAids.
     */
    public int cardCount;

    /* FCI TEMPLATE TAG */
    public static final byte BYTE_TAG_FCI_TEMPLATE = (byte)0xA5;
    
    /**
     * Filled by getCreditCards and returned to the caller; it is null after a failure or when the
     * directory select returns null.
     */
    public String[] cardAids;
    /**
     * Set by getMainCard, and also as a side effect of getCreditCards when a slot has the master
     * status.
     */
    public String mainCardAid;
    
    /**
     * 생성자, 상위 클래스인 AbstractSEM로 해당 파라미터를 전달하여 상위클래스에서 필요한 데이터를 셋팅하여 상속할 수 있도록 한다.
     * 컴포넌트 아이디는 하위 컴포넌트에서 필요한 데이터일 수 있기 때문에 추가로 생성자에서 넘겨준다.
     * 
     * @param context
     * @param strCompID
     */
    public MoblieCredit(Context context, String strCompID){
		super(context, strCompID);
		LOG.info(">> Credit()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", strCompID);
    }
    
    /**
     * 해당 컴포넌트에 대한 인스턴스를 생성
     *  AbstarctSEM을 상속한 클래스는 
     *  이처럼 static으로 getInstance()를 만들어서 
     *  인스턴스당 접근의 개수를 제한할 수 있다.
     * @param context
     */
    public static MoblieCredit getInstance(Context context){
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
        // Later calls return the existing object and ignore their context argument.
        if(instance == null){
            instance = new MoblieCredit(context, COMPONENT_ID);
        }
        return instance;
    }
    
	/* (non-Javadoc)
     * @see com.cysanix.smarttouch.sem.AbstractSEM#finalize()
     */
    @Override
    public void finalize() {
    	LOG.info(">> finalize()");
    	super.finalize();
    }
    
    /**
     * Smartcard library를 이용하여 Smartcard에 
     * 등록되어 있는 모든 카드에 대한 카드 AID들을
     * String[] 형태로 return한다.
     */
    public String[] getCreditCards(){
		LOG.info(">> getCreditCards()");
        // Both result fields are cleared first, so a failed call never returns AIDs from an
        // earlier call.
        cardAids=null;
        mainCardAid=null;
        try {
            if(m_strStId==null || m_strStId.length()<1)
                throw new STIllegarStIdException("***** invalid stId");
            checkConnectionState();
            // A running worker task may be using the smartcard, so this call fails rather than
            // sending commands at the same time.
            if(WorkerPoolExecutor.getInstance().isWorking())
                throw new Exception("***** smartcard is working");
        	int nResult = m_oSmartcard.connect();
        	if(nResult < 0) throw new Exception("[ smartCard.connect() failed ]");

            if(m_oSmartcard.cmdSELECT(PAYMENT_SYS_DIRECTORY_AID) != null){
                // loadCardStatus allocates a new cardAids sized to the occupied slot count, and
                // the loop below fills it slot by slot.
                loadCardStatus();
                for(int nCardIdx=0;nCardIdx<10;nCardIdx++){
                    loadCardAidByIndex(cardStatuses[nCardIdx]);
                }
            }
        } catch (Exception e) {
        	LOG.error(e);
        	cardAids=null;
        } finally {
			// Disconnect runs on success and on every exception after the guards, because it sits
			// in finally.
			if(m_oSmartcard!=null){
				m_oSmartcard.disconnect();
			}
		}
        return cardAids;
    }
    
    public boolean setMainCard(String strAid){
        LOG.info(">> setMainCard()");
        LOG.info("++ aid : [%s]", strAid);
        try {
            if(strAid==null || strAid.length()<1)
                throw new IllegalArgumentException("***** aid is invalid !!");
            if(m_strStId==null || m_strStId.length()<1)
                throw new STIllegarStIdException("***** invalid stId");
            checkConnectionState();
            if(WorkerPoolExecutor.getInstance().isWorking())
                throw new Exception("***** smartcard is working");
        	int nResult = m_oSmartcard.connect();
        	if(nResult < 0) throw new Exception("[ smartCard.connect() failed ]");
        	
            // The select result is not checked here; only the response to the main-card command
            // decides the return value.
            m_oSmartcard.cmdSELECT(PAYMENT_SYS_DIRECTORY_AID);
            // The hex string becomes raw AID bytes, which are sent as the command data; any
            // nonzero return turns into false through the catch.
            if(sendSetMainCard(BinaryUtil.parseHexString(strAid)) != 0)
                throw new Exception("[ CreditcardManager::setMainCard : FALSE!!!! ]");
        } catch (Exception e) {
        	LOG.error(e);
            return false;
        } finally {
	        	if(m_oSmartcard!=null){
	        		m_oSmartcard.disconnect();
	        	}
		}
        return true;
    }
    
    /**
     * Smartcard library를 이용하여 Smartcard에 
     * 등록되어 있는 Master card 정보를
     * String형태로 return한다.
     */
    public String getMainCard(){
		LOG.info(">> getMainCard()");
        mainCardAid=null;
        try {
            if(m_strStId==null  || m_strStId.length()<1)
                throw new STIllegarStIdException("***** invalid stId");
            checkConnectionState();
            if(WorkerPoolExecutor.getInstance().isWorking())
                throw new Exception("***** smartcard is working");
        	int nResult = m_oSmartcard.connect();
        	if(nResult < 0) throw new Exception("[ smartCard.connect() failed ]");

            // mainCardAid stays null if the select response is too short or an exception occurs.
            selectAndReadMainCard(PAYMENT_SYS_DIRECTORY_AID);
        } 
        catch (Exception e) {
        	LOG.error(e);
        	mainCardAid=null;
        } finally {
        	if(m_oSmartcard!=null){
        		m_oSmartcard.disconnect();
        	}
		}
        return mainCardAid;
    }
    
    /**
     * Callers depend on this method to refresh m_oSmartcard from the repository before they call
     * connect. The state must equal 50 and the smartcard must be non-null. The component
     * permission check runs last.
     */
    private void checkConnectionState()
            throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException
    {
        LOG.info(">> beforeExecute()");
        if(m_oGlobalRepository == null)
            throw new STIllegarStateException("***** component state is not connected !!");

        // The smartcard is read before the state check, so m_oSmartcard reflects the repository
        // even when a later check throws.
        m_oSmartcard = m_oGlobalRepository.getISmartcard();

        if(getState() != 50)
            throw new STIllegarStateException("***** component state is not connected !!");
        if(m_oSmartcard == null)
            throw new STIllegarSmartCardException("***** smartcard is not available !!");

        m_oGlobalRepository.checkPermissionComponents(getCompID());
    }

    private boolean loadCardStatus(){
        LOG.info(">> cmdGETDATAforPaymentSysStatus()");
        // A fixed 5-byte request whose last byte, 0x14 = 20, asks for 2 bytes for each of the 10
        // slots.
        byte[] arrCmd = new byte[5];
        arrCmd[0] = (byte)0x00;
        arrCmd[1] = (byte)0xCA;
        arrCmd[2] = (byte)0x01;
        arrCmd[3] = (byte)0x00;
        arrCmd[4] = (byte)0x14;

        byte[] response = m_oSmartcard.transmit(arrCmd);

        if(m_oSmartcard.isResponseSuccess(response)){
            // count the slots holding a card or the master card
            cardCount = 0;
            for(int idx=0;idx<CARD_SLOT_COUNT;idx++){
                if( response[1+idx*2] == BYTE_PAYMENT_SYS_EXIST ||
                	response[1+idx*2] == BYTE_PAYMENT_SYS_MASTER  )
                    cardCount++;
            }
            LOG.info("++ mCardCount : [%s]", cardCount);
            LOG.info("++ cmdGETDATAforPaymentSysStatus : [%s]", Util.byteArrayToHexString(response));

            // Only the array is created here; its entries stay null until loadCardAidByIndex fills
            // them.
            cardAids = new String[cardCount];
            for(int idx = 0; idx < CARD_SLOT_COUNT; idx++){
                // Each cardStatuses row holds the pair of response bytes for that slot. Byte 0 is
                // later used as the slot parameter of the per-slot request, and byte 1 is the
                // status tested in loadCardAidByIndex.
                cardStatuses[idx][0] = response[idx*2];
                cardStatuses[idx][1] = response[idx*2+1];
            }

            return true;
        }

        return false;
    }    

    /**
     * Reads one slot's AID and stores it in the next free entry of cardAids. A first request is
     * sent without a length. If the reply starts with 0x6C, its second byte is used as the length
     * and the request is sent again. If it starts with 0xA5 (BYTE_TAG_FCI_TEMPLATE), the AID is
     * read from that reply directly. In both cases byte 8 holds the AID length and the AID starts
     * at byte 9.
     */
    private boolean loadCardAidByIndex(byte[] xCardStatus){
        LOG.info(">> cmdGETDATAforPaymentSysByIndex()");
        LOG.info("++ status : [%s]", Util.byteArrayToHexString(xCardStatus));

        // Empty slots send no command and take no cardAids entry, which keeps the fill count in
        // line with cardCount.
        if(xCardStatus[1] == BYTE_PAYMENT_SYS_NOEXIST)          return false;

        // Slot indices on the card start at 1 and may have gaps, so each AID fills the next
        // unset entry of cardAids.
        int idx=0;
        while(idx < cardAids.length && cardAids[idx] != null) idx++;
        byte lenRes = 0;

        byte[] request1 = new byte[5];
        request1[0] = (byte)0x00;
        request1[1] = (byte)0xCA;
        request1[2] = (byte)0x01;            
        byte[] request2 = new byte[5];
        request2[0] = (byte)0x00;
        request2[1] = (byte)0xCA;
        request2[2] = (byte)0x01;

        // The slot byte from cardStatuses becomes the fourth byte of both requests. request1 keeps
        // a zero length byte, and request2 gets its length from the first reply.
        request1[3] = xCardStatus[0];
        request2[3] = xCardStatus[0];

        byte[] response1 = m_oSmartcard.transmit(request1);
        if(response1 != null){
            if(response1[0] == (byte)0x6C){
                request2[4] = response1[1];
                // Example: a first reply of 6C 20 gives lenRes 32. The second reply then carries
                // 32 data bytes, and its status words sit at indices 32 and 33.
                lenRes = request2[4];
                LOG.info("++ lenRes : [%s]", (int)lenRes);

                byte[] response2 = m_oSmartcard.transmit(request2);
                if(response2 != null){
                    if( response2[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0] && 
                        response2[lenRes + 1] == AbstractSmartcard.RESULT_SUCCESS[1] ){
                        byte lenAID=response2[8];
                        LOG.info("++ lenAID : [%s]", (int)lenAID);

                            LOG.info("++ aidIndex : [%s]", idx);
                            cardAids[idx] = "";
                            // Example: with lenAID 7, bytes 9 to 15 of the reply become a
                            // 14-character hex string.
                            cardAids[idx] = BinaryUtil.toHexString(response2, 9, lenAID);
                            LOG.info("++ mCardAids[" + idx +"] "+"SUCCESS!!");

                            if(xCardStatus[1] == BYTE_PAYMENT_SYS_MASTER){
                                mainCardAid = cardAids[idx];
                                LOG.info("++ mCardAids[" + idx +"] "+"is MAINCARD!!");
                            }
                    }else{
                        LOG.info("++ cmdGETDATAforPaymentSysByIndex-2\n" + BinaryUtil.toHexString(response2, 0, response2.length));
                        return false;
                    }
                }else{
                    return false;
                }
            }else if(response1[0] == (byte)0xA5){
                byte lenAID=response1[8];
                LOG.info("++ lenAID : [%s]", (int)lenAID);

                    LOG.info("++ aidIndex : [%s]", idx);
                    cardAids[idx] = "";
                    cardAids[idx] = BinaryUtil.toHexString(response1, 9, lenAID);
                    LOG.info("++ mCardAids[" + idx +"] "+"SUCCESS!!");

                    if(xCardStatus[1] == BYTE_PAYMENT_SYS_MASTER){
                        mainCardAid = cardAids[idx];
                        LOG.info("++ mCardAids[" + idx +"] "+"is MAINCARD!!");
                    }
            }else{
                // Any other first reply byte is only logged, and the method still returns true
                // with no AID stored.
                LOG.info("++ cmdGETDATAforPaymentSysByIndex-1\n" + BinaryUtil.toHexString(response1, 0, response1.length));
            }	
        }else{
            return false;
        }
        return true;
    }

	/**
	 * Takes the main card AID from fixed offsets of the select response. The byte at index 26
	 * gives the AID length and the AID starts at index 27. A response of 27 bytes or fewer sets
	 * mainCardAid to null and returns false.
	 */
	private boolean selectAndReadMainCard(byte[] xSelectAID){
        boolean ret = true;

        LOG.info(">> cmdSELECTandGetMain()");
        LOG.info("++ aid : [%s]", Util.byteArrayToHexString(xSelectAID));
        byte[] response = m_oSmartcard.cmdSELECT(xSelectAID);
		if(response.length > 27 ){
            // success.
            mainCardAid = BinaryUtil.toHexString(response, 27, response[26]);
        }
        else{
            mainCardAid = null;
            ret = false;
        }
        return ret;
    }

    /**
     * 해당 AID를 SC내부의 master 권한을 가진 컴포넌트에 저장한다.
     * Success: 0 if the master card changed.
     * Error: -8 if failure was occurred during the SET_MAIN_CARD command process.
     * 
     * @param xAid
     * used to set master card.
     */
    private int sendSetMainCard(byte[] xAid){
        LOG.info(">> cmdPUTDATAforSetMainCard()");
        LOG.info("++ aid : [%s]", Util.byteArrayToHexString(xAid));
        int length = xAid.length;
        // The command is a 5-byte header followed by the AID. Example: an 8-byte AID gives a
        // 13-byte command with arrCmd[4] = 8.
        byte[] arrCmd = new byte[5 + length];
        arrCmd[0] = (byte)0x00;
        arrCmd[1] = (byte)0xDA;
        arrCmd[2] = (byte)0x00;
        arrCmd[3] = (byte)0x00;
        // The length is cast to a byte, so only the low 8 bits of the AID length are sent.
        arrCmd[4] = (byte)length;
        for(int idx=0;idx<length;idx++){
            arrCmd[idx+5] = xAid[idx];
        }
        byte[] response = m_oSmartcard.transmit(arrCmd);
        // any error response or no response yields -8
        int ret = -8;
        if(response != null){
            LOG.info("++ cmdPUTDATAforSetMainCard : [%s]", Util.byteArrayToHexString(response));

            // Success is judged only by the first two bytes of the response, compared with
            // RESULT_SUCCESS.
            if( response[0] == AbstractSmartcard.RESULT_SUCCESS[0] &&
                response[1] == AbstractSmartcard.RESULT_SUCCESS[1] )
                ret = 0;
        }

        return ret;
    }
    
    /**
     * Worker 인터페이스를 구현한 Worker 객체에서 
     * Executing상태를 가진 작업이 막 시작되는 시점에 호출되어 현재 
     * 수행중인 작업에 대한 상태를 전달 받는다.
     * 
     * @param api     : 작업 중인 장치에 대한 APITypeCode
     * @param status  : 작업 시작에 대한 status 값을 전달 받는다.
     * @param message : working에 대한 message 값을 받는다.
     */
    @Override
    public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		// With no listener registered, the event is only logged and then dropped.
		if(m_onSEManagerConnection!=null){
			// Posting to m_oHandler makes the listener run on the handler's thread. The shared
			// dispatch object is filled inside the Runnable, just before onDispatchAPI reads it.
			m_oHandler.post(new Runnable() {
				public void run() {
					SEMDispatchData oSEMDispatchData = SEMDispatchData.getInstance();
					oSEMDispatchData.setType(api);
					oSEMDispatchData.setStatus(status);
					oSEMDispatchData.setMessage(message);
					
			        ((SEManagerConnection) m_onSEManagerConnection).onDispatchAPI(oSEMDispatchData);
				}
			});
		}
	}

    /**
     * Worker 인터페이스를 구현한 Worker 객체에서 
     * runnable task에 대한 종료가 완전히 이루어진 상태에서 
     * 해당 내용이 전달되는 시점에 호출된다.
     * 
     * @param api    : 작업 중인 장치에 대한 APITypeCode
     * @param result : Task 수행에 대한 결과값 전달
     * @param data   : 추가적으로 전달되어야 하는 결과에 대한 객체값, 
     * 						Collection 객체 일수도 있으며, 문자열 일수도 있다.
     */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object data) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", data);
		// Same forwarding as onDispatchFromWorker, but it builds an SEMResultData and calls
		// onResultAPI with the worker's result code and data.
		if(m_onSEManagerConnection!=null){
			m_oHandler.post(new Runnable() {
				public void run() {
					SEMResultData oSEMResultData = SEMResultData.getInstance();
					oSEMResultData.setType(api);
					oSEMResultData.setResultCode(result);
					oSEMResultData.setData(data);
					
			        ((SEManagerConnection) m_onSEManagerConnection).onResultAPI(oSEMResultData);
				}
			});
		}
	}

	/**
	 * Runs the same checks as the public calls, which also refresh m_oSmartcard, and then asks the
	 * repository whether the given applet AID is permitted; each failure comes out as the matching
	 * exception.
	 */
	private void checkAppletPermissions(String strAid)
			throws STIllegarAidPermissionException,
			STIllegarCompPermissionException, STIllegarSmartCardException,
			STIllegarStateException {
    	LOG.info(">> beforeExecute()");
    	checkConnectionState();
        m_oGlobalRepository.checkPermissionApplets(strAid);
	}
    
}
