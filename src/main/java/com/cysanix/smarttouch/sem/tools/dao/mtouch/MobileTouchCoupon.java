/*
 * Builds a coupon from a raw byte record by slicing fixed offsets, unpacking the packed numeric
 * parts into text, and parsing the dates and amounts; the result can travel between Android
 * components as a Parcelable. getParsingCouponObject fills a blank instance through the setters,
 * which copy byte arrays into fixed buffers of 10, 3 and 3 bytes, and it returns null on any
 * failure. writeToParcel and readFromParcel stream the same fields in one shared order and nest
 * MobileTouchCouponAttribute as its own Parcelable. dumpToLogcat and getSWCouponID read the filled
 * fields back, so they expect a fully parsed or unparcelled coupon.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Mobile Touch 쿠폰 정보 객체입니다. 
 */
public class MobileTouchCoupon implements Parcelable {
			
	public byte	m_byPartnerID;	
	public byte	m_byAffiliateID;
	/**
	 * These array lengths are what every setter, writeToParcel and readFromParcel copy, so
	 * changing one size means changing all of those copies.
	 */
	public byte	m_baFranchiseID[]	= new byte[10];
	public byte 	m_baAdjustmentID[]	= new byte[3];
	
	public String	m_strCouponID;

	public MobileTouchCouponAttribute	m_oAttribute;
	/**
	 * Parsed with Long.valueOf from the eight characters unpacked from record offsets 58 to 61.
	 */
	public long	m_lBasePaymentPee;
	public String	m_strCouponName;
	public String	m_strDiscountInfo;
	public byte 	m_byCanUsingCnt; 
	public byte 	m_baAuthCode[]		= new byte[3];
	public Date	m_oStartDate;
	public Date	m_oEndDate;

	/**
	 * Copied raw from record offset 62 and not interpreted anywhere in this class.
	 */
	public byte	m_byStatus;
	
	/************************************************************************/
	/* BEGIN:: Creator                                                      */
	/************************************************************************/    
	public static final Parcelable.Creator<MobileTouchCoupon> CREATOR
												= new Parcelable.Creator<MobileTouchCoupon>() {

		public MobileTouchCoupon newCoupon( Parcel in) {
			return new MobileTouchCoupon(in);
		}

		@Override
		public MobileTouchCoupon createFromParcel(Parcel in) {
			return newCoupon(in);
		}

		@Override
		public MobileTouchCoupon[] newArray(int size) {
			return newCouponArray(size);
		}
			
		public MobileTouchCoupon[] newCouponArray(int size) {
			// Android finds CREATOR by name when rebuilding coupons; createFromParcel only
			// delegates to the Parcel constructor, and newArray only allocates a plain array.
			return new MobileTouchCoupon[size];
		}
	};

	/**
	 * Rebuilds a coupon written by writeToParcel. The field order is defined in readFromParcel.
	 */
	public MobileTouchCoupon(Parcel in) {

		readFromParcel(in);

	}
	
	/**
	 * Leaves references null and the preallocated arrays zeroed; getParsingCouponObject starts
	 * from this and fills every field through the setters.
	 */
	public MobileTouchCoupon() {
	}
		
	@Override
	public int describeContents() {
		
		LOG.info(">> describeContents()");
		
		// Zero means the flattened coupon carries no file descriptors.
		return 0;
	}
	
	/**
	 * The write order must match readFromParcel field for field, since moving one line shifts
	 * every later read. Both dates must be set, because getTime() is called on them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(m_byPartnerID);
		dest.writeByte(m_byAffiliateID);
		// writeByteArray stores the length along with the ten bytes, and createByteArray in
		// readFromParcel reads both back.
		dest.writeByteArray(m_baFranchiseID, 0, 10);
		dest.writeString(m_strCouponID);
		// The attribute writes itself through its own writeToParcel; readFromParcel loads it with
		// the attribute class's loader so its CREATOR can be found.
		dest.writeParcelable(m_oAttribute, 1);
		// Dates travel as epoch milliseconds and come back as new Date objects, so time zone plays
		// no part in the round trip.
		dest.writeLong(m_oStartDate.getTime());
		dest.writeLong(m_oEndDate.getTime());
		dest.writeString(m_strCouponName);
		dest.writeString(m_strDiscountInfo);
		dest.writeByteArray(m_baAdjustmentID, 0, 3);
		dest.writeByte(m_byStatus);
		dest.writeLong(m_lBasePaymentPee);
		dest.writeByte(m_byCanUsingCnt);
		dest.writeByteArray(m_baAuthCode, 0, 3);
	}
		
	private void readFromParcel(Parcel in) {
		
		LOG.info(">> readFromParcel()");
		LOG.info( "++ in : [%s]", in );
		
		m_byPartnerID = in.readByte();
		m_byAffiliateID = in.readByte();
		// Only the first ten bytes of the array returned by createByteArray are copied into the
		// preallocated field, so a shorter array throws.
		System.arraycopy(in.createByteArray(), 0, m_baFranchiseID, 0, 10);
		m_strCouponID = in.readString();
		m_oAttribute = (MobileTouchCouponAttribute)in.readParcelable(MobileTouchCouponAttribute.class.getClassLoader());
		m_oStartDate = new Date(in.readLong());
		m_oEndDate = new Date(in.readLong());
		m_strCouponName = in.readString();
		m_strDiscountInfo = in.readString();
		System.arraycopy(in.createByteArray(), 0, m_baAdjustmentID, 0, 3);
		m_byStatus = in.readByte();
		m_lBasePaymentPee = in.readLong();
		m_byCanUsingCnt = in.readByte();
		System.arraycopy(in.createByteArray(), 0, m_baAuthCode, 0, 3);
	}

	/************************************************************************/
	/* END:: Creator                                                        */
	/************************************************************************/    
	
