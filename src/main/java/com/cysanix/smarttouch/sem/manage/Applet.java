/*
 * Starts applet lock and unlock operations, addressed by AID, on a background worker and reports
 * their outcome to the registered SE manager listener. Each request method checks its arguments
 * and the stId, then the component state and permissions, and then queues a worker on the shared
 * WorkerPoolExecutor with this object as its listener. Failures before queuing are posted as a
 * result right away. Otherwise the worker reports progress through onDispatchFromWorker and the
 * final result through onTerminateFromWorker. Both callbacks post to m_oHandler, so the listener
 * runs on the handler's thread and not on the worker's.
 */
package com.cysanix.smarttouch.sem.manage;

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
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestUnLockApplet;

import kr.co.cymetor.utils.LOG;

public class Applet extends AbstractSEM implements AbstractWorker.OnWorkerListener {

    /**
     * Serves as this component's id, as the key for getAppInfo, and as the component id handed to
     * each worker.
     */
    public static final String COMPONENT_ID = "MGR_APPLET";

    public static Applet instance;

    /**
     * Creates the instance on the first call only; later calls return that same object and use
     * their context only for logging.
     */
    public static Applet getInstance(Context context) {
        LOG.info(">> getInstance()");
        LOG.info("++ context : [%s]", context);

        if (instance == null) {
            instance = new Applet(context, COMPONENT_ID);
        }
        return instance;
    }

    public Applet(Context context, String componentId) {
        super(context, componentId);
        LOG.info(">> Applet()");

        LOG.info("++ context : [%s]", context);
        LOG.info("++ compId : [%s]", componentId);
    }

    @Override
    public void finalize() {
        LOG.info(">> finalize()");
        super.finalize();
    }

    /**
     * Carries a worker's progress to the listener. It is skipped when no listener is set at the
     * time of the call.
     */
    @Override
    public void onDispatchFromWorker(final APITypeCode apiType, final String status,
            final String message) {
        LOG.info(">> onDispatchFromWorker()");
        LOG.info("++ api : [%s]", apiType);
        LOG.info("++ status : [%s]", status);
        LOG.info("++ message : [%s]", message);

        if (m_onSEManagerConnection != null) {
            m_oHandler.post(new Runnable() {
                @Override
                public void run() {
                    SEMDispatchData dispatchData = SEMDispatchData.getInstance();
                    dispatchData.setType(apiType);
                    dispatchData.setStatus(status);
                    dispatchData.setMessage(message);
                    m_onSEManagerConnection.onDispatchAPI(dispatchData);
                }
            });
        }
    }

