/*
 * Describes a membership card with two sets of fields. Four display strings are set only by the
 * four-string constructor, while the card fields (company ids, card number, name and raw bytes)
 * are set through setters or read from a Parcel. writeToParcel writes only the card fields, so a
 * membership rebuilt through CREATOR has num, name, recNum and subCoNum null.
 */
package com.kt.ollehusimmanager.wallet.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Membership implements Parcelable {

    public String num;
    public String name;
    public String recNum;
    public String subCoNum;

    public byte membershipCoId;
    public byte membershipSubCoId;
    public String membershipCardNum;
    public String membershipName;
    public byte[] rawData;

    public byte getMembershipCoId() {
        return membershipCoId;
    }

    public byte getMembershipSubCoId() {
        return membershipSubCoId;
    }

    public String getMembershipCardNum() {
        return membershipCardNum;
    }

    public String getMembershipName() {
        return membershipName;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setMembershipCoId(byte membershipCoId) {
        this.membershipCoId = membershipCoId;
    }

    public void setMembershipSubCoId(byte membershipSubCoId) {
        this.membershipSubCoId = membershipSubCoId;
    }

    public void setMembershipCardNum(String membershipCardNum) {
        this.membershipCardNum = membershipCardNum;
    }

    public void setMembershipName(String membershipName) {
        this.membershipName = membershipName;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is two bytes, two strings, then the byte array, and it must match the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(membershipCoId);
        dest.writeByte(membershipSubCoId);
        dest.writeString(membershipCardNum);
        dest.writeString(membershipName);
        dest.writeByteArray(rawData);
    }

    /**
     * Calls the two-argument constructor with null. That constructor ignores its second argument,
     * so the result is the same as from the one-argument Parcel constructor.
     */
    public static Parcelable.Creator<Membership> CREATOR = new Parcelable.Creator<Membership>() {
        @Override
        public Membership createFromParcel(Parcel in) {
            return new Membership(in, null);
        }

        @Override
        public Membership[] newArray(int size) {
            return new Membership[size];
        }
    };

    /**
     * The parameters arrive in a different order from the field declarations: recNum, subCoNum,
     * name, then num. The card fields stay at 0 or null.
     */
    public Membership(String recNum, String subCoNum, String name, String num) {
        this.recNum = recNum;
        this.subCoNum = subCoNum;
        this.name = name;
        this.num = num;
    }

    public Membership(Parcel in) {
        membershipCoId = in.readByte();
        membershipSubCoId = in.readByte();
        membershipCardNum = in.readString();
        membershipName = in.readString();
        rawData = in.createByteArray();
    }

    public Membership(Parcel in, Membership membership) {
        this(in);
    }
}
