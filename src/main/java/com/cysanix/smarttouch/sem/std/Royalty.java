/*
 * Exposes membership records held by a smartcard applet through a lazily created shared instance.
 * Synchronous reads pass a chain of guards (stId, component state, partner permission, worker pool
 * idle, applet present). They then open the card, select the applet, read one record and parse it
 * into a membership object. Issue and delete requests are checked the same way and handed to a
 * worker pool. The worker reports progress and completion back through the listener methods, which
 * repost them on m_oHandler to the registered connection. The inner command builder uses the outer
 * smartcard reference, which checkComponentState reloads from the global repository.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestDeleteRoyalty;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueRoyalty;

import java.util.Arrays;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * The same object is passed to every worker it creates as the callback target, so worker events
 * for issue and delete all arrive here.
 */
public class Royalty extends AbstractSEM implements AbstractWorker.OnWorkerListener
{
	/**
	 * Used as the component id for the shared instance, as the key for app info in the global
	 * repository and as the id handed to workers.
	 */
	public static final String COMPONENT_ID = "STD_RYT";

	public static Royalty instance = null;

	/**
	 * The instance is built on the first call only; later calls ignore the context argument and
	 * return the same object.
	 */
	public static Royalty getInstance(Context context)
	{
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		if (instance == null)
		{
			instance = new Royalty(context, COMPONENT_ID);
		}

		return instance;
	}

