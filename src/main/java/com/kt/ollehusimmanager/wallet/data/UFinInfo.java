/*
 * Holds a name, an int version code and an int API level, and carries them through a Parcel. The
 * Parcel constructor and the public readFromParcel share one read path, so an existing object can
 * also be refilled from a Parcel in place.
 */
package com.kt.ollehusimmanager.wallet.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UFinInfo implements Parcelable {
    /**
     * The empty name and zero defaults apply only to the no-argument constructor; the other
     * constructors overwrite them.
     */
    public String ufinVerName = "";
    public int ufinVerCode = 0;
    public int ufinApiLevel = 0;

    public UFinInfo() {
    }

    /**
     * Returns the int field widened to long.
     */
    public long getUfinApiLevel() {
        return ufinApiLevel;
    }

    public long getUfinVerCode() {
        return ufinVerCode;
    }

    public String getUfinVerName() {
        return ufinVerName;
    }

    /**
     * Reads name, then code, then level, the exact order in which writeToParcel writes them, and
     * overwrites every field.
     */
    public void readFromParcel(Parcel in)
    {
        ufinVerName = in.readString();
        ufinVerCode = in.readInt();
        ufinApiLevel = in.readInt();
    }

    public void setUfinApiLevel(int ufinApiLevel) {
        this.ufinApiLevel = ufinApiLevel;
    }

    public void setUfinVerCode(int ufinVerCode) {
        this.ufinVerCode = ufinVerCode;
    }

    public void setUfinVerName(String ufinVerName) {
        this.ufinVerName = ufinVerName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ufinVerName);
        dest.writeInt(ufinVerCode);
        dest.writeInt(ufinApiLevel);
    }

    public static final Parcelable.Creator<UFinInfo> CREATOR = new Parcelable.Creator<UFinInfo>()
    {
        @Override
        public UFinInfo createFromParcel(Parcel in) {
            return new UFinInfo(in);
        }

        @Override
        public UFinInfo[] newArray(int size) {
            return new UFinInfo[size];
        }
    };

    public UFinInfo(String ufinVerName, int ufinVerCode, int ufinApiLevel) {
        this.ufinVerName = ufinVerName;
        this.ufinVerCode = ufinVerCode;
        this.ufinApiLevel = ufinApiLevel;
    }



    public UFinInfo(Parcel in) {
        readFromParcel(in);
    }

}
