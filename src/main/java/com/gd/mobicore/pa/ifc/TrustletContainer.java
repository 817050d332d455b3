/*
 * Parcels a trustlet UUID as two longs, most significant bits first, followed by the state parcel;
 * CREATOR reads them in the same order, so writeToParcel and createFromParcel must keep the fields
 * in step.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * One trustlet container of an SP container: the trustlet's UUID and the container's state.
 */
public class TrustletContainer implements Parcelable {

    public static final Parcelable.Creator<TrustletContainer> CREATOR = new Parcelable.Creator<TrustletContainer>() {
        public TrustletContainer createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readLong becomes the most
            // significant bits, matching writeToParcel, and the state is read only after both
            // longs.
            return new TrustletContainer(new UUID(in.readLong(), in.readLong()),
                    TrustletContainerStateParcel.CREATOR.createFromParcel(in));
        }

        public TrustletContainer[] newArray(int size) {
            return new TrustletContainer[size];
        }
    };

    public UUID trustletId;
    public TrustletContainerStateParcel state;

    public TrustletContainer(UUID trustletId, TrustletContainerStateParcel state) {
        this.trustletId = trustletId;
        this.state = state;
    }

    public UUID trustletId() {
        return trustletId;
    }

    public TrustletContainerStateParcel state() {
        return state;
    }

    public String toString() {
        return "TrustletContainer{" + trustletId + ", " + state + "}";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(trustletId.getMostSignificantBits());
        dest.writeLong(trustletId.getLeastSignificantBits());
        // Both fields must be non-null here, since the UUID's bits and the state's own writer are
        // called on them directly.
        state.writeToParcel(dest, flags);
    }
}