    /**
     * For the lock, unlock and enable types, resultData is cast to String and logged as a tid. If
     * the cast throws, the exception is caught and logged, and the finally block still forwards
     * the result unchanged.
     */
    @Override
    public void onTerminateFromWorker(final APITypeCode apiType,
            final APIResultCode resultCode, final Object resultData) {
        LOG.info(">> onTerminateFromWorker()");
        LOG.info("++ api : [%s]", apiType);
        LOG.info("++ result : [%s]", resultCode);
        LOG.info("++ resultData : [%s]", resultData);

        try {
            if (APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET.equals(apiType)) {
                LOG.info("++ tid : [%s]", (String) resultData);
            } else if (APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET.equals(apiType)) {
                LOG.info("++ tid : [%s]", (String) resultData);
            } else if (APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET.equals(apiType)) {
                LOG.info("++ tid : [%s]", (String) resultData);
            }
            

        } catch (Exception e) {
            LOG.error(e);

        } finally {
            // Runs on every path, so the listener gets the worker's result code and data even when
            // the logging above fails.
            if (m_onSEManagerConnection != null) {
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SEMResultData result = SEMResultData.getInstance();
                        result.setType(apiType);
                        result.setResultCode(resultCode);
                        result.setData(resultData);
                        m_onSEManagerConnection.onResultAPI(result);
                    }
                });
            }
        }
    }
    
    /**
     * Asynchronous, with no return value. A request that passes every check gets its result later
     * through onTerminateFromWorker, and a request that fails gets an immediate posted result.
     * Example: aid "" throws IllegalArgumentException, which posts ERROR_INVALID_PARAM with null
     * data under MGR_APPLET_REQUEST_LOCK_APPLET.
     */
    public void requestLockApplet(String aid, String appletVersion) {
        LOG.info(">> requestLockApplet()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);

        APIResultCode result = APIResultCode.SUCCESS;
        try {
        	if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if (appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** appletVersion is invalid !!");
			}
			
			// A null or empty m_strStId is reported as ERROR_INVALID_STID before any state or
			// permission check runs.
			if (m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
			}
			
			// Must come before the worker is built, because checkComponentState assigns the
			// m_oSmartcard that the worker receives.
			checkAppletPermission(aid);
			
			// If getAppInfo returns null, the NullPointerException falls through to the generic
			// catch and is reported as ERROR_UNKNOWN.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(Applet.COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestLockApplet(m_oContext, m_oSmartcard, 
							m_strStId, generateIccid(), appInfo.getPkgName(), Applet.COMPONENT_ID,
							aid, appletVersion, this));

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Reports only failures here, because on success the worker reports the result itself.
			// The listener is checked inside run, so a listener removed before the post runs
			// simply gets nothing.
			if (APIResultCode.SUCCESS.equals(result) == false) {
				final SEMResultData resultData = 
						SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET, result, null);
    			m_oHandler.post(new Runnable() {
    				@Override
    				public void run() {
    					if (m_onSEManagerConnection != null) {
    						m_onSEManagerConnection.onResultAPI(resultData);
    					}
    				}
    			});
    		}	
        }
    }
    
    /**
     * Follows the same checks and order as requestLockApplet, but queues
     * WorkerToRequestUnLockApplet and reports failures under MGR_APPLET_REQUEST_UNLOCK_APPLET.
     */
    public void requestUnLockApplet(String aid, String appletVersion) {
        LOG.info(">> requestDeleteApplet()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);
        
        APIResultCode result = APIResultCode.SUCCESS;

        try {
        	if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if (appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** appletVersion is invalid !!");
			}
			
			if (m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
			}
			
			checkAppletPermission(aid);
			
			// The package name from this component's app info goes to the worker along with the
			// stId, a freshly generated ICCID, the AID and the version.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(Applet.COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestUnLockApplet(m_oContext, m_oSmartcard, 
							m_strStId, generateIccid(), appInfo.getPkgName(), Applet.COMPONENT_ID,
							aid, appletVersion, this));

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (APIResultCode.SUCCESS.equals(result) == false) {
				final SEMResultData resultData = 
						SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET, result, null);
    			m_oHandler.post(new Runnable() {
    				@Override
    				public void run() {
    					if (m_onSEManagerConnection != null) {
    						m_onSEManagerConnection.onResultAPI(resultData);
    					}
    				}
    			});
    		}	
        }
    }
   
    /**
     * Runs the component checks first, so a disconnected component or a missing smartcard is
     * reported before the per-AID permission is checked in the global repository.
     */
    private void checkAppletPermission(String aid) 
			throws STIllegarAidPermissionException, STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");

		checkComponentState();
		m_oGlobalRepository.checkPermissionApplets(aid);
    }
    
    /**
     * The checks run in a fixed order, and each failure maps to its own result code in the caller.
     * No repository gives ERROR_INVALID_COMPONENT_STATE. A state other than 50 gives the same
     * code. A null smartcard gives ERROR_INVALID_SMARTCARD. The component permission check comes
     * last.
     */
    private void checkComponentState() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		// Reassigned from the repository before the state check, so the field is updated even when
		// a later check throws.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// 50: connected state
		if (getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		m_oGlobalRepository.checkPermissionComponents(getCompID());
    }
}
