/*
 * Reads the balance and records of two transit card applications through the smartcard object
 * supplied by GlobalRepository. initialize stores the stId and asks GlobalRepository to bind this
 * component without rights. getBalance then checks the stId, runs checkBeforeExecute (which
 * fetches the smartcard and requires state 50), refuses while WorkerPoolExecutor is busy, and
 * hands off to a per-card reader. Each reader connects, selects an application by AID, transmits
 * one command and disconnects in finally. The shared m_oSmartcard field links these steps, so the
 * record readers depend on it having been set by an earlier checkBeforeExecute.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Listens for worker callbacks, but both callbacks only log their arguments.
 */
public class TransportationWithoutRight extends AbstractSEM implements AbstractWorker.OnWorkerListener{
	
	/**
	 * Type codes accepted by getBalance; any other value makes it return -1.
	 */
	public static final int TYPE_OF_TMONEY = 1;
	public static final int TYPE_OF_CACHBEE = 2;
	
	public static final String COMPONENT_ID = "STD_TWR";
	
	/**
	 * Passed to cmdSELECT: tmoneyAid for the T-money balance and both record readers, cashbeeAid
	 * only for the Cashbee balance.
	 */
	public static final byte[] tmoneyAid = { (byte) 0xD4, 0x10, 0x00, 0x00, 0x03, 0x00, 0x01 };
	public static final byte[] cashbeeAid = { (byte) 0xD4, 0x10, 0x00, 0x00, 0x14, 0x00, 0x01 };
	public final String cashbeePackageName = "com.ebcard.skcashbee";
	
	/**
	 * Used as the P2 byte of the READ RECORD commands built by readRecordTrans and readRecordPurse
	 * respectively.
	 */
	public final static byte transRecordCode = 0x1C;
	public final static byte purseRecordCode = 0x24;
	
	/**
	 * Lazily created by getInstance and shared by later callers.
	 */
	public static TransportationWithoutRight instance = null;
		
	/**
	 * @param context Context instance
	 * @param compId  Component ID
	 */
	public TransportationWithoutRight(Context context, String compId){
		
		super(context, compId);
		
		LOG.info(">> TransportationWithoutRight()");
		LOG.info("++ context : ["+context+"]");
		LOG.info("++ compId : ["+compId+"]");
	}
	
	
	/**
	 *  Read balance of transportation card
	 * @param type TYPE_OF_TMONEY or TYPE_OF_CACHBEE
	 * @return balance, or -1 on failure
	 */
	public long getBalance(int type){
		LOG.info(">> getBalance()");
		LOG.info("++ type : ["+type+"]");
		
		// -1 is the failure sentinel, and it is kept on every exception, including an unknown
		// type.
		long balance = -1;
		
		try {
			// A null or empty stId means initialize never stored a valid one.
			if (m_strStId == null || m_strStId.length() < 1)
			{
				throw new STIllegarStIdException("***** invalid stId");
			}
			else
			{
				checkBeforeExecute();
				
				WorkerPoolExecutor exe = WorkerPoolExecutor.getInstance();
				// A balance read is refused while the executor reports work in progress, so its
				// commands are not sent to the card at the same time.
				if(exe.isWorking()) {
					throw new Exception("***** smartcard is working");
				}
				
				switch(type) {
					case TYPE_OF_TMONEY:
						balance = readTmoneyBalance();			
					break;
					case TYPE_OF_CACHBEE:
						// get balance
						balance = readCashbeeBalance();
					break;
					default:
						throw new Exception("[ invalid parameter(type) ]");
				}
			}
		} catch (Exception e) {
			LOG.error(e);
			balance = -1;
		}	
		
		return balance;
	}
	
		
	/**
	 * Checks run in order: a missing repository fails first. m_oSmartcard is refreshed before the
	 * state check, so the field is updated even when the state check then throws.
	 */
	private void checkBeforeExecute() throws STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		
		m_oSmartcard = m_oGlobalRepository.getISmartcard();


