/*
 * Gives one shared component access to payment cards on the secure element, using the smart card
 * held by a global repository. Three request methods check input and permissions, then queue a
 * network worker on the shared pool with this object as its listener. Worker callbacks and early
 * failures reach the registered connection listener as tasks posted to the handler. The
 * synchronous methods connect the smart card, select PPSE_AID, exchange GET DATA or PUT DATA
 * commands, and disconnect in finally whenever a smart card is set. Those methods refuse to run
 * while the worker pool reports work, and they share the mutable fields mCardAids, mainCardAid,
 * cardCount, cardIndex and paymentSysStatus.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestBlockingApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueMobileCard;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestSetPPSE;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Listens to its own workers, so the outcome of each queued request comes back through
 * onDispatchFromWorker and onTerminateFromWorker.
 */
public class Credit extends AbstractSEM implements AbstractWorker.OnWorkerListener {

    public static final String COMPONENT_ID = "STD_CRD";
    /**
     * Application identifier selected before the slot reads and before the main card is read or
     * set.
     */
    public static final byte[] PPSE_AID = { 0x32,0x50,0x41,0x59,0x2E,0x53,0x59,0x53,0x2E,0x44,0x44,0x46,0x30,0x31 };
    
    /**
     * Filled lazily by getInstance. It is public and not final, so other code can read it or
     * replace it.
     */
    public static Credit sInstance = null;
    
    /**
     * Number of slots in the status reply. readPaymentSysStatus reads two bytes per slot, so the
     * reply needs at least 20 data bytes, which matches the Le of 20 in its command.
     */
    public static final int MAX_CARD_COUNT = 10;
    /**
     * Holds one pair per slot, copied from the status reply. Byte 0 is sent as P2 when that slot
     * is read, and byte 1 is the slot's status byte.
     */
    public byte[][] paymentSysStatus = new byte[MAX_CARD_COUNT][2];
    
    /**
     * Sized to cardCount and filled in slot order by readPaymentSysByIndex. It is null after any
     * failure in getCreditCards.
     */
    public String[] mCardAids;
    public String mainCardAid;
    /**
     * Number of slots whose status is EXIST or MASTER in the last successful status reply.
     */
    public int cardCount;
    /**
     * Next free position in mCardAids. It advances only when an AID is actually stored.
     */
    public int cardIndex;

    /**
     * A slot reply that starts with this tag carries the AID length at byte 8 and the AID itself
     * from byte 9.
     */
    public static final byte BYTE_TAG_FCI_TEMPLATE = (byte) 0xA5;
    public static final byte BYTE_PAYMENT_SYS_EXIST = (byte) 0x0F;
    public static final byte BYTE_PAYMENT_SYS_MASTER = (byte) 0xFF;
    public static final byte BYTE_PAYMENT_SYS_NOEXIST = (byte) 0x00;

    public Credit(Context context, String compId) {
        super(context, compId);

        LOG.info(">> Credit()");    	
        LOG.info("++ context : [%s]", context);
        LOG.info("++ compId : [%s]", compId);
    }

    /**
     * Creates the instance on the first call only. Later calls return that same object whatever
     * context they pass, so the first context is the one kept.
     */
    public static Credit getInstance(Context context) {

        LOG.info(">> getInstance()");    	
        LOG.info("++ context : [%s]", context);

        if(sInstance == null) {
            sInstance = new Credit(context, COMPONENT_ID);
        }
        return sInstance;
    }

    @Override
    public void finalize() {    	
        LOG.info(">> finalize()");

        super.finalize();
    }

