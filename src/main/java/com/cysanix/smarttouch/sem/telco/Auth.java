/*
 * Validates a telecom subscriber by handing the resident number to a pooled background worker and
 * relaying the worker's callbacks to the connected manager listener. authTelcoUser checks its
 * arguments and the component environment through checkBeforeExecute, then queues
 * WorkerToAuthTelcoUser with this object as listener. The worker reports progress through
 * onDispatchFromWorker and its outcome through onTerminateFromWorker. Both callbacks post to
 * m_oHandler before calling m_onSEManagerConnection. If the request fails before the worker is
 * queued, a result carrying an error code mapped from the exception is posted instead.
 */
package com.cysanix.smarttouch.sem.telco;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToAuthTelcoUser;

import kr.co.cymetor.utils.LOG;

/**
 * 통신사 사용자 검증을 위한 컴포넌트<br>
 * prefix : TELCO_AUTH
 */
public class Auth extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	/**
	 * component id
	 */
	public static final String COMPONENT_ID = "TELCO_AUTH";
	/**
	 * Static cache of the single component returned by getInstance.
	 */
	public static Auth instance;
	
	/**
	 * 생성자<br>
	 * @param oContext 컴포넌트가 속한 context
	 * @param strCompId 컴포넌트 ID
	 */
	public Auth(Context oContext, String strCompId) {
		super(oContext, strCompId);

		LOG.info(">> USIM()");
		LOG.info("++ context : [%s]", oContext);
		LOG.info("++ compId : [%s]", strCompId);
	}

	/**
	 * Auth 의 인스턴스를 반환한다.<br>
	 * 반환된 인스턴스는 멀티프로세스/멀티쓰레드 환경에서 <b>참조만</b> 되어야 한다.
	 * @param oContext context 객체
	 * @return component Auth 
	 */
	public static Auth getInstance(final Context oContext) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]");

		// Only the first call constructs the component, so the Context passed on later calls is
		// ignored.
		if (null == instance) {
			instance = new Auth(oContext, COMPONENT_ID);
		}

		return instance;
	}

	/**
	 * 통신사 사용자 검증 API
	 * @param jumin 가입자 주민번호
	 */
	public void authTelcoUser(final String jumin) {
		LOG.info(">> authTelcoUser()");
		// The resident number is masked so its value never reaches the log; only a null argument
		// is logged as null.
		LOG.info("++ jumin : [%s]", (null == jumin) ? null : "******");
		
		// Stays SUCCESS only if the worker was queued without an exception; each catch below
		// replaces it with a code that the finally block reports.
		APIResultCode nRetVal = APIResultCode.SUCCESS;

		try {
			// check arguments
			if (null == jumin || jumin.length() < 1) {
				throw new IllegalArgumentException("***** invalid param");
			}
			// The stId is checked before the environment, so a missing stId yields
			// ERROR_INVALID_STID even when the component is also disconnected.
			if (null == this.m_strStId || this.m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId"); 
			}
			
			// check environment
			checkBeforeExecute();

			// execute
			SEMAppInfo oAppInfo = this.m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// Returns as soon as the worker is queued; the real result arrives later through
			// onTerminateFromWorker. A null app info throws a NullPointerException here, which
			// ends as ERROR_UNKNOWN.
			WorkerPoolExecutor.getInstance().execute(new WorkerToAuthTelcoUser(this.m_oContext, this.m_strStId, generateIccid(), oAppInfo.getPkgName(), COMPONENT_ID, jumin, this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			nRetVal = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			nRetVal = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) { 
			LOG.error(e);
			nRetVal = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			nRetVal = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			nRetVal = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			nRetVal = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Only failures are reported here, because a queued request reports through
			// onTerminateFromWorker instead.
			if (!APIResultCode.SUCCESS.equals(nRetVal)) {
				final SEMResultData oSEMResultData = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, nRetVal, false);
				this.m_oHandler.post(new Runnable() {					
					@Override
					public void run() {						
						// The listener is read when the posted task runs, so a listener cleared
						// after posting is skipped.
						if (null != Auth.this.m_onSEManagerConnection) {
							Auth.this.m_onSEManagerConnection.onResultAPI(oSEMResultData);
						}
					}
				});
			}
		}
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");

		super.finalize();
	}
	
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		// Unlike the failure path, the listener is checked before posting, and the dispatch data
		// is built on the handler thread.
		if (null != this.m_onSEManagerConnection) {
			this.m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					final SEMDispatchData oSEMDispatchData = SEMDispatchData.getInstance();
					oSEMDispatchData.setType(api);
					oSEMDispatchData.setStatus(status);
					oSEMDispatchData.setMessage(message);

					Auth.this.m_onSEManagerConnection.onDispatchAPI(oSEMDispatchData);
				}
			});
		}
	}

	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		try {
			// The dump runs only for this API type. A resultData that is null or not an STAuthInfo
			// throws here; the exception is caught and logged, so the result is still forwarded.
			if (APITypeCode.TELCO_AUTH_AUTH_TELCO_USER.equals(api)) {
				// data dump
				STAuthInfo oAuthInfo = ((STAuthInfo) resultData);
				oAuthInfo.dump(oAuthInfo);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// The result is forwarded with the worker's api, result and data unchanged, whether or
			// not the dump succeeded.
			if (null != this.m_onSEManagerConnection) {
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						final SEMResultData oSEMResultData = SEMResultData.getInstance();
						oSEMResultData.setType(api);
						oSEMResultData.setResultCode(result);
						oSEMResultData.setData(resultData);

						Auth.this.m_onSEManagerConnection.onResultAPI(oSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * 컴포넌트 상태 및 기타 환경을 검사하는 함수
	 */
	private void checkBeforeExecute() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");
		
		// The repository is checked first because the smartcard lookup below needs it.
		if (null == this.m_oGlobalRepository) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		// get smartcard instance
		this.m_oSmartcard = this.m_oGlobalRepository.getISmartcard();
		
		// component state (50: connected)
		if (this.getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		
		// smartcard state
		if (null == this.m_oSmartcard) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}
		
		// check permissions
		this.m_oGlobalRepository.checkPermissionComponents(this.getCompID());	
	}

}
