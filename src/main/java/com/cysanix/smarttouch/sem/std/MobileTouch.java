package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MobileTouch extends AbstractSEM
{

	public static final String COMPONENT_ID = "STD_MBT";

	public static MobileTouch instance;

	/**
	 * 
	 * @param context
	 * @return
	 */
	public static MobileTouch getInstance(final Context context)
	{
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		// Only the context from the first call is used, and later calls return the same instance
		// and ignore their argument.
		if (instance == null)
			instance = new MobileTouch(context, COMPONENT_ID);

		return instance;
	}

	public ApduCommands commands = null;

	public MobileTouch(final Context context, final String id)
	{
		super(context, id);
		LOG.info(">> MobileTouch()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", id);

		commands = new ApduCommands();
	}

	/**
	 * fetch Ticket record from smartcard.
	 * 
	 * @param p2
	 * @param partnerID
	 * @param affiliateID
	 * @param ticketState
	 * @return Ticket list
	 */
	@Deprecated
	private List<MobileTouchTicket> fetchTickets(byte p2, byte partnerID, byte affiliateID, byte ticketState)
	{
		LOG.info(">> processGetTicket()");
		LOG.info("++ p2 : [%s]", p2);
		LOG.info("++ partnerID : [%s]", partnerID);
		LOG.info("++ affiliateID : [%s]", affiliateID);
		LOG.info("++ status : [%s]", ticketState);

		byte[] res = null;
		byte[] tempData = null;
		List<MobileTouchTicket> objTicketList = null;
		MobileTouchTicket objTicket = null;
		try
		{
			// select Applet
			if (m_oSmartcard.connect() < 0)
				throw new Exception("[connect] failed");

			commands.select();

			res = commands.searchRecord(ApduCommands.SEARCH_TICKET, p2, partnerID, ticketState, affiliateID);
			objTicketList = new ArrayList<MobileTouchTicket>();

			// Each search response byte is a record index after the final two status bytes are
			// dropped, so a 5-byte response yields 3 indexes.
			tempData = new byte[res.length - 2];
			System.arraycopy(res, 0, tempData, 0, res.length - 2);

			// The for-each evaluates tempData once, so reassigning tempData inside the loop to
			// hold each record does not change which indexes are visited.
			for (byte temp : tempData)
			{
				// In mode 0, index bytes equal to 0xFF are skipped, while every other mode reads
				// each index returned.
				if (p2 == 0)
				{
					if (temp == (byte) 0xFF)
						continue;
					res = commands.readRecord(ApduCommands.SFI_TICKET, temp);
				}
				else
				{
					res = commands.readRecord(ApduCommands.SFI_TICKET, temp);
				}
				// fetch parsing ticket object
				tempData = new byte[res.length - 2];
				System.arraycopy(res, 0, tempData, 0, res.length - 2);

				// Records whose first data byte is 0xFF are not parsed. A response holding only
				// the two status bytes makes this index throw, which ends the loop through the
				// catch.
				if (tempData[0] != (byte) 0xFF)
				{
					objTicket = MobileTouchTicket.getParsingTicketObject(tempData);
					if (objTicket != null)
					{
						objTicketList.add(objTicket);
					}
				}
			}
		}
		catch (final Exception e)
		{
			LOG.error(e);
			objTicketList = null;
		}
		finally
		{
			// Disconnect runs even when connect failed or a command threw.
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		// Any failure discards partial results and returns null.
		return objTicketList;
	}

	/**
	 * fetch Coupon record from smartcard.
	 * 
	 * @param p2
	 * @param partnerID
	 * @param affiliateID
	 * @param couponState
	 * @return Coupon list
	 */
	@Deprecated
	private List<MobileTouchCoupon> fetchCoupons(byte p2, byte partnerID, byte affiliateID, byte couponState)
	{
		LOG.info(">> processGetCoupon()");

		byte[] res = null;
		byte[] tempData = null;

		List<MobileTouchCoupon> objCouponList = null;
		MobileTouchCoupon objCoupon = null;
		// In this method a connect result of 0 counts as failure.
		try
		{
			// select Applet
			if (m_oSmartcard.connect() <= 0)
				throw new Exception("[connect] failed");

			commands.select();

			res = commands.searchRecord(ApduCommands.SEARCH_COUPON, p2, partnerID, couponState, affiliateID);
			objCouponList = new ArrayList<MobileTouchCoupon>();

			tempData = new byte[res.length - 2];
			System.arraycopy(res, 0, tempData, 0, res.length - 2);

			for (byte temp : tempData)
			{
				if (p2 == 0)
				{
					if (temp == (byte) 0xFF)
						continue;
					res = commands.readRecord(ApduCommands.SFI_COUPON, temp);
				}
				else
				{
					res = commands.readRecord(ApduCommands.SFI_COUPON, temp);
				}
				// fetch parsing coupon object
				tempData = new byte[res.length - 2];
				System.arraycopy(res, 0, tempData, 0, res.length - 2);

				if (tempData[0] != (byte) 0xFF)
				{
					objCoupon = MobileTouchCoupon.getParsingCouponObject(tempData);
					if (objCoupon != null)
					{
						objCouponList.add(objCoupon);
					}
				}
			}
		}
		catch (final Exception e)
		{
			LOG.error(e);
			// Any failure here discards partial results and returns null.
			objCouponList = null;
		}
		finally
		{
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return objCouponList;
	}

	/**
	 * MOBILE-TOUCH applet coupon inquiry
	 * 
	 * <pre>
	 * SFI_COUPON(0x14) 영역의 모든 Coupon 데이터를 조회한다.
	 * </pre>
	 * 
	 * @category API
	 * @return Coupon lists (MobileTouchCoupon.java)
	 * @throws 조회에 실패한 경우 null 리턴.
	 */
	@Deprecated
	public List<MobileTouchCoupon> getCouponByAll()
	{
		LOG.info(">> getCouponByAll()");

		List<MobileTouchCoupon> res = null;
		try
		{
			// A missing or empty stId fails before any card access and yields null.
			if (m_strStId == null || m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			ensureReady();

			// Reads are refused while the worker pool reports work in progress, and the caller
			// gets null.
			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			// 조회하기 위한 첫번째 입력값은 2로 셋팅
			res = fetchCoupons((byte) 2, (byte) 0xFF, (byte) 0xFF, (byte) 0x00);
			// An empty or null result is returned as is, with nothing logged.
			if (res == null || res.size() <= 0)
				return res;

			for (MobileTouchCoupon coupon : res)
				coupon.dumpToLogcat();
		}
		catch (final Exception e)
		{
			LOG.error(e);
			res = null;
		}

		return res;
	}

	/**
	 * MOBILE-TOUCH applet membership inquiry
	 * 
	 * <pre>
	 * SFI_MEMBERSHIP(0x0C) 영역의 Membership 데이터를 모두 조회한다.
	 * </pre>
	 * 
	 * @category API
	 * @return membership list (MobileTouchMembership.java)
	 * @throws 조회에 실패한 경우 null 리턴.
	 */
	public List<MobileTouchMembership> getMembershipByAll()
	{
		LOG.info(">> getMembershipByAll()");

		MobileTouchMembership res = null;
		List<MobileTouchMembership> mtMemList = null;
		try
		{
			if (m_strStId == null || m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			ensureReady();

			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			// Select,Membership 읽기 처리
			mtMemList = new ArrayList<MobileTouchMembership>();
			// This reads record indexes 1 to 31 (0x01 to 0x1F), and each read opens and closes its
			// own connection and reselects the applet.
			for (int i = 0; i < 31; i++)
			{
				res = readMembership((byte) (i + 1));

				if (res == null)
					continue;
				// Records with affiliate ID 0xFF are left out, so once the checks pass the list
				// can be empty but is never null.
				if (res.getAffiliateID() == (byte) 0xFF)
					continue;

				mtMemList.add(res);
				res.dumpToLogcat();
			}
		}
		catch (final Exception e)
		{
			LOG.error(e);
		}

		// A failure in the checks returns null, while failures on single records only leave those
		// records out.
		return mtMemList;
	}

	/**
	 * MOBILE-TOUCH applet ticket inquiry
	 * 
	 * <pre>
	 * SFI_TICKET(0x2C) 영역의 Ticket 데이터를 모두 조회한다.
	 * </pre>
	 * 
	 * @category API
	 * @return Ticket list (MobileTouchTicket.java)
	 * @throws 조회에 실패한 경우 null 리턴.
	 */
	@Deprecated
	public List<MobileTouchTicket> getTicketByAll()
	{
		LOG.info(">> getTicketByAll()");

		List<MobileTouchTicket> res = null;
		try
		{
			if (m_strStId == null || m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			ensureReady();

			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			// 조회하기 위한 첫번째 입력값은 2로 셋팅
			res = fetchTickets((byte) 2, (byte) 0xFF, (byte) 0xFF, (byte) 0x00);
			if (res == null || res.size() <= 0)
				return res;

			for (MobileTouchTicket ticket : res)
				ticket.dumpToLogcat();

		}
		catch (final Exception e)
		{
			LOG.error(e);
			res = null;
		}

		return res;
	}

	@Override
	public void finalize()
	{
		LOG.info(">> finalize()");
		super.finalize();
	}

	private void ensureReady() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException
	{
		LOG.info(">> beforeExecute()");

		// 멤버 변수 초기화
		if (m_oGlobalRepository == null)
		{
			// 단말내 component 연결 상태가 비정상임으로 err
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		// The card handle is refreshed from the repository on every call, and the repository null
		// check has to come first because this line dereferences it.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// SEM 세션 상태 검사
		if (getState() != 50)
		{
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		// 스마트카드 체크 추가
		if (m_oSmartcard == null)
		{
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}
		// 권한에 대한 처리 루틴 추가 (컴포넌트 퍼미션을 체크한다.)
		m_oGlobalRepository.checkPermissionComponents(this.getCompID());
	}

	/**
	 * ApduCommands is an inner class, so its commands use the enclosing component's m_oSmartcard,
	 * which ensureReady sets. Callers run ensureReady and connect before sending any command.
	 */
	public class ApduCommands
	{
		public static final byte SFI_MEMBERSHIP = (byte) 0x0C; // MEMBERSHIP
																// SFI
		public static final byte SFI_COUPON = (byte) 0x14; // COUPON SFI
		public static final byte SFI_TICKET = (byte) 0x2C; // TICKET SFI

		public static final byte SEARCH_COUPON = (byte) 0x02; // COUPON Searcht
																// mode value
		public static final byte SEARCH_TICKET = (byte) 0x05; // TICKET Searcht
																// mode value

		public byte[] select() throws Exception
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

		public byte[] searchRecord(byte sfi, byte p2, byte partnerID, byte recordState, byte affiliateID) throws Exception
		{
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");

			byte[] tmpCmd = null;

			// unknown p2 values leave the command null
			switch (p2)
			{
			// The command is A0 A2, then the value passed as sfi (callers pass SEARCH_COUPON or
			// SEARCH_TICKET), then the mode p2, then a count of the filter bytes that follow. For
			// example, getCouponByAll sends A0 A2 02 02 01 00.
			case 0:
				tmpCmd = new byte[4];
				tmpCmd[0] = (byte) 0xA0;
				tmpCmd[1] = (byte) 0xA2; // INS_SEARCH_RECORD
				tmpCmd[2] = sfi;
				tmpCmd[3] = 0x00;
				break;
			case 1:
				tmpCmd = new byte[6];
				tmpCmd[0] = (byte) 0xA0;
				tmpCmd[1] = (byte) 0xA2; // INS_SEARCH_RECORD
				tmpCmd[2] = sfi;
				tmpCmd[3] = 0x01;
				tmpCmd[4] = 0x01;
				tmpCmd[5] = (byte) (partnerID & 0xff);
				break;
			case 2:
				tmpCmd = new byte[6];
				tmpCmd[0] = (byte) 0xA0;
				tmpCmd[1] = (byte) 0xA2; // INS_SEARCH_RECORD
				tmpCmd[2] = sfi;
				tmpCmd[3] = 0x02;
				tmpCmd[4] = 0x01;
				tmpCmd[5] = (byte) (recordState & 0xff);
				break;
			case 3:
				tmpCmd = new byte[7];
				tmpCmd[0] = (byte) 0xA0;
				tmpCmd[1] = (byte) 0xA2; // INS_SEARCH_RECORD
				tmpCmd[2] = sfi;
				tmpCmd[3] = 0x03;
				tmpCmd[4] = 0x02;
				tmpCmd[5] = (byte) (partnerID & 0xff);
				tmpCmd[6] = (byte) (recordState & 0xff);
				break;
			case 4:
				tmpCmd = new byte[7];
				tmpCmd[0] = (byte) 0xA0;
				tmpCmd[1] = (byte) 0xA2; // INS_SEARCH_RECORD
				tmpCmd[2] = sfi;
				tmpCmd[3] = 0x04;
				tmpCmd[4] = 0x02;
				tmpCmd[5] = (byte) (partnerID & 0xff);
				tmpCmd[6] = (byte) (affiliateID & 0xff);
				break;
			case 5:
				tmpCmd = new byte[8];
				tmpCmd[0] = (byte) 0xA0;
				tmpCmd[1] = (byte) 0xA2; // INS_SEARCH_RECORD
				tmpCmd[2] = sfi;
				tmpCmd[3] = 0x05;
				tmpCmd[4] = 0x03;
				tmpCmd[5] = (byte) (partnerID & 0xff);
				tmpCmd[6] = (byte) (affiliateID & 0xff);
				tmpCmd[7] = (byte) (recordState & 0xff);
				break;
			}

			byte[] response = m_oSmartcard.transmit(tmpCmd);

			if (!m_oSmartcard.isResponseSuccess(response))
			{
				throw new Exception("[searchRecord] failed");
			}

			return response;
		}

		/**
		 * MOBILE-TOUCH applet single record 조회
		 * 
		 * <pre>
		 * 지정된 Record Index에 해당하는 Coupon or Ticket 데이터를 1건 조회한다.
		 * </pre>
		 * 
		 * @category API
		 * @param SFI
		 *            : 0x14(Coupon), 0x2C(Ticket, 정기권), 0x0C(멤버십)
		 * @param p1
		 *            : record index
		 * @return response byte array
		 * @throws Exception
		 *             : record 조회를 위한 smartcard transmit 에러
		 */
		public byte[] readRecord(byte SFI, byte p1) throws Exception
		{
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");

			// This five-byte command ends with the expected response length for each SFI: 0x2C
			// (44) for membership, 0x45 (69) for coupon, 0x5E (94) for ticket. Any other SFI
			// throws before anything is transmitted.
			byte[] temp = new byte[5];
			temp[0] = 0x00;
			temp[1] = (byte) 0xB2;
			temp[2] = p1;
			temp[3] = SFI;
			if (SFI == ApduCommands.SFI_MEMBERSHIP)
			{
				temp[4] = 0x2C; // 멤버십 정보 수신 바이트 수
			}
			else if (SFI == ApduCommands.SFI_COUPON)
			{
				temp[4] = 0x45; // 쿠폰 정보 수신 바이트 수
			}
			else if (SFI == ApduCommands.SFI_TICKET)
			{
				temp[4] = 0x5E; // 정기권 정보 수신 바이트 수
			}
			else
			{
				throw new Exception("##### sfi is invalidate #####");
			}

			byte[] response = m_oSmartcard.transmit(temp);

			if (!m_oSmartcard.isResponseSuccess(response))
			{
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

		/**
		 * MOBILE-TOUCH applet record 업데이트
		 * 
		 * <pre>
		 * 지정된 Record Index에 해당하는 데이터를 업데이트한다.
		 * </pre>
		 * 
		 * @category API
		 * @param SFI
		 *            : 0x14(Coupon), 0x2C(Ticket, 정기권), 0x0C(멤버십)
		 * @param p1
		 *            : record index
		 * @param InputData
		 *            : MobileTouchCoupon, MobileTouchTicket
		 * @return response byte array
		 * @throws Exception
		 *             : record update를 위한 smartcard transmit 에러
		 */
		public byte[] updateRecord(byte SFI, byte p1, byte[] InputData) throws Exception
		{
			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");

			// The buffer is sized to five header bytes plus the data length set for the SFI.
			// Longer InputData makes arraycopy throw IndexOutOfBoundsException, and shorter data
			// leaves the trailing bytes zero.
			byte[] temp = new byte[74];
			temp[0] = 0x00;
			temp[1] = (byte) 0xDC;
			temp[2] = p1;
			temp[3] = SFI;
			if (SFI == ApduCommands.SFI_MEMBERSHIP)
			{
				temp[4] = 0x2C; // 멤버십 정보 송신 데이터 길이
			}
			else if (SFI == ApduCommands.SFI_COUPON)
			{
				temp[4] = 0x45; // 쿠폰 정보 송신 데이터 길이
			}
			else if (SFI == ApduCommands.SFI_TICKET)
			{
				temp[4] = 0x5E; // 정기권 정보 송신 데이터 길이
			}
			else
			{
				throw new Exception("##### sfi is invalidate #####");
			}

			temp = Arrays.copyOf(temp, 5 + (temp[4] & 0xFF));
			System.arraycopy(InputData, 0, temp, 5, InputData.length);

			byte[] response = m_oSmartcard.transmit(temp);

			if (!m_oSmartcard.isResponseSuccess(response))
			{
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

	}

	/**
	 * MOBILE-TOUCH applet memebership inquiry
	 * 
	 * <pre>
	 * 지정된 Record Index에 해당하는 Membership 데이터를 조회한다.
	 * </pre>
	 * 
	 * @category API
	 * @param index
	 *            : 0x01 ~ 0x1F
	 * @return membership info (MobileTouchMembership.java)
	 */
	private MobileTouchMembership readMembership(int index)
	{
		LOG.info(">> processGetMembership()");
		LOG.info("++ recordNo : [%s]", index);

		byte[] res = null;
		MobileTouchMembership objMembership = null;
		try
		{
			// Index 0 passes this check, and the byte cast keeps only the low eight bits, so 256
			// reads record 0.
			if (index < 0)
				throw new Exception("##### invalid recordNo #####");

			// select Applet
			if (m_oSmartcard.connect() < 0)
				throw new Exception("[connect] failed");

			commands.select();
			res = commands.readRecord(ApduCommands.SFI_MEMBERSHIP, (byte) index);

			// The whole response, status bytes included, goes to the parser, whereas the ticket
			// and coupon paths strip them first.
			objMembership = MobileTouchMembership.getParsingMembershipObject(res);
		}
		catch (final Exception e)
		{
			LOG.error(e);
			objMembership = null;
		}
		finally
		{
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return objMembership;
	}
}