    /**
     * Validates the arguments and stId, checks component and applet permission, then queues the
     * issue worker. Every check failure is mapped to a distinct APIResultCode.
     */
    public void requestIssueMCard(String aid, String appletVersion) {
        
        LOG.info(">> requestIssueMCard()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);
        
        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {
            if(aid == null || aid.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(appletVersion == null || appletVersion.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            // This call also runs checkComponentState, which refreshes m_oSmartcard before that
            // field is handed to the worker below.
            checkAidPermission(aid);

            final SEMAppInfo appInfo = 
                    m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            
            // On success nothing is reported here. The outcome arrives later through
            // onTerminateFromWorker, once the worker finishes.
            WorkerPoolExecutor.getInstance().execute(
                    new WorkerToRequestIssueMobileCard(
                            m_oContext,
                            m_oSmartcard,
                            m_strStId,
                            generateIccid(),
                            appInfo.getPkgName(), 
                            COMPONENT_ID,
                            aid,
                            appletVersion,
                            this
                            ));
            
        } catch (IllegalArgumentException e) {
            // Each handler records its code and returns. The finally block still runs after the
            // return and sees that code.
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;
            return;
        } catch (STIllegarStIdException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_STID;
            return;
        } catch (STIllegarStateException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
            return;
        } catch (STIllegarSmartCardException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
            return;
        } catch (STIllegarCompPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
            return;
        } catch (STIllegarAidPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
            return;
        } catch(Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
            return;
        } finally {

            // Only failures are posted from here, on the handler's thread. Nothing is delivered if
            // no connection listener is set when the task runs.
            if(!APIResultCode.SUCCESS.equals(resultCode)) {

                final SEMResultData resultData = SEMResultData.getInstance(
                        APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD,
                        resultCode,
                        null);

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(m_onSEManagerConnection != null) {
                            m_onSEManagerConnection.onResultAPI(resultData);
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows the same flow as requestIssueMCard but queues the blocking worker. Failures are
     * reported under the MGR_APPLET_REQUEST_BLOCKING_APPLET type.
     */
    public void requestBlockingApplet(String aid, String appletVersion) {

        LOG.info(">> requestBlockingApplet()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);
        
        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {
        	
            if(aid == null || aid.length() < 1) {
            	throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(appletVersion == null || appletVersion.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            checkAidPermission(aid);
            
            final SEMAppInfo appInfo = 
                    m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            
            WorkerPoolExecutor.getInstance().execute(
                    new WorkerToRequestBlockingApplet(
                            m_oContext,
                            m_oSmartcard,
                            m_strStId,
                    generateIccid(),
                    appInfo.getPkgName(), 
                    COMPONENT_ID,
                    aid,
                            appletVersion,
                            this
                            ));
        } catch (IllegalArgumentException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;
            return;
        } catch (STIllegarStIdException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_STID;
            return;
        } catch (STIllegarStateException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
            return;
        } catch (STIllegarSmartCardException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
            return;
        } catch (STIllegarCompPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
            return;
        } catch (STIllegarAidPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
            return;
        } catch(Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
            return;
        } finally {

            if(!APIResultCode.SUCCESS.equals(resultCode)) {

                final SEMResultData resultData = SEMResultData.getInstance(
                        APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET,
                        resultCode,
                        null);

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(m_onSEManagerConnection != null) {
                            m_onSEManagerConnection.onResultAPI(resultData);
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows the same flow as requestIssueMCard but queues the PPSE worker. Only aid is validated
     * here; appletVersion goes to the worker as given, even when it is null or empty.
     */
    public void requestSetPPSE(String aid, String appletVersion) {

        LOG.info(">> requestSetPPSE()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);

        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {
        	
            if(aid == null || aid.length() < 1) {
            	throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            checkAidPermission(aid);

            final SEMAppInfo appInfo = 
                    m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            
            WorkerPoolExecutor.getInstance().execute(
                    new WorkerToRequestSetPPSE(
                            m_oContext,
                            m_oSmartcard,
                            m_strStId,
                            generateIccid(),
                            appInfo.getPkgName(), 
                            COMPONENT_ID,
                            aid,
                            appletVersion,
                            this
                            ));
            
        } catch (IllegalArgumentException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;
            return;
        } catch (STIllegarStIdException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_STID;
            return;
        } catch (STIllegarStateException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
            return;
        } catch (STIllegarSmartCardException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
            return;
        } catch (STIllegarCompPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
            return;
        } catch (STIllegarAidPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
            return;
        } catch(Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
            return;
        } finally {

            if(!APIResultCode.SUCCESS.equals(resultCode)) {

                final SEMResultData resultData = SEMResultData.getInstance(
                        APITypeCode.STD_CRD_REQUEST_SET_PPSE,
                        resultCode,
                        null);

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(m_onSEManagerConnection != null) {
                            m_onSEManagerConnection.onResultAPI(resultData);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Returns the AIDs of registered cards in slot order, or null on any failure. As a side effect
     * it sets mainCardAid when a slot is marked as the master. mCardAids, mainCardAid and
     * cardIndex are reset first, so no data from an earlier call survives.
     */
    public String[] getCreditCards() {

        LOG.info(">> getCreditCards()");

        mCardAids = null;
        mainCardAid = null;
        cardIndex = 0;
        
        try {

            if(m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            checkComponentState();

            // Refused while the pool is busy, because queued workers were given this same smart
            // card object.
            if (WorkerPoolExecutor.getInstance().isWorking()) {
                throw new Exception("***** smartcard is working");
            }

            if(m_oSmartcard.connect() < 0) {
                throw new Exception("[ smartCard.connect() failed ]");
            }
		
		    byte[] responseSelect = m_oSmartcard.cmdSELECT(PPSE_AID);
		
		    // A null SELECT reply skips both reads, so the method returns null.
		    if (responseSelect != null) {
	
		        readPaymentSysStatus();
	        	// Every slot is visited. readPaymentSysByIndex returns early for slots whose
	        	// status byte is zero, so only registered slots issue GET DATA.
	        	for(int index = 0x00; index < MAX_CARD_COUNT; index++) {	        			
		            readPaymentSysByIndex(paymentSysStatus[index]);
		        }
        	}

        } catch(Exception e) {
        	
            // Any exception discards partial results so callers see null. This includes a card
            // reply shorter than the indexes read from it, which surfaces as an array index
            // exception.
            mCardAids = null;
            cardIndex = 0;
        
            LOG.error(e);

        } finally {    

        	if (m_oSmartcard != null) {
        		m_oSmartcard.disconnect();
        	}
        }

        return mCardAids;
    }

    
    /**
     * Runs a full getCreditCards exchange with the card, so it has the same preconditions and also
     * overwrites mCardAids and mainCardAid.
     */
    public boolean isAvailableRecord() {
    	
        LOG.info(">> isAvailableRecord()");
        
        // A null from getCreditCards covers both an empty card and any failure, and this method
        // reports both as available.
        int countMax = 10;
        
        String[] creditCards = getCreditCards();
        
        // 등록된 카드가 없거나, 등록된 카드수가 countMax 미만인 경우
        if (creditCards == null || creditCards.length < countMax) {
        	return true;
        }
        
        return false;
    }
    
    /**
     * Reads the main card AID from the SELECT reply alone, without GET DATA. It returns null on
     * any failure or when the reply carries no main card.
     */
    public String getMainCard() {
    	
    	LOG.info(">> getMainCard()");
    	
        mainCardAid = null;
    	
    	try {
    		
            if(m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }
            
            checkComponentState();
            
            if (WorkerPoolExecutor.getInstance().isWorking()) {
                throw new Exception("***** smartcard is working");
            }
            
            if(m_oSmartcard.connect() < 0) {
                throw new Exception("[ smartCard.connect() failed ]");
            }
            
            // Fills mainCardAid from the SELECT reply. A null reply throws inside, and the catch
            // below turns that into a null result.
            selectAndGetMain(PPSE_AID);

    	} catch(Exception e) {
    		
    		mainCardAid =null;
    		
    		LOG.error(e);
    		
       	} finally {    

       		if (m_oSmartcard != null) {
       			m_oSmartcard.disconnect();
       		}
       	}
        
       	String aid = mainCardAid;
   	
       	return aid;
   	
    }

    /**
     * Returns true only when the card accepts the PUT DATA command. Any validation, state,
     * connection or card failure gives false.
     */
    public boolean setMainCard(String aid) {
    	
    	LOG.info(">> setMainCard()");
    	LOG.info("++ aid : [%s]", aid);
    	
    	boolean result = true;
    	
    	try {
    		
            if(aid == null || aid.length() < 1) {
            	throw new IllegalArgumentException("***** aid is invalid !!");
            }
            
    		if(m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }
            
            checkComponentState();
            
            if (WorkerPoolExecutor.getInstance().isWorking()) {
                throw new Exception("***** smartcard is working");
            }
            
            if(m_oSmartcard.connect() < 0) {
                throw new Exception("[ smartCard.connect() failed ]");
            }
            
            // The SELECT reply is not checked. Only the PUT DATA status word decides the result.
            m_oSmartcard.cmdSELECT(PPSE_AID);
            
            // The aid arrives as hex text and is parsed to bytes; for example, "0102030405"
            // becomes five data bytes in the command.
            if (setMainCardAid(BinaryUtil.parseHexString(aid)) == 0) {
                result = true;
            } else {
                throw new Exception("[ CreditcardManager::setMainCard : FALSE!!!! ]");
            }

    	} catch(Exception e) {
    		
    		result = false;
    		
    		LOG.error(e);
    		
       	} finally {    

       		if(m_oSmartcard != null) {
       			m_oSmartcard.disconnect();
       		}
       	}
    	
   		return result;
    	
    }
    
    /**
     * Forwards a worker progress event: tid goes into the status field and stdPkgId into the
     * message field. Nothing is posted if no connection listener is set at the time of the call.
     */
    @Override
    public void onDispatchFromWorker(final APITypeCode type, final String tid, final String stdPkgId) {
        LOG.info(">> onDispatchFromWorker()");
        LOG.info("++ api : [%s]", type);
        LOG.info("++ status : [%s]", tid);
        LOG.info("++ message : [%s]", stdPkgId);
        
        if(m_onSEManagerConnection != null) {

            m_oHandler.post(new Runnable() {
                @Override
                public void run() {

                    SEMDispatchData dispatchData = 
                            SEMDispatchData.getInstance();
                    dispatchData.setType(type);
                    dispatchData.setStatus(tid);
                    dispatchData.setMessage(stdPkgId);

                    m_onSEManagerConnection.onDispatchAPI(dispatchData);
                }
            });
        }
    }
    
    /**
     * Receives the end of every worker this class queues, whether it succeeded or failed, and
     * hands it to the listener on the handler's thread.
     */
    @Override
    public void onTerminateFromWorker(final APITypeCode type, 
            final APIResultCode code, final Object result) {

        LOG.info(">> onTerminateFromWorker()");
        LOG.info("++ api : [%s]", type);
        LOG.info("++ result : [%s]", code);
        LOG.info("++ resultData : [%s]", result);
        
        try {            
            
            // For the three request types, result is cast to String only for logging. Any other
            // object throws a ClassCastException, which is logged, and finally still delivers the
            // result.
            if(APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD.equals(type)) {
                String tid = (String) result;
                LOG.info("++ tid : [%s]", tid);
            } else if(APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET.equals(type)) {
                String tid = (String) result;
                LOG.info("++ tid : [%s]", tid);
            } else if(APITypeCode.STD_CRD_REQUEST_SET_PPSE.equals(type)) {
                String tid = (String) result;
                LOG.info("++ tid : [%s]", tid);
            }
            
        } catch(Exception e) {
            LOG.error(e);
        } finally {
            
            // The type, code and result object are passed on unchanged.
            if(m_onSEManagerConnection != null) {

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        
                        SEMResultData resultData = 
                                SEMResultData.getInstance();
                        resultData.setType(type);
                        resultData.setResultCode(code);
                        resultData.setData(result);
                        
                        m_onSEManagerConnection.onResultAPI(resultData);
                    }
                });
            }
        }
    }

    /**
     * Precondition for every card access: the repository exists, the state equals 50, a smart card
     * is available and this component has permission. The checks run in that order.
     */
    private void checkComponentState() throws STIllegarCompPermissionException,
        STIllegarSmartCardException, STIllegarStateException {

        LOG.info(">> beforeExecute()");

        if(m_oGlobalRepository == null) {
            throw new STIllegarStateException(
                    "***** component state is not connected !!");
        }

        // The field is assigned before the state test, so after a normal return m_oSmartcard is
        // the repository's current smart card.
        m_oSmartcard = m_oGlobalRepository.getISmartcard();

        // 50: connected state
        if(getState() != 50) {
            throw new STIllegarStateException(
                    "***** component state is not connected !!");
        }

        if(m_oSmartcard == null) {
            throw new STIllegarSmartCardException(
                    "***** smartcard is not available !!");
        }

        // This permission check runs last, only once the state and the smart card are valid.
        m_oGlobalRepository.checkPermissionComponents(getCompID());
    }

    /**
     * Adds an applet permission check for the given aid on top of checkComponentState. That state
     * check also refreshes m_oSmartcard.
     */
    private void checkAidPermission(String aid)
            throws STIllegarAidPermissionException,
            STIllegarCompPermissionException, STIllegarSmartCardException,
            STIllegarStateException {

        LOG.info(">> beforeExecute()");

        checkComponentState();
        m_oGlobalRepository.checkPermissionApplets(aid);
    }
    
	/**
	 * Reads the ten slot records, counts the registered slots, allocates mCardAids to that count
	 * and copies every pair into paymentSysStatus. It returns false, and changes none of these
	 * fields, when the reply is not a success.
	 */
	private boolean readPaymentSysStatus() {

	      LOG.info(">> cmdGETDATAforPaymentSysStatus()");

	      boolean result = false;
	      // GET DATA (CLA 00, INS CA) with P1 01, P2 00 and Le 20.
	      byte[] cmd_GET_DATA_StatusOfAids = new byte[] { 0x00, (byte) 0xCA, 0x01, 0x00, (byte) 20 };
	      byte[] responseGetData = m_oSmartcard.transmit(cmd_GET_DATA_StatusOfAids);

	      if (m_oSmartcard.isResponseSuccess(responseGetData)) {
	    	  cardCount = 0;
	    	  
	    	  // responseGetData[index+ 1]가 0x0f(등록)나 0xff(메인카드)면 등록된 카드인 경우임.
	    	  for(int i = 0; i < MAX_CARD_COUNT; i++) {
	    		  
	    		  // Status bytes sit at odd offsets 1, 3, …, 19. For example, pairs (01,0F) and
	    		  // (02,FF) followed by eight pairs with status 00 give cardCount 2.
	    		  int responseIndex = (i*2) + 1;
	    	  
	    		  if((responseGetData[responseIndex] == BYTE_PAYMENT_SYS_EXIST || responseGetData[responseIndex] == BYTE_PAYMENT_SYS_MASTER)) {
	                      cardCount++;
	    		  }
	    	  }
	    	  
	          LOG.info("++ mCardCount : [%s]", cardCount);
	          LOG.info("++ cmdGETDATAforPaymentSysStatus : [%s]", Util.byteArrayToHexString(responseGetData));
	          
	          result = true;
	          // mCardAids exists only after a successful reply, so readPaymentSysByIndex relies on
	          // this call having succeeded first.
	          mCardAids = new String[cardCount];

	          for(int i = 0x00; i < MAX_CARD_COUNT; i++) {
	        	  
	        	  int responseIndex = i*2;
	        	  
	        	  paymentSysStatus[i][0] = responseGetData[responseIndex];
	        	  paymentSysStatus[i][1] = responseGetData[responseIndex + 1];
	          }
	      }
	      
	      return result;

	}

	/**
	 * Reads the AID for one slot and stores it at cardIndex. It also sets mainCardAid when the
	 * slot status is MASTER. It returns false for an empty slot, a null reply or a failed retry.
	 */
	private boolean readPaymentSysByIndex(byte[] _u8Idx) {
	    
		  LOG.info(">> cmdGETDATAforPaymentSysByIndex()");
	      LOG.info("++ status : [%s]", Util.byteArrayToHexString(_u8Idx));
	        
	      boolean result = false;
	        
	      if(_u8Idx[1] == BYTE_PAYMENT_SYS_NOEXIST) {
	    	  return false;
	      }	        
	        
	      int aidIndex = cardIndex;
	        
	      // Le 00 leaves the reply length to the card. P2, at index 3, is set below from the
	      // slot's first byte.
	      byte[] cmd_GET_DATA_AerForPaymentSystem1 = new byte[] { 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x00, (byte)0x00 };
	      byte[] cmd_GET_DATA_AerForPaymentSystem2 = new byte[] { 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x00, (byte)0x00 };
	        
	      cmd_GET_DATA_AerForPaymentSystem1[3] = _u8Idx[0];
	      cmd_GET_DATA_AerForPaymentSystem2[3] = _u8Idx[0]; 
	        
	      byte[] responseGetData1 = m_oSmartcard.transmit(cmd_GET_DATA_AerForPaymentSystem1);
	        
	      if (responseGetData1 == null) {
	    	  return false;
	      }
	        
	      // For example, a reply whose byte 8 is 07 yields bytes 9 to 15, stored as 14 hex
	      // characters.
	      if(responseGetData1[0] == BYTE_TAG_FCI_TEMPLATE) {
	        
	    	  byte lenAID = responseGetData1[8];
	            
	          LOG.info("++ lenAID : [%s]",  (int) lenAID);
	          LOG.info("++ aidIndex : [%s]", aidIndex);
	          
	          mCardAids[aidIndex] = "";
	          mCardAids[aidIndex] = BinaryUtil.toHexString(responseGetData1, 9, lenAID);
	            
	          LOG.info("++ mCardAids[" + aidIndex +"] SUCCESS!!");
	            
	          result = true;                

	          if(_u8Idx[1] == BYTE_PAYMENT_SYS_MASTER) {
	              mainCardAid = mCardAids[aidIndex];
	              LOG.info("++ mCardAids[" + aidIndex +"] is MAINCARD!!");
	          }

	          cardIndex++;
	            
	      } else if(responseGetData1[0] == (byte) 0x6C) {
	        
	    	  // Status 6C, with a length in the second byte, asks for that exact Le under ISO
	    	  // 7816, so the command is sent again with it.
	    	  cmd_GET_DATA_AerForPaymentSystem2[4] = responseGetData1[1];
	          byte lenRes = cmd_GET_DATA_AerForPaymentSystem2[4];
	            
	          LOG.info("++ lenRes : [%s]", (int) lenRes);
	            
	          byte[] responseGetData2 = m_oSmartcard.transmit(cmd_GET_DATA_AerForPaymentSystem2);

	          if (responseGetData2 == null) {
	        	  return false;
	          }

	          // The status word follows lenRes data bytes. For example, lenRes 0x20 puts the
	          // status word at offsets 32 and 33.
	          if(responseGetData2[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0] && responseGetData2[lenRes+1] == AbstractSmartcard.RESULT_SUCCESS[1]) {
	        	  
	        	  byte lenAID = responseGetData2[8];
	                
	              LOG.info("++ lenAID : [%s]",  (int) lenAID);
	              LOG.info("++ aidIndex : [%s]", aidIndex);
	                
	              mCardAids[aidIndex] = "";
	              mCardAids[aidIndex] = BinaryUtil.toHexString(responseGetData2, 9, lenAID);
	              LOG.info("++ mCardAids[" + aidIndex +"] SUCCESS!!");
	                
	              result = true;
	              if(_u8Idx[1] == BYTE_PAYMENT_SYS_MASTER) {
	                  mainCardAid = mCardAids[aidIndex];
	                  LOG.info("++ mCardAids[" + aidIndex +"] is MAINCARD!!");
	              }
	                
	              cardIndex++;
	                
	            } else {     
	            	LOG.info("++ cmdGETDATAforPaymentSysByIndex-2\n" + BinaryUtil.toHexString(responseGetData2, 0, responseGetData2.length));
	            	return false;
	            }
	            
	        } else {
	        	// Any other first byte is logged and counted as success with nothing stored, so
	        	// cardIndex does not advance and that mCardAids entry stays null.
	        	LOG.info("++ cmdGETDATAforPaymentSysByIndex-1\n" + BinaryUtil.toHexString(responseGetData1, 0, responseGetData1.length));
	            return true;
	        }
	        
	        return result;
	}
	

	/**
	 * Sends PUT DATA (INS DA, P1 00, P2 00) with the AID as data. It returns 0 when the card
	 * answers with success and -8 otherwise.
	 */
	private int setMainCardAid(byte[] mainCardAid) {
	
		LOG.info(">> cmdPUTDATAforSetMainCard()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(mainCardAid));
		
	    // -8 is returned for a null reply or for any status word other than success.
	    int result = -8;
	    int len = mainCardAid.length;
	    // The command is the header, then Lc, then the data; a five-byte AID gives a ten-byte
	    // command with Lc 05.
	    byte[] cmdPUTDATAforPaymentSystem = new byte[5 + len];
	    
	    cmdPUTDATAforPaymentSystem[0] = 0x00;
	    cmdPUTDATAforPaymentSystem[1] = (byte) 0xDA;
	    cmdPUTDATAforPaymentSystem[2] = 0x00;
	    cmdPUTDATAforPaymentSystem[3] = 0x00;
	    cmdPUTDATAforPaymentSystem[4] = (byte) len;
	    
	    for(int i = 0; i < len; i++) {
	    	cmdPUTDATAforPaymentSystem[5 + i] = mainCardAid[i];
	    }
	
	    byte[] responsePutData = m_oSmartcard.transmit(cmdPUTDATAforPaymentSystem);
	
	    if(responsePutData == null) {
	        return result;
	    }
	
	    LOG.info("++ cmdPUTDATAforSetMainCard : [%s]", Util.byteArrayToHexString(responsePutData));
	
	    // any status word other than success leaves -8
	    if(responsePutData[0]==AbstractSmartcard.RESULT_SUCCESS[0] && responsePutData[1]==AbstractSmartcard.RESULT_SUCCESS[1]) {
	    	result = 0x00;
	    }
	
		return result;
	}

	/**
	 * Selects aid and takes the main card AID from fixed offsets in the SELECT reply. It sets
	 * mainCardAid in both branches.
	 */
	private boolean selectAndGetMain(byte[] aid) {

		boolean flag = true;
		
	    LOG.info(">> cmdSELECTandGetMain()");
	    LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));
	    
	    byte[] responseSelect = m_oSmartcard.cmdSELECT(aid);
	    
	    // Byte 26 holds the AID length and the AID starts at byte 27. For example, byte 26 equal
	    // to 07 yields bytes 27 to 33 as 14 hex characters, while a reply of 27 bytes or fewer
	    // means no main card.
	    if(responseSelect.length > 27) {
	    	mainCardAid = BinaryUtil.toHexString(responseSelect, 27, responseSelect[26]);
	    } else {
	    	mainCardAid = null;
	    	flag = false;
	    }
	    
		return flag;
	}

}