	/**
	 * ApduCommands is created here so readMembership can use it; being an inner class, it reads
	 * the outer m_oSmartcard at call time.
	 */
	public Royalty(Context context, String compId)
	{
		super(context, compId);

		LOG.info(">> Royalty()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);

		apduCommands = new ApduCommands();
	}

	@Override
	public void finalize()
	{
		LOG.info(">> finalize()");

		super.finalize();
	}

	/**
	 * Returns null rather than throwing for every failure except a partner-permission failure: a
	 * missing stId, a busy pool, an absent applet or a read error are logged and swallowed. The
	 * card is opened twice, once by isAppletExist and once by readMembership, and each closes it
	 * again.
	 */
	public MobileTouchMembership getRoyaltyByPartner(byte byPartner) throws STIllegarPartnerPermissionException
	{
		LOG.info(">> getRoyaltyByPartner()");
		LOG.info("++ byPartner : [%s]", byPartner);

		MobileTouchMembership membership = null;

		try
		{
			if ((m_strStId == null) || (m_strStId.length() < 1))
			{
				throw new STIllegarStIdException("***** invalid stId");
			}

			// Also runs checkComponentState, which loads m_oSmartcard; the applet check and the
			// read below depend on that reference.
			verifyPartnerPermission("MBS", Util.getHexChar(byPartner));

			// While the pool reports work in progress, the read is abandoned and null is returned.
			if (WorkerPoolExecutor.getInstance().isWorking())
			{
				throw new Exception("***** smartcard is working");
			}

			if (!isAppletExist())
			{
				throw new Exception("[ Applet not exist ]");
			}

			// The byte widens to int with sign extension, so partner bytes 0x80 to 0xFF become
			// negative (0x85 gives -123) and readMembership rejects them.
			membership = readMembership(byPartner);
		}
		catch (STIllegarPartnerPermissionException e)
		{
			LOG.error(e);

			// A new exception is thrown so callers can tell a permission failure apart from the
			// null returned for every other error.
			throw new STIllegarPartnerPermissionException();
		}
		catch (Exception e)
		{
			LOG.error(e);
		}
		
		return membership;
	}

	/**
	 * No state or permission check runs here, so it uses whatever smartcard reference an earlier
	 * check loaded and returns false if none was loaded yet.
	 */
	public boolean isAppletIssued()
	{
		return isAppletExist();
	}

	/**
	 * Called from worker code; posting to m_oHandler moves delivery of the progress event onto the
	 * handler's thread.
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode apiType, final String status, final String message)
	{
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", apiType);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		if (m_onSEManagerConnection != null)
		{
			m_oHandler.post(new Runnable()
			{
				public void run()
				{
					SEMDispatchData data = SEMDispatchData.getInstance();
					data.setType(apiType);
					data.setStatus(status);
					data.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(data);
				}
			});
		}
	}

	/**
	 * The casts only serve logging: issue results carry a String and delete results an Integer. A
	 * mismatched or null payload throws inside the try and is logged, and the finally block still
	 * forwards the unchanged result to the connection.
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode apiType, final APIResultCode resultCode, final Object resultData)
	{
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", apiType);
		LOG.info("++ result : [%s]", resultCode);
		LOG.info("++ resultData : [%s]", resultData);

		try
		{
			if (APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY.equals(apiType))
			{
				String strPartnerId = (String) resultData;
				LOG.info("++ strPartnerId : [%s]", strPartnerId);
			}
			else if (APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY.equals(apiType))
			{
				int nPartnerId = (Integer) resultData;
				LOG.info("++ nPartnerId : [%s]", nPartnerId);
			}
		}
		catch (Exception e)
		{
			LOG.error(e);
		}
		finally
		{
			if (m_onSEManagerConnection != null)
			{
				m_oHandler.post(new Runnable()
				{
					public void run()
					{
						SEMResultData data = SEMResultData.getInstance();
						data.setType(apiType);
						data.setResultCode(resultCode);
						data.setData(resultData);
						m_onSEManagerConnection.onResultAPI(data);
					}
				});
			}
		}
	}

	/**
	 * Runs asynchronously: on success nothing is posted here and the worker later reports through
	 * onTerminateFromWorker. A failure before the worker is queued is mapped to an APIResultCode
	 * and posted with null data; for example, a component not in state 50 yields
	 * ERROR_INVALID_COMPONENT_STATE.
	 */
	public void requestDeleteRoyalty(byte partnerId)
	{
		LOG.info(">> requestDeleteRoyalty()");
		LOG.info("++ partnerId : [%s]", partnerId);

		APIResultCode result = APIResultCode.SUCCESS;

		try
		{
			if ((m_strStId == null) || (m_strStId.length() < 1))
			{
				throw new STIllegarStIdException("***** invalid stId");
			}

			// Must run before the worker is built because it loads m_oSmartcard, which the worker
			// receives; its exceptions are the ones mapped by the catch blocks below.
			verifyPartnerPermission("MBS", Util.getHexChar(partnerId));

			SEMAppInfo app = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerPoolExecutor.getInstance().execute(
				new WorkerToRequestDeleteRoyalty(m_oContext, m_oSmartcard, m_strStId, generateIccid(), app.getPkgName(), COMPONENT_ID,
					partnerId, this)
			);
		}
		catch (IllegalArgumentException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
		}
		catch (STIllegarStIdException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_STID;
		}
		catch (STIllegarStateException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		}
		catch (STIllegarSmartCardException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		}
		catch (STIllegarCompPermissionException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}
		catch (STIllegarPartnerPermissionException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
		}
		catch (Exception e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		}
		finally
		{
			// result is still SUCCESS only when execute was reached without an exception, and then
			// the worker owns the reporting.
			if (!APIResultCode.SUCCESS.equals(result))
			{
				final SEMResultData data = SEMResultData.getInstance(APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY, result, null);

				m_oHandler.post(new Runnable()
				{
					public void run()
					{
						if (m_onSEManagerConnection != null)
						{
							m_onSEManagerConnection.onResultAPI(data);
						}
					}
				});
			}
		}
	}

	/**
	 * Same flow as requestDeleteRoyalty, but the partner id comes as a string from the
	 * membership's ptcode instead of a byte.
	 */
	public void requestIssueRoyalty(MembershipIssueData membership)
	{
		LOG.info(">> requestIssueRoyalty()");
		LOG.info("++ membership : [%s]", membership);

		APIResultCode result = APIResultCode.SUCCESS;

		try
		{
			// The parameter checks come before the stId check, so a null membership reports
			// ERROR_INVALID_PARAM even when the stId is also missing. ptcode, fsercode and
			// trackinfo must each be non-null and non-empty.
			if (membership == null)
			{
				throw new IllegalArgumentException("***** membership is invalid !!");
			}

			if ((membership.getPtcode() == null) || (membership.getPtcode().length() < 1))
			{
				throw new IllegalArgumentException("***** membership.getPtcode() is invalid !!");
			}

			if ((membership.getFsercode() == null) || (membership.getFsercode().length() < 1))
			{
				throw new IllegalArgumentException("***** membership.getFsercode() is invalid !!");
			}

			if ((membership.getTrackinfo() == null) || (membership.getTrackinfo().length() < 1))
			{
				throw new IllegalArgumentException("***** membership.getTrackinfo() is invalid !!");
			}

			if ((m_strStId == null) || (m_strStId.length() < 1))
			{
				throw new STIllegarStIdException("***** invalid stId");
			}

			verifyPartnerPermission("MBS", membership.getPtcode());

			SEMAppInfo app = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerPoolExecutor.getInstance().execute(
				new WorkerToRequestIssueRoyalty(m_oContext, m_oSmartcard, m_strStId, generateIccid(), app.getPkgName(), COMPONENT_ID,
					membership, this)
				);
		}
		catch (IllegalArgumentException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
		}
		catch (STIllegarStIdException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_STID;
		}
		catch (STIllegarStateException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		}
		catch (STIllegarSmartCardException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		}
		catch (STIllegarCompPermissionException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}
		catch (STIllegarPartnerPermissionException e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
		}
		catch (Exception e)
		{
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		}
		finally
		{
			if (!APIResultCode.SUCCESS.equals(result))
			{
				final SEMResultData data = SEMResultData.getInstance(APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY, result, null);

				m_oHandler.post(new Runnable()
				{
					public void run()
					{
						if (m_onSEManagerConnection != null)
						{
							m_onSEManagerConnection.onResultAPI(data);
						}
					}
				});
			}
		}
	}

	/**
	 * Component state is checked before the partner permission, so an unconnected component
	 * reports a state error even when the partner would also be refused.
	 */
	private void verifyPartnerPermission(String appletId, String partnerId) throws STIllegarCompPermissionException,
		STIllegarPartnerPermissionException, STIllegarSmartCardException, STIllegarStateException
	{
		LOG.info(">> beforeExecute()");

		checkComponentState();

		m_oGlobalRepository.checkPermissionPartners(appletId, partnerId);
	}

	/**
	 * Opens its own card session and closes it after a select, whether the select succeeds or not;
	 * the null and failed-connect exits have no session to close.
	 */
	private boolean isAppletExist()
	{
		LOG.info(">> isExistApplet()");

		if (m_oSmartcard == null)
		{
			LOG.error("-- returned : [false]");
			return false;
		}

		if (m_oSmartcard.connect() < 0)
		{
			LOG.error("-- returned : [false]");
			return false;
		}

		byte[] response = m_oSmartcard.cmdSELECT(AppletFeatures.AID_MOBILETOUCH_SMARTPAY);

		if (!m_oSmartcard.isResponseSuccess(response))
		{
			m_oSmartcard.disconnect();
			LOG.error("-- returned : [false]");
			return false;
		}
		else
		{
			m_oSmartcard.disconnect();
			return true;
		}
	}

	/**
	 * m_oSmartcard is reloaded from the repository before the state test, so the reference changes
	 * even when the state check then fails.
	 */
	private void checkComponentState() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException
	{
		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null)
		{
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		
		// 50 is the connected component state
		if (this.getState() != 50)
		{
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		if (m_oSmartcard == null)
		{
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		// The component permission is checked last, only once a smartcard is known to be
		// available.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	/**
	 * Only record numbers from 0 upward are accepted. Any failure, including select, read or parse
	 * errors, yields null. The finally block disconnects whenever a smartcard reference exists.
	 */
	private MobileTouchMembership readMembership(int recordNo)
	{
		LOG.info(">> processGetMembership()");
		LOG.info("++ recordNo : [%s]", recordNo);

		MobileTouchMembership membership = null;

		try
		{
			if (recordNo < 0)
			{
				throw new Exception("##### invalid recordNo #####");
			}

			if (m_oSmartcard.connect() < 0)
			{
				throw new Exception("[connect] failed");
			}

			apduCommands.selectApplet();

			// Always reads from SFI_FIRST, so the command asks for 44 bytes.
			byte[] response = apduCommands.readRecord(ApduCommands.SFI_FIRST, (byte) recordNo);
			membership = MobileTouchMembership.getParsingMembershipObject(response);
		}
		catch (Exception e)
		{
			LOG.error(e);
			membership = null;
		}
		finally
		{
			if (m_oSmartcard != null)
			{
				m_oSmartcard.disconnect();
			}
		}

		return membership;
	}

	public ApduCommands apduCommands = null;

	/**
	 * Builds raw command arrays and sends them through the outer class's current m_oSmartcard.
	 * Each method throws when the card's response is not a success, so callers must connect first
	 * and catch.
	 */
	public class ApduCommands
	{
		/**
		 * readRecord and updateRecord accept only these three values, each tied to a fixed record
		 * length: 44, 69 and 94 bytes.
		 */
		public static final byte SFI_FIRST = 0x0c;
		public static final byte SFI_SECOND = 0x14;
		public static final byte SFI_THIRD = 0x2c;

		public byte[] selectApplet() throws Exception
		{
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");

			byte[] response = m_oSmartcard.cmdSELECT(AppletFeatures.AID_MOBILETOUCH_SMARTPAY);

			LOG.info("++ response : [%s]", Util.byteArrayToHexString(response));

			if (!m_oSmartcard.isResponseSuccess(response))
			{
				throw new Exception("[select] failed");
			}

			return response;
		}

		public byte[] verifyAdminPin() throws Exception
		{
			LOG.info("###########################################################");
			LOG.info("## Verify PIN (Admin) ");
			LOG.info("###########################################################");

			// VERIFY header followed by the 8-byte admin PIN (placeholder)
			byte[] apduVerifyAdmin = new byte[] { 0x00, 0x20, 0x00, 0x0a, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

			byte[] response = m_oSmartcard.transmit(apduVerifyAdmin);
			if (!m_oSmartcard.isResponseSuccess(response))
			{
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

		/**
		 * The fifth byte counts the trailing arguments after it: mode 0x01 sends 1 then symbol,
		 * mode 0x03 sends 2 then symbol and flag, and mode 0x05 sends 3 then symbol, dataLen and
		 * flag. Mode 0x00 sends only the four header bytes.
		 */
		public byte[] searchRecord(byte sfi, byte selMode, byte symbol, byte flag, byte dataLen) throws Exception
		{
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");

			byte[] apduCommand = null;

			switch (selMode)
			{
				case 0x00:
					apduCommand = new byte[] { (byte) 0xA0, (byte) 0xa2, sfi, 0x00 };
					break;
				case 0x01:
					apduCommand = new byte[] { (byte) 0xA0, (byte) 0xa2, sfi, 0x01, 0x01, symbol };
					break;
				case 0x02:
					apduCommand = new byte[] { (byte) 0xA0, (byte) 0xa2, sfi, 0x02, 0x01, flag };
					break;
				case 0x03:
					apduCommand = new byte[] { (byte) 0xA0, (byte) 0xa2, sfi, 0x03, 0x02, symbol, flag };
					break;
				case 0x04:
					apduCommand = new byte[] { (byte) 0xA0, (byte) 0xa2, sfi, 0x04, 0x02, symbol, dataLen };
					break;
				case 0x05:
					apduCommand = new byte[] { (byte) 0xA0, (byte) 0xa2, sfi, 0x05, 0x03, symbol, dataLen, flag };
					break;
			}

			byte[] response = m_oSmartcard.transmit(apduCommand);
			if (!m_oSmartcard.isResponseSuccess(response))
			{
				throw new Exception("[searchRecord] failed");
			}

			return response;
		}

		/**
		 * The record number goes in the third byte and the SFI in the fourth; the last byte asks
		 * for that SFI's record length, so SFI_SECOND asks for 69 bytes.
		 */
		public byte[] readRecord(byte sfi, byte recNum) throws Exception
		{
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");

			byte[] apduCommand = new byte[5];
			apduCommand[0] = 0x00;
			apduCommand[1] = (byte) 0xB2;
			apduCommand[2] = recNum;
			apduCommand[3] = sfi;

			if (sfi == SFI_FIRST)
			{
				apduCommand[4] = 44;
			}
			else if (sfi == SFI_SECOND)
			{
				apduCommand[4] = 69;
			}
			else if (sfi == SFI_THIRD)
			{
				apduCommand[4] = 94;
			}
			else
			{
				throw new Exception("##### sfi is invalidate #####");
			}

			byte[] response = m_oSmartcard.transmit(apduCommand);
			if (!m_oSmartcard.isResponseSuccess(response))
			{
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

		public byte[] updateRecord(byte sfi, byte recNum, byte[] body) throws Exception
		{
			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");

			// The buffer is sized from the record length of the chosen SFI. The body must be
			// non-null and no longer than that record or arraycopy throws, and bytes past the body
			// stay zero.
			byte[] apduCommand = new byte[69 + 5];
			apduCommand[0] = 0x00;
			apduCommand[1] = (byte) 0xDC;
			apduCommand[2] = recNum;
			apduCommand[3] = sfi;

			if (sfi == SFI_FIRST)
			{
				apduCommand[4] = 44;
			}
			else if (sfi == SFI_SECOND)
			{
				apduCommand[4] = 69;
			}
			else if (sfi == SFI_THIRD)
			{
				apduCommand[4] = 94;
			}
			else
			{
				throw new Exception("##### sfi is invalidate #####");
			}

			// copyOf keeps the five header bytes and resizes the buffer to record length plus
			// header. SFI_THIRD grows it from 74 to 99 bytes, padded with zeros; SFI_FIRST shrinks
			// it to 49.
			apduCommand = Arrays.copyOf(apduCommand, (apduCommand[4] & 0xFF) + 5);

			System.arraycopy(body, 0, apduCommand, 5, body.length);

			byte[] response = m_oSmartcard.transmit(apduCommand);
			if (!m_oSmartcard.isResponseSuccess(response))
			{
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

	}

}
