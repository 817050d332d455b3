/*
 * Carries one boolean across a Binder call as an int, 1 for true and 0 for false; CREATOR builds
 * an empty instance and fills it through readFromParcel, the same method the Root PA proxy uses to
 * copy a reply into the caller's own object.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A yes/no answer of the Root PA, filled in as an out-parameter.
 */
public class BooleanResult implements Parcelable {

    public static final Parcelable.Creator<BooleanResult> CREATOR = new Parcelable.Creator<BooleanResult>() {
        public BooleanResult createFromParcel(Parcel in) {
            BooleanResult result = new BooleanResult();
            result.readFromParcel(in);
            return result;
        }

        public BooleanResult[] newArray(int size) {
            return new BooleanResult[size];
        }
    };

    public boolean result = false;

    public BooleanResult() {
    }

    public BooleanResult(boolean result) {
        this.result = result;
    }

    public boolean result() {
        return result;
    }

    public void readFromParcel(Parcel in) {
        // Any nonzero int reads as true, so a peer that writes 2 still gives true.
        result = in.readInt() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result ? 1 : 0);
    }
}
