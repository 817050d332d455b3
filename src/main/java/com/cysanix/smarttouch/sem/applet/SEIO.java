package com.cysanix.smarttouch.sem.applet;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import kr.co.cymetor.utils.LOG;

/**
 * Facade for direct smartcard access. Every public call runs the component checks first, logs any
 * exception and returns -1 instead of throwing.
 */
public class SEIO extends AbstractSEM {

	public static final String	COMPONENT_ID	= "APPLET_SEIO";

	public static SEIO			instance;

	/**
	 * Lazy singleton without synchronization. Only the first caller's context is used; later
	 * contexts are ignored.
	 */
	public static SEIO getInstance(Context context) {
		if (instance == null) {
			instance = new SEIO(context, COMPONENT_ID);
		}
		return instance;
	}

	public SEIO(Context context, String componentId) {
		super(context, componentId);
		LOG.info(">> SEIO()");

		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", componentId);

	}

	/**
	 * Checks run in this order: instance, connected state (50), repository, smartcard, then
	 * component permission. The smartcard is fetched again on every call, so m_oSmartcard always
	 * reflects the repository's current card.
	 */
	private void checkComponentState() throws STIllegarCompPermissionException, STIllegarStateException {
		LOG.info(">> beforeExecute()");

		if (instance == null) {
			throw new STIllegarStateException("***** instance is invalidate !!");
		}

		// 50: connected state
		if (getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		if (m_oSmartcard == null) {
			throw new STIllegarStateException("***** smartcard is not available !!");
		}

		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	/**
	 * Smartcard 연결 채널을 반환한다. <br>
	 * 열린 채널이 없으면 새로 연결한다.
	 * 
	 * @return 연결 채널 (오류시 -1)
	 */
	public int connect() {
		int port = -1;
		try {
			checkComponentState();

			// An already open channel is reused; connect() is only called when getChannel()
			// reports a negative value.
			port = m_oSmartcard.getChannel();
			if (port < 0) {
				port = m_oSmartcard.connect();
			}
		} catch (Exception e) {
			LOG.error(e);
			port = -1;
		}

		return port;
	}

	/**
	 * Smartcard 연결을 해제한다.
	 * 
	 * @return 결과 (오류시 -1)
	 */
	public int disconnect() {

		int ret = -1;
		try {
			checkComponentState();
			ret = m_oSmartcard.disconnect();
		} catch (Exception e) {
			LOG.error(e);
		  
		}
		return ret;
	}


	@Override
	public void finalize() {
		LOG.info(">> finalize()");

		if (null != m_oSmartcard) {
            m_oSmartcard.disconnect();
		}

		super.finalize();
	}


	/**
	 * Smartcard의 ATR 값을 바이트 단위로 반환한다.
	 * <p>
	 * 호출자는 충분한 크기의 atr 버퍼를 가지고 있어야 한다.
	 * 
	 * @param atr 가져온 ATR 값이 들어갈 바이트 배열버퍼
	 * @return ATR 값의 길이 (오류시 -1)
	 */
	public int getATR(final byte[] atr) {
		int actualLength = -1;

		try {
			checkComponentState();

			// Refused while the worker pool reports a running job, so a direct call never runs
			// alongside a pooled worker.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			byte[] atrBuffer = m_oSmartcard.getATR();
			actualLength = atrBuffer.length;

			// If atr is null or shorter than the ATR, arraycopy throws before writing anything and
			// -1 is returned.
			System.arraycopy(atrBuffer, 0, atr, 0, actualLength);

		} catch (Exception e) {
			LOG.error(e);
			actualLength = -1;
		}
		return actualLength;
	}

	public int getChannel() {
		int ret = -1;

		try {
			checkComponentState();
			ret = m_oSmartcard.getChannel();
		} catch (Exception e) {
			LOG.error(e);
		  
		}
		return ret;
	}


	/**
	 * Smartcard에 APDU를 전송하여 RPDU 값을 받아온다.
	 * <p>
	 * 호출자는 충분한 크기의 rpdu 버퍼를 가지고 있어야 한다.
	 * 
	 * @param apdu Smartcard에 전송할 APDU 값
	 * @param rpdu 전송 결과 가져온 RPDU 값이 들어갈 바이트 배열버퍼
	 * @return RPDU 값의 길이 (오류시 -1)
	 */
	public int transmit(final byte[] apdu, byte[] rpdu) {
		int actualLength = -1;
		
		try {
			checkComponentState();
			
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			// Four bytes is the header length of a command APDU, so anything shorter is rejected.
			if (apdu == null || apdu.length < 4) {
				throw new IllegalArgumentException("***** apdu is empty");
			}
			
			// Only non-null and non-empty is checked here. A response longer than rpdu makes
			// arraycopy throw, giving -1.
			if (rpdu == null || rpdu.length < 1) {
				throw new IllegalArgumentException("***** rpdu is not alloc");
			}
			
			byte[] rpduBuffer = m_oSmartcard.transmit(apdu);
			if (rpduBuffer == null) {
				LOG.error("transmit() fail!! : response is null");
				return -1;
			}
			
			actualLength = rpduBuffer.length;
			System.arraycopy(rpduBuffer, 0, rpdu, 0, actualLength);

		} catch (Exception e) {
			LOG.error(e);
			actualLength = -1;
		}
		return actualLength;
	}
}
