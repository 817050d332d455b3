package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import java.io.UnsupportedEncodingException;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Mobile Touch 정기권 정보 객체입니다. One 94-byte record of SFI 0x2C: partner ID 0, affiliate ID 1,
 * franchise ID 2-11, ticket ID 12-21 (BCD, 20 digits), title 22-61 (KSC5601, space padded), seat
 * 62-69 (ASCII), running time 70-73 (BCD yyMMddHH), status 74; the rest is reserved.
 */
public class MobileTouchTicket {
	public static final int RECORD_LENGTH = 94;

	public byte m_byPartnerID;
	public byte m_byAffiliateID;
	public String m_strTicketID;
	public String m_strTitle;
	public String m_strSeatNo;
	public String m_strRunningTime;
	public byte m_byStatus;

	/** 정기권 원본 데이터를 파싱하여 정기권 객체를 만든다. 실패하면 null. */
	public static MobileTouchTicket getParsingTicketObject(byte[] baData) {
		LOG.info(">> getParsingTicketObject()");
		if (baData == null || baData.length < RECORD_LENGTH || baData[0] == (byte) 0xFF) {
			return null;
		}
		try {
			MobileTouchTicket oTicket = new MobileTouchTicket();
			oTicket.m_byPartnerID = baData[0];
			oTicket.m_byAffiliateID = baData[1];
			byte[] ticketId = new byte[20];
			Util.UnPackData(ticketId, 0, baData, 12, 10);
			oTicket.m_strTicketID = new String(ticketId, "US-ASCII");
			oTicket.m_strTitle = new String(baData, 22, Util.TrimRight(baData, 22, ' ', 40), "KSC5601");
			oTicket.m_strSeatNo = new String(baData, 62, Util.TrimRight(baData, 62, ' ', 8), "US-ASCII");
			byte[] runningTime = new byte[8];
			Util.UnPackData(runningTime, 0, baData, 70, 4);
			oTicket.m_strRunningTime = new String(runningTime, "US-ASCII");
			oTicket.m_byStatus = baData[74];
			return oTicket;
		} catch (UnsupportedEncodingException e) {
			LOG.error(e);
			return null;
		}
	}

	public void dumpToLogcat() {
		LOG.info("++ partnerID : [%s]", Util.getHexChar(m_byPartnerID));
		LOG.info("++ affiliateID : [%s]", Util.getHexChar(m_byAffiliateID));
		LOG.info("++ ticketID : [%s]", m_strTicketID);
		LOG.info("++ title : [%s]", m_strTitle);
		LOG.info("++ seatNo : [%s]", m_strSeatNo);
		LOG.info("++ runningTime : [%s]", m_strRunningTime);
		LOG.info("++ status : [%s]", Util.getHexChar(m_byStatus));
	}
}
