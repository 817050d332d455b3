package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import java.nio.charset.StandardCharsets;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Mobile Touch 멤버십 정보 객체입니다. One 44-byte record of SFI 0x0C: partner ID 0, affiliate ID 1
 * (0xFF = empty), franchise service code 2-11 and track information 12-43, both ASCII padded with
 * spaces.
 */
public class MobileTouchMembership {
	public static final int RECORD_LENGTH = 44;

	public byte m_byPartnerID;
	public byte m_byAffiliateID;
	public String m_strFranchiseCode;
	public String m_strTrackInfo;

	/**
	 * 멤버십 원본 데이터를 파싱하여 멤버십 객체를 만든다. 실패하면 null. Bytes past the record (the
	 * status word) are ignored.
	 */
	public static MobileTouchMembership getParsingMembershipObject(byte[] baData) {
		LOG.info(">> getParsingMembershipObject()");
		if (baData == null || baData.length < RECORD_LENGTH || baData[0] == (byte) 0xFF) {
			return null;
		}
		MobileTouchMembership oMembership = new MobileTouchMembership();
		oMembership.m_byPartnerID = baData[0];
		oMembership.m_byAffiliateID = baData[1];
		oMembership.m_strFranchiseCode = text(baData, 2, 10);
		oMembership.m_strTrackInfo = text(baData, 12, 32);
		return oMembership;
	}

	private static String text(byte[] data, int offset, int len) {
		return new String(data, offset, Util.TrimRight(data, offset, ' ', len), StandardCharsets.US_ASCII);
	}

	public byte getAffiliateID() {
		return m_byAffiliateID;
	}

	public String getTrackInfo() {
		return m_strTrackInfo;
	}

	public void dumpToLogcat() {
		LOG.info("++ partnerID : [%s]", Util.getHexChar(m_byPartnerID));
		LOG.info("++ affiliateID : [%s]", Util.getHexChar(m_byAffiliateID));
		LOG.info("++ franchiseCode : [%s]", m_strFranchiseCode);
		LOG.info("++ trackInfo : [%s]", m_strTrackInfo);
	}
}
