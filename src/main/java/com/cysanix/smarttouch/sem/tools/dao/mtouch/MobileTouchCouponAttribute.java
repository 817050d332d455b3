/*
 * Unpacks a coupon's two attribute bytes into flags and small numeric fields and carries them
 * across Android Parcels. The byte-array constructor reads fixed bit ranges, while writeToParcel
 * and readFromParcel3 move the same eleven fields in one shared order, sending the booleans as
 * ints 1 or 0. MobileTouchCoupon builds this object from record bytes 22 and 23 and nests it in
 * its own parcel.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.cymetor.utils.LOG;

/**
 * Mobile Touch 쿠폰 속성 정보 객체 
 */
public class MobileTouchCouponAttribute implements Parcelable {

	public byte	useCondition;	// 3Bit. 1: 일시제한
	public byte	discountType;	// 1Bit. 0: 정량
	public boolean	usePoint;		// 1Bit. 1 : 포인트사용
	public boolean	useMileage;		// 1Bit. 1 : 마일리지사용
	public boolean	useMembership;	// 1Bit. 1 : Membership사용
	public boolean	isDuplicateUse;	// 1Bit. 1 : 중복사용 
	public boolean	isSelected;		// 1Bit. 0 : Non select
	/**
	 * From the second attribute byte: useType holds two bits (0 to 3), useCnt three bits (0 to 7),
	 * and eventType and issueType one bit each.
	 */
	public byte useType;
	public byte useCnt;
	public byte eventType;
	public byte issueType;
	
	/************************************************************************/
	/* BEGIN:: Creator                                                      */
	/************************************************************************/    
	public static final Parcelable.Creator<MobileTouchCouponAttribute> CREATOR 
		= new Parcelable.Creator<MobileTouchCouponAttribute>() {
		
		// Android rebuilds attributes through CREATOR, whose createFromParcel only delegates to
		// the Parcel constructor.
		public MobileTouchCouponAttribute newAttribute( Parcel in ) {
			return new MobileTouchCouponAttribute(in);
		}

		@Override
		public MobileTouchCouponAttribute createFromParcel( Parcel in ) {
			return newAttribute(in);
		}

		@Override
		public MobileTouchCouponAttribute[] newArray( int size ) {
			return newAttributeArray(size);
		}
		
		public MobileTouchCouponAttribute[] newAttributeArray( int size ) {
			return new MobileTouchCouponAttribute[size];
		}
	};
	
	public MobileTouchCouponAttribute(Parcel in) {
		
		readFromParcel3(in);
	}
	
	/**
	 * Leaves every flag false and every number zero.
	 */
	public MobileTouchCouponAttribute() {
	}
	
	private void readFromParcel3( Parcel in) {
		LOG.info(">> readFromParcel()");
		LOG.info( "++ in : [%s]", in );
		// The read order must mirror writeToParcel exactly; each boolean arrives as an int, and
		// only the value 1 counts as true.
		setUseCondition( in.readByte() );
		setDiscountType( in.readByte() );
		setPoint( (in.readInt() == 1) ?  true :  false );
		setMileage( (in.readInt() == 1) ?  true :  false );
		setMembership( (in.readInt() == 1) ?  true :  false );
		setDuplicateUse( (in.readInt() == 1) ?  true :  false );
		setSelected( (in.readInt() == 1) ?  true :  false );
		setUseType(in.readByte());
		setUseCnt(in.readByte());
		setEventType(in.readByte());
		setIssueType(in.readByte());
	}
	