		int state = getState();
		// 50: connected
		if (state != 50)
		{
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		
		if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}
	}
	
	
	/**	
	 * @param context Context instance
	 * @return TransportationWithoutRight instance
	 */
	public static TransportationWithoutRight getInstance(Context context){
		LOG.info(">> getInstance()");
		LOG.info("++ context : ["+context+"]");
		
		// The context is only used on the first call; later calls return the existing instance and
		// ignore the argument.
		if(instance == null){
			instance = new TransportationWithoutRight(context, COMPONENT_ID);
		}
		
		return instance;
	}
	
	
	@Override
	public void finalize(){
		LOG.info(">> finalize()");
		super.finalize();
	}
	
	
	@Override
	public void onDispatchFromWorker(APITypeCode api, String state, String msg) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : ["+api+"]");
		LOG.info("++ status : ["+state+"]");
		LOG.info("++ message : ["+msg+"]");
	}
	

	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result,
			Object obj) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : ["+api+"]");
		LOG.info("++ result : ["+result+"]");
		LOG.info("++ resultData : ["+obj+"]");
	}


	@Override
	public void initialize(String stId, SEManagerConnection smc) {
		LOG.info(">> initialize()");
		LOG.info("++ stId : ["+stId+"]");
		LOG.info("++ connection : ["+smc+"]");
		
		// State starts at 0 on every call; the failure paths below overwrite it.
		setState(0);
				
		try {
			
			LOG.setLogTag("SecureElementManager");
			LOG.setReleaseMode(LibraryFeatures.isRELEASE());
			
			// For example, stId null leads to state -2 and stId "" leads to -99, both through the
			// IllegalArgumentException handler.
			if (stId == null || stId.length() < 1)
			{
				LOG.info(">> initialize 0 - stId[" + stId + "]");

				throw new IllegalArgumentException("***** nopKey is invalid !!");
			}
			else
			{	
				m_strStId = stId;
				
				setState(0);
				
				m_onSEManagerConnection = smc;

				if (m_oGlobalRepository == null)
				{
					// The repository is created once and reused on later initialize calls.
					m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
				}
				
				// The bind request passes this component, the stored stId and the caller's
				// connection.
				m_oGlobalRepository.requestBindWithoutRight(this, m_strStId, smc);
			}
		} catch (IllegalArgumentException e)
		{

			LOG.error(e);
			
			LOG.info(">> initialize 1 - stId[" + stId + "]");
			// The same code is given to the connection callback, so the caller can tell a null
			// stId (-2) from other failures (-99).
			setState(stId == null ? -2 : -99);
			smc.onServiceDisconnected(getCompID(), (stId == null ? -2
					: -99));

		} catch (Exception e)
		{
			LOG.error(e);
			
			// Any other failure reports -99 both in the state and to the connection.
			setState(-99);
			smc.onServiceDisconnected(getCompID(), -99);
		}
	}
	
	
	/**
	 * 
	 * @param record record number
	 */
	public byte[] readRecordPurse(int record)	{
		LOG.info(">> readRecordPurse()");
		LOG.info("++ recodeNumber : ["+record+"]");
		
		// On failure the returned value is whatever response was last received, the failed select
		// or read, or null if nothing was sent.
		byte[] response = null;
		
		try
		{
			if (m_oSmartcard == null) throw new Exception("[ invalid SmartCard ]");

			// A connect result of zero or less counts as failure.
			if(m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// select
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			if(m_oSmartcard.isResponseSuccess(response) == false)	{
				throw new Exception("[ select failed ]");
			}
			
			// read record purse
			
			byte[] command = new byte[5];
			
			// READ RECORD (INS 0xB2): P1 is the record number, P2 is purseRecordCode and Le 0x1A
			// asks for 26 bytes.
			command[0] = 0x00;
			command[1] = (byte) 0xB2;
			// The int is narrowed to a byte, so record 257 is sent as 1.
			command[2] = (byte) record;
			command[3] = purseRecordCode;
			command[4] = 0x1A;
			
			response = m_oSmartcard.transmit(command);
			if (m_oSmartcard.isResponseSuccess(response) == false) throw new Exception("[ select failed ]");
			
		}
		catch (Exception e)
		{
			LOG.error(e);
		} finally {
			// Disconnect runs on success and on every exception, as long as a smartcard exists.
			if(m_oSmartcard != null){
				m_oSmartcard.disconnect();
			}
		}
		
		return response;
	}
	
	
	/**
	 * 
	 * @param record record number
	 */
	public byte[] readRecordTrans(int record)	{
		LOG.info(">> readRecordTrans()");
		LOG.info("++ recodeNumber : ["+record+"]");
		
		// Same flow as readRecordPurse; only P2 and the expected length differ.
		byte[] response = null;
		
		try
		{
			if (m_oSmartcard == null) throw new Exception("[ invalid SmartCard ]");

			if(m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// select
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			if(m_oSmartcard.isResponseSuccess(response) == false)	{
				throw new Exception("[ select failed ]");
			}
			
			// read record trans
			byte[] command = new byte[5];
			
			command[0] = 0x00;
			command[1] = (byte) 0xB2;
			// As with the purse record, values above 255 wrap when cast to byte.
			command[2] = (byte) record;
			command[3] = transRecordCode;
			command[4] = 0x34; //52bytes
			
			response = m_oSmartcard.transmit(command);
			if (m_oSmartcard.isResponseSuccess(response) == false) throw new Exception("[ select failed ]");
			
		}
		catch (Exception e)
		{
			LOG.error(e);
		} finally {
			if(m_oSmartcard != null){
				m_oSmartcard.disconnect();
			}
		}
		
		return response;
	}
	
	

	/**
	 * 
	 * @return balance, or -1 on failure
	 */
	private long readTmoneyBalance() {
		LOG.info(">> getTmoneyBalance()");

		long balance = -1;
		
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}
			
			// set cold reset
			byte[] coldResetCmd = new byte[4];
			
			coldResetCmd[0] = 0x00;
			coldResetCmd[1] = 0x70;
			coldResetCmd[2] = (byte)0x80;
			coldResetCmd[3] = 0x03;
			
			m_oSmartcard.transmit(coldResetCmd);
			
			
			// select

			byte[] response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			if (m_oSmartcard.isResponseSuccess(response) == false) {
				throw new Exception("[ select failed ]");
			}

			// read balance

			byte[] command = new byte[5];

			// The balance query asks for four bytes after the T-money application is selected.
			command[0] = (byte) 0x90;
			command[1] = 0x4C;
			command[2] = 0x00;
			command[3] = 0x00;
			command[4] = 0x04;

			response = m_oSmartcard.transmit(command);

			if (m_oSmartcard.isResponseSuccess(response) == true) {
				// The first four response bytes become the balance; if the status is not success,
				// balance stays -1.
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [" + balance + "]");
			}

		} catch (Exception e) {
			LOG.error(e);
		} finally {

			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return balance;
		
	}
	
	/**
	 * 
	 * @return balance, or -1 on failure
	 */
	private long readCashbeeBalance() {
		LOG.info(">> getCashbeeBalance()");
		
		// Mirrors readTmoneyBalance except that it selects cashbeeAid and also logs the raw
		// response.
		long balance = -1;
		
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}
			
			// set cold reset
			byte[] coldResetCmd = new byte[4];
			
			coldResetCmd[0] = 0x00;
			coldResetCmd[1] = 0x70;
			coldResetCmd[2] = (byte) 0x80;
			coldResetCmd[3] = 0x03;
			
			m_oSmartcard.transmit(coldResetCmd);
			
			// select
			byte[] response = m_oSmartcard.cmdSELECT(COMPONENT_ID, cashbeeAid);
			if(m_oSmartcard.isResponseSuccess(response) == false)
			{
				throw new Exception("[ select failed ]");
			}
			
			// get balance
			byte[] getbalanceCmd = new byte[5];
			
			getbalanceCmd[0] = (byte) 0x90;
			getbalanceCmd[1] = 0x4C;
			getbalanceCmd[2] = 0x00;
			getbalanceCmd[3] = 0x00;
			getbalanceCmd[4] = 0x04;
			
			response = m_oSmartcard.transmit(getbalanceCmd);
			
			if (m_oSmartcard.isResponseSuccess(response) == true)
			{
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				
				LOG.info("++ balance : ["+balance+"]");
				// Logs the whole response, status bytes included, as hex.
				LOG.info("++ response : ["+BinaryUtil.toHexString(response, 0, response.length)+"]");
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if(m_oSmartcard != null){
				m_oSmartcard.disconnect();
			}
		}

		return balance;
	}

}
