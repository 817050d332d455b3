package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around one int. Equality and hash depend only on spidValue.
 */
public class SPID implements Parcelable {

    /** Parcelable object creator. */
    public static final Parcelable.Creator<SPID> CREATOR
        = new Parcelable.Creator<SPID>() {
        @Override
        public SPID createFromParcel(final Parcel in) {
            return new SPID(in);
        }

        @Override
        public SPID[] newArray(final int size) {
            return new SPID[size];
        }
    };

    /**
     * The SPID value.
     */
    public int spidValue;

    /**
     * Create a new instance.
     */
    public SPID() {
        super();
    }

    /**
     * Parcel based constructor. This will configure the object from the Parcel.
     *
     * @param in parcel to read from
     */
    public SPID(final Parcel in) {
        // Reads exactly the one int that writeToParcel writes. If a field is added, both methods
        // must read and write it in the same order.
        spidValue = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Create a new instance with an integer value.
     * @param aSpidValue The integer value of the SpidValue
     */
    public SPID(final int aSpidValue) {
        spidValue = aSpidValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses an exact class match, so an instance of a subclass never equals an SPID.
        if (obj == null || SPID.class != obj.getClass()) {
            return false;
        }
        SPID spid = (SPID) obj;
        return spidValue == spid.spidValue;
    }

    @Override
    public int hashCode() {
        // Returns the value itself, which stays consistent with equals.
        return spidValue;
    }

    /**
     * Returns the spid integer value.
     */
    public int spid() {
        return spidValue;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(spidValue);
    }
}