	/**
	 * 2Byte 비트 필드에서 속성을 읽어 온다.
	 */
	public MobileTouchCouponAttribute( byte[] baAttribute ) {
		
		/**
		 * byte 0 
		 */
		useCondition	= (byte)((baAttribute[0] & 0xE0) >> 5);
		// Masking before shifting drops the sign extension a negative byte gets when promoted to
		// int, so each field stays within its bit range; for example, a first byte of 0xA9 gives
		// useCondition 5, discountType 0, usePoint true, useMileage false, useMembership false and
		// isDuplicateUse true.
		discountType	= (byte)((baAttribute[0] & 0x10) >> 4);
		usePoint		= (baAttribute[0] & 0x08) != 0;
		useMileage		= (baAttribute[0] & 0x04) != 0;
		useMembership	= (baAttribute[0] & 0x02) != 0;
		isDuplicateUse	= (baAttribute[0] & 0x01) != 0;
		
		/**
		 * byte 1
		 */
		isSelected		= (baAttribute[1] & 0x80) != 0;
		// Second-byte example: 0x9D gives isSelected true, useType 0, useCnt 7, eventType 0 and
		// issueType 1. The array needs at least two bytes, or an index exception is thrown, which
		// getParsingCouponObject turns into a null coupon.
		useType			= (byte)((baAttribute[1] & 0x60) >> 5);
		useCnt			= (byte)((baAttribute[1] & 0x1C) >> 2);
		eventType		= (byte)((baAttribute[1] & 0x02) >> 1);
		issueType		= (byte)((baAttribute[1] & 0x01));
	}
	
	
	@Override
	public int describeContents() {
		LOG.info(">> describeContents()");
		// Zero means the flattened attribute carries no file descriptors.
		return 0;
	}

	/**
	 * Object Dump
	 */
	public void dumpToLogcat() {
	
		// Called from MobileTouchCoupon.dumpToLogcat; it only logs and changes nothing.
		LOG.info("#####################");
		LOG.info(" MTCouponAttribute");
		LOG.info("#####################");
		LOG.info(" useCondition : " + useCondition);
		LOG.info(" discountType : " + discountType);
		LOG.info(" usePoint : " + usePoint);
		LOG.info(" useMileage : " + useMileage);
		LOG.info(" useMembership : " + useMembership);
		LOG.info(" isDuplicateUse : " + isDuplicateUse);
		LOG.info(" isSelected : " + isSelected);
		LOG.info(" useType : " + useType);		
		LOG.info(" useCnt : " + useCnt);
		LOG.info(" eventType : " + eventType);
		LOG.info(" issueType : " + issueType);
		LOG.info("#####################");
	}
	
	public byte getDiscountType() {
		return discountType;
	}

	public byte getEventType() {
		return eventType;
	}

	public byte getIssueType() {
		return issueType;
	}

	public byte getUseCnt() {
		return useCnt;
	}

	public byte getUseCondition() {
		return useCondition;
	}

	public byte getUseType() {
		return useType;
	}

	public boolean isDuplicateUse() {
		return isDuplicateUse;
	}

	public boolean isMembership() {
		return useMembership;
	}

	public boolean isMileage() {
		return useMileage;
	}

	public boolean isPoint() {
		return usePoint;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setDiscountType(byte discountType) {
		this.discountType = discountType;
	}

	public void setDuplicateUse(boolean isDuplicateUse) {
		this.isDuplicateUse = isDuplicateUse;
	}

	public void setEventType(byte eventType) {
		this.eventType = eventType;
	}

	public void setIssueType(byte issueType) {
		this.issueType = issueType;
	}

	public void setMembership(boolean useMembership) {
		this.useMembership = useMembership;
	}

	public void setMileage(boolean useMileage) {
		this.useMileage = useMileage;
	}

	public void setPoint(boolean usePoint) {
		this.usePoint = usePoint;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setUseCnt(byte useCnt) {
		this.useCnt = useCnt;
	}

	public void setUseCondition(byte useCondition) {
		this.useCondition = useCondition;
	}

	public void setUseType(byte useType) {
		this.useType = useType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		LOG.info(">> writeToParcel()");
		LOG.info( "++ dest : [%s]", dest );
		LOG.info( "++ flags : [%s]", flags );

		dest.writeByte(this.getUseCondition());
		dest.writeByte(this.getDiscountType());
		// Booleans go out as ints 1 or 0 to match the int reads in readFromParcel3; the byte
		// fields are written unchanged.
		dest.writeInt( (isPoint() ? 1 : 0) );
		dest.writeInt( (isMileage() ? 1: 0) );
		dest.writeInt( (isMembership() ? 1 : 0) );
		dest.writeInt( (isDuplicateUse() ? 1 : 0) );
		dest.writeInt( (isSelected() ? 1 : 0) );
		dest.writeByte(this.getUseType());
		dest.writeByte(this.getUseCnt());
		dest.writeByte(this.getEventType());
		dest.writeByte(this.getIssueType());		
	}

}
