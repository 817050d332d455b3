/*
 * Holds one coupon record as both its raw bytes and its decoded fields, and moves all of it
 * through a Parcel. The byte-array constructors store only the raw bytes, and optionally the name,
 * so every decoded field stays at zero or null until the setters fill it. writeToParcel and the
 * Parcel constructor share one fixed order of single bytes, ints, strings and byte arrays, with
 * rawData last. Any field that is added or reordered must be changed in both places in the same
 * way.
 */
package com.kt.ollehusimmanager.wallet.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable
{
    /**
     * These are the raw bytes the coupon was built from. They are parcelled last, after every
     * decoded field.
     */
    public byte[] rawData;

    public byte couponCoId;
    public byte couponSubCoId;
    public byte[] couponAffiliateId;
    public byte[] couponId;
    public byte[] couponInfo;
    public String couponAva;
    public String couponName;  // 쿠폰명
    public int couponDiscount;  // 할인가
    public byte[] couponUseId;
    /**
     * couponDiscount and couponPayment are the only int fields. The other numeric fields are
     * signed single bytes, so a stored value above 127 reads back negative unless it is masked
     * with 0xFF.
     */
    public int couponPayment;
    public byte couponStatus;
    public byte couponCount;
    public byte[] couponConfirm;
    public byte couponExt;
    public byte couponExtRecNum;
    public byte couponRecNum;

    /**
     * The getters and setters pass arrays by reference, so the same array object is stored and
     * returned.
     */
    public byte getCouponCoId() {
        return couponCoId;
    }

    public byte getCouponSubCoId() {
        return couponSubCoId;
    }

    public byte[] getCouponAffiliateId() {
        return couponAffiliateId;
    }

    public byte[] getCouponId() {
        return couponId;
    }

    public byte[] getCouponInfo() {
        return couponInfo;
    }

    public String getCouponAva() {
        return couponAva;
    }

    public String getCouponName() {
        return couponName;
    }

    public int getCouponDiscount() {
        return couponDiscount;
    }

    public byte[] getCouponUseId() {
        return couponUseId;
    }

    public int getCouponPayment() {
        return couponPayment;
    }

    public byte getCouponStatus() {
        return couponStatus;
    }

    public byte getCouponCount() {
        return couponCount;
    }

    public byte[] getCouponConfirm() {
        return couponConfirm;
    }

    public byte getCouponExt() {
        return couponExt;
    }

    public byte getCouponExtRecNum() {
        return couponExtRecNum;
    }

    public byte getCouponRecNum() {
        return couponRecNum;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setCouponCoId(byte couponCoId) {
        this.couponCoId = couponCoId;
    }

    public void setCouponSubCoId(byte couponSubCoId) {
        this.couponSubCoId = couponSubCoId;
    }

    public void setCouponAffiliateId(byte[] couponAffiliateId) {
        this.couponAffiliateId = couponAffiliateId;
    }

    public void setCouponId(byte[] couponId) {
        this.couponId = couponId;
    }

    public void setCouponInfo(byte[] couponInfo) {
        this.couponInfo = couponInfo;
    }

    public void setCouponAva(String couponAva) {this.couponAva = couponAva;}

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setCouponDiscount(int couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public void setCouponUseId(byte[] couponUseId) {this.couponUseId = couponUseId;}

    public void setCouponPayment(int couponPayment) {this.couponPayment = couponPayment;}

    public void setCouponStatus(byte couponStatus) {this.couponStatus = couponStatus;}

    public void setCouponCount(byte couponCount) {this.couponCount = couponCount;}

    public void setCouponConfirm(byte[] couponConfirm) {this.couponConfirm = couponConfirm;}

    public void setCouponExt(byte couponExt) {this.couponExt = couponExt;}

    public void setCouponExtRecNum(byte couponExtRecNum) {this.couponExtRecNum = couponExtRecNum;}

    public void setCouponRecNum(byte couponRecNum) {this.couponRecNum = couponRecNum;}

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seventeen fields. Byte arrays go through writeByteArray, which records a length first
     * and accepts null, so a coupon built only from raw bytes still parcels and its unset arrays
     * come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(couponCoId);
        dest.writeByte(couponSubCoId);
        dest.writeByteArray(couponAffiliateId);
        dest.writeByteArray(couponId);
        dest.writeByteArray(couponInfo);
        dest.writeString(couponAva);
        dest.writeString(couponName);
        dest.writeInt(couponDiscount);
        dest.writeByteArray(couponUseId);
        dest.writeInt(couponPayment);
        dest.writeByte(couponStatus);
        dest.writeByte(couponCount);
        dest.writeByteArray(couponConfirm);
        dest.writeByte(couponExt);
        dest.writeByte(couponExtRecNum);
        dest.writeByte(couponRecNum);
        dest.writeByteArray(rawData);
    }

    /**
     * Android finds this creator by the field name CREATOR when it rebuilds coupons from a Parcel.
     */
    public static Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    /**
     * Only rawData is set; all decoded fields stay at 0 or null.
     */
    public Coupon(byte[] rawData) {
        setRawData(rawData);
    }

    /**
     * Works like the raw-bytes constructor but also fills couponName.
     */
    public Coupon(String couponName, byte[] rawData) {
        this.couponName = couponName;
        setRawData(rawData);
    }

    /**
     * Each read must match writeToParcel in type and order. createByteArray pairs with
     * writeByteArray, and reading a byte where an int was written would shift every later field.
     */
    public Coupon(Parcel in) {
        couponCoId = in.readByte();
        couponSubCoId = in.readByte();
        couponAffiliateId = in.createByteArray();
        couponId = in.createByteArray();
        couponInfo = in.createByteArray();
        couponAva = in.readString();
        couponName = in.readString();
        couponDiscount = in.readInt();
        couponUseId = in.createByteArray();
        couponPayment = in.readInt();
        couponStatus = in.readByte();
        couponCount = in.readByte();
        couponConfirm = in.createByteArray();
        couponExt = in.readByte();
        couponExtRecNum = in.readByte();
        couponRecNum = in.readByte();
        rawData = in.createByteArray();
    }
}