	/**
	 * 쿠폰 원본 데이터를 파싱하여 쿠폰 객체를 만든다. 실패하면 null.
	 */
	public static MobileTouchCoupon getParsingCouponObject( byte[] baCouponData ) {

		LOG.info(">> getParsingCouponObject()");
		LOG.info( "++ baCouponData : [%s]", Util.byteArrayToHexString(baCouponData) );

		MobileTouchCoupon	oCoupon	= new MobileTouchCoupon();
		
		try {

			// Null input, empty input and a first byte of 0xFF are all thrown into the catch
			// below, which turns every failure into a null result.
			if( baCouponData == null || baCouponData.length == 0 || baCouponData[0] == (byte)0xFF ) {
				throw new Exception("##### invaild baCouponData #####");
			}
			
			//-- PartnerID
			oCoupon.setPartnerID(baCouponData[0]);
			
			//-- ParentID
			oCoupon.setAffiliateID(baCouponData[1]);

			//-- FranchiseID(10Byte)
			byte	byFranchiseID[]	= new byte[10];
			// Record layout: byte 0 partner, byte 1 affiliate, bytes 2-11 franchise, 12-21 packed
			// coupon ID, 22-23 attribute bits, 24-31 packed start and end dates, 32-51 name, 52-54
			// packed discount, 55-57 adjustment ID, 58-61 packed base payment, 62 status, 63
			// usable count, 64-66 auth code; a record shorter than 67 bytes throws an index error
			// and yields null.
			System.arraycopy( baCouponData, 2, byFranchiseID, 0, 10 );
			oCoupon.setFranchiseID(byFranchiseID);
			
			
			// 쿠폰ID, ASCII
			byte couponBCD[] = new byte[10];
			// The unpack target holds two bytes per packed byte, so ten packed bytes give a
			// twenty-character coupon ID.
			byte couponData[]= new byte[10 * 2];
			
			System.arraycopy( baCouponData, 12, couponBCD, 0, 10 );
			Util.UnPackData( couponData, 0, couponBCD, 0, 10 );

			// new String without a charset decodes with the platform default charset.
			oCoupon.setCouponID( new String(couponData) );
			
			LOG.info( "++ couponBCD : [%s]", Util.byteArrayToHexString(couponBCD) );
			LOG.info( "++ couponID : [%s]", Util.byteArrayToHexString(couponData) );
			
			
			
			// 쿠폰 속성(Attribute)
			byte	byCouponAttr[]	= new byte[2];
			// The two attribute bytes are decoded bit by bit in the MobileTouchCouponAttribute
			// byte-array constructor.
			System.arraycopy( baCouponData, 22, byCouponAttr, 0, 2 );
			oCoupon.setAttribute(byCouponAttr);
			
			LOG.info( "++ couponAttr : [%s]", Util.byteArrayToHexString(byCouponAttr) );
			
			
			//-- 시작일자(4Byte) / 종료일자(4Byte)
			byte expiredateBCD[] = new byte[8];
			byte startdateData[] = new byte[8];
			byte enddateData[]   = new byte[8];
			
			// Each date is eight characters in yyMMddHH form (two-digit year, month, day, hour)
			// read in the default time zone; text that does not match makes parse throw
			// ParseException, which yields a null coupon.
			SimpleDateFormat	oDateFormat	= new SimpleDateFormat("yyMMddHH");
			
			System.arraycopy( baCouponData, 24, expiredateBCD, 0, 8 );
			// The first four packed bytes give the start date text; the next four, read from
			// offset 4 of the same buffer, give the end date.
			Util.UnPackData( startdateData, 0, expiredateBCD, 0, 4 );
			Util.UnPackData( enddateData  , 0, expiredateBCD, 4, 4 );
						
			String strStartDate = new String( startdateData );
			String strEndDate = new String( enddateData );
			
			oCoupon.setStartDate( oDateFormat.parse(strStartDate) );
			oCoupon.setEndDate( oDateFormat.parse(strEndDate) );
			
			LOG.info( "++ expireDateBCD : [%s]", Util.byteArrayToHexString(expiredateBCD) );
			LOG.info( "++ startDateData : [%s]", Util.byteArrayToHexString(startdateData) );
			LOG.info( "++ endDateData : [%s]", Util.byteArrayToHexString(enddateData) );
			
			
			//-- 쿠폰명(20BYTE)
			byte	byCouponName[]	= new byte[20];
			
			System.arraycopy( baCouponData, 32, byCouponName, 0, 20 );
			
			// 쿠폰명이 비어 있으면 기본 이름 사용
			if( Util.STRLEN(byCouponName) == 0 ) {
				oCoupon.setCouponName( "SmartPay 쿠폰" );
			}
			else {
				int	iRealLength = Util.TrimRight(byCouponName, 0, ' ', 20);
				oCoupon.setCouponName( new String(byCouponName, 0, iRealLength, "KSC5601") );
			}

			LOG.info( "++ couponName : [%s]", Util.byteArrayToHexString(byCouponName) );
			
			//-- 할인정보(3Byte BCD)
			byte PayData[] = new byte[6];
			byte PayBCD[] = new byte[3];

			System.arraycopy( baCouponData, 52, PayBCD, 0, 3 );
			// Three packed bytes unpack to six characters, which are kept as text, so the discount
			// is neither parsed nor checked here.
			Util.UnPackData( PayData, 0, PayBCD, 0, 3 );
			oCoupon.setDiscountInfo( new String(PayData) );
			
			LOG.info( "++ paymentBCD : [%s]", Util.byteArrayToHexString(PayBCD) );
			LOG.info( "++ paymentData : [%s]", Util.byteArrayToHexString(PayData) );
			
			
			byte AdjustID[] = new byte[3];
			// The adjustment ID is stored as raw bytes, not unpacked.
			System.arraycopy( baCouponData, 55, AdjustID, 0, 3 );
			oCoupon.setAdjustmentID( AdjustID );

			LOG.info( "++ adjustmentID : [%s]", Util.byteArrayToHexString(AdjustID) );

			
			byte	BasePayBCD[]	= new byte[4];
			byte	BasePayData[]	= new byte[8];
			
			System.arraycopy( baCouponData, 58, BasePayBCD, 0, 4 );
			Util.UnPackData( BasePayData, 0, BasePayBCD, 0, 4 );			
			// Eight unpacked characters become a long; for example the text 00015000 gives 15000,
			// and non-digit text makes Long.valueOf throw NumberFormatException, which yields a
			// null coupon.
			oCoupon.setBasePaymentPee( Long.valueOf(new String(BasePayData)) );
			
			LOG.info( "++ baseBCD : [%s]", Util.byteArrayToHexString(BasePayBCD) );
			LOG.info( "++ baseData : [%s]", Util.byteArrayToHexString(BasePayData) );
			
			//-- 상태 / 사용가능횟수
			oCoupon.setStatus( baCouponData[62] );
			// Status and usable count are stored as raw signed bytes.
			oCoupon.setCanUsingCnt( baCouponData[63] );

			//-- 인증코드(3Byte)
			byte	byAuthcode[]	= new byte[3];
			
			// This copy reaches offset 66, the furthest byte read from the record.
			System.arraycopy( baCouponData, 64, byAuthcode, 0, 3 );
			
			oCoupon.setAuthCode( byAuthcode );
			
			LOG.info( "++ couponAuth : [%s]", Util.byteArrayToHexString(byAuthcode) );
			
		} catch(Exception e) {
			// Any exception (index, parse, number or charset) is passed to LOG.error and the
			// partly filled coupon is dropped, so callers see either null or a coupon whose
			// parsing steps all completed.
			LOG.error(e);
			oCoupon	= null;
		}
		
		return oCoupon;
	}
	
	
	/**
	 * Object Dump
	 */
	public void dumpToLogcat() {
		
		LOG.info("===========================================");
		// Methods are called on m_oAttribute and on both dates, so all three must be set;
		// getSWCouponID is also called, and it throws for a short or non-numeric ID.
		LOG.info(" MobileTouchCoupon (" + m_strCouponID + ")" );
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(m_byPartnerID) );
		LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(m_byAffiliateID) );
		LOG.info(" m_baFranchiseID(HEX) : " + Util.getHexString(m_baFranchiseID) );
		LOG.info(" m_strCouponID : " + m_strCouponID);
		LOG.info(" m_oAttribute : " );
		m_oAttribute.dumpToLogcat();
		LOG.info(" m_oStartDate : " + m_oStartDate.toLocaleString() );
		LOG.info(" m_oEndDate : " + m_oEndDate.toLocaleString() );
		LOG.info(" m_strCouponName : " + m_strCouponName);
		LOG.info(" m_strDiscountInfo : " + m_strDiscountInfo);
		LOG.info(" m_baAdjustmentID(HEX) : " + Util.getHexString(m_baAdjustmentID));
		LOG.info(" m_byStatus : " + m_byStatus);
		LOG.info(" m_lBasePaymentPee : " + m_lBasePaymentPee);
		LOG.info(" m_byCanUsingCnt : " + m_byCanUsingCnt);
		LOG.info(" m_baAuthCode(HEX) : " + Util.getHexString(m_baAuthCode));
		
		LOG.info(" -------------- ");
		LOG.info(" SmartWallet Coupon ID : " + getSWCouponID());
		LOG.info(" -------------- ");
		
		LOG.info("===========================================");
	}
		
	/**
	 * Array getters return the internal buffers, not copies, so writing into the result changes
	 * the coupon.
	 */
	public byte[] getAdjustmentID() {
		return m_baAdjustmentID;
	}

	public byte getAffiliateID() {
		return m_byAffiliateID;
	}

	public MobileTouchCouponAttribute getAttribute() {
		return m_oAttribute;
	}

	public byte[] getAuthCode() {
		return m_baAuthCode;
	}

	public long getBasePaymentPee() {
		return m_lBasePaymentPee;
	}

	public byte getCanUsingCnt() {
		return m_byCanUsingCnt;
	}

	public String getCouponID() {
		return m_strCouponID;
	}

	public String getCouponName() {
		return m_strCouponName;
	}

	public String getDiscountInfo() {
		return m_strDiscountInfo;
	}

	public Date getEndDate() {
		return m_oEndDate;
	}

	public byte[] getFranchiseID() {
		return m_baFranchiseID;
	}

	public byte getPartnerID() {
		return m_byPartnerID;
	}

	/**
	 * 쿠폰ID에서  SW ID 부분만 따로 떼어낸다.
	 * @return
	 */
	public int getSWCouponID() {
		// Returns -1 only when the ID is missing; otherwise the first six characters are parsed,
		// so an ID starting 123456 gives 123456, and fewer than six characters or non-digits there
		// throw.
		if( m_strCouponID == null ) {
			return -1;
		}
		return Integer.valueOf( m_strCouponID.substring( 0, 6 ) );
	}
	
	public Date getStartDate() {
		return m_oStartDate;
	}

	public byte getStatus() {
		return m_byStatus;
	}

	public void setAdjustmentID(byte[] baAdjustmentID) {
		// Copies exactly three bytes into the array this object owns, so the caller may reuse its
		// array afterwards; a shorter source throws and a longer one is cut to three bytes.
		System.arraycopy( baAdjustmentID, 0, m_baAdjustmentID, 0, 3 );
	}

	public void setAffiliateID(byte m_byAffiliateID) {
		this.m_byAffiliateID = m_byAffiliateID;
	}

	public void setAttribute(byte[] byAttribute) {
		// Decodes the two attribute bytes into a new attribute object, replacing any earlier one;
		// the overload below stores the given object by reference instead.
		m_oAttribute = new MobileTouchCouponAttribute(byAttribute);
	}
	
	public void setAttribute(MobileTouchCouponAttribute oAttribute) {
		this.m_oAttribute = oAttribute;
	}
	
	public void setAuthCode(byte byAuthcode[]) {
		System.arraycopy( byAuthcode, 0, m_baAuthCode, 0, 3 );
	}

	public void setBasePaymentPee(long m_lBasePaymentPee) {
		this.m_lBasePaymentPee = m_lBasePaymentPee;
	}

	public void setCanUsingCnt(byte m_byCanUsingCnt) {
		this.m_byCanUsingCnt = m_byCanUsingCnt;
	}

	public void setCouponID(String m_strCouponID) {
		this.m_strCouponID = m_strCouponID;
	}

	public void setCouponName(String m_strCouponName) {
		this.m_strCouponName = m_strCouponName;
	}

	public void setDiscountInfo(String m_strDiscountInfo) {
		this.m_strDiscountInfo = m_strDiscountInfo;
	}

	public void setEndDate(Date m_oEndDate) {
		this.m_oEndDate = m_oEndDate;
	}

	public void setFranchiseID(byte[] baFranchiseID) {
		// Same fixed-length copy as the other array setters, ten bytes here.
		System.arraycopy( baFranchiseID, 0, m_baFranchiseID, 0, 10 );	
	}

	public void setPartnerID(byte m_byPartnerID) {
		this.m_byPartnerID = m_byPartnerID;
	}

	public void setStartDate(Date m_oStartDate) {
		this.m_oStartDate = m_oStartDate;
	}

	public void setStatus(byte m_byStatus) {
		this.m_byStatus = m_byStatus;
	}

}
