/*
 * Carries the device id as one byte array; readFromParcel replaces the array with a new one from
 * the parcel, and CREATOR builds an empty SUID and fills it that way.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device's system unique id (16 bytes), filled in by the Root PA.
 */
public class SUID implements Parcelable {

    public static final Parcelable.Creator<SUID> CREATOR = new Parcelable.Creator<SUID>() {
        public SUID createFromParcel(Parcel in) {
            SUID result = new SUID();
            result.readFromParcel(in);
            return result;
        }

        public SUID[] newArray(int size) {
            return new SUID[size];
        }
    };

    /**
     * Stays null until read or set; a null array is written and read back as null.
     */
    public byte[] suid = null;

    public SUID() {
    }

    public SUID(byte[] suid) {
        this.suid = suid;
    }

    public byte[] suid() {
        return suid;
    }

    public void readFromParcel(Parcel in) {
        suid = in.createByteArray();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(suid);
    }
}
