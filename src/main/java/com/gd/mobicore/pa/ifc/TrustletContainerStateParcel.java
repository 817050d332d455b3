/*
 * Wraps a TrustletContainerState so it can cross Binder as a Parcelable, building on
 * AbstractEnumParcel. CREATOR makes an empty instance and then fills it through readFromParcel,
 * which restores the state from the constant name read from the parcel.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

public class TrustletContainerStateParcel extends AbstractEnumParcel<TrustletContainerState> {

    /** Parcelable object creator. */
    public static final Parcelable.Creator<TrustletContainerStateParcel> CREATOR
        = new Parcelable.Creator<TrustletContainerStateParcel>() {
        @Override
        public TrustletContainerStateParcel createFromParcel(Parcel in) {
            TrustletContainerStateParcel result = new TrustletContainerStateParcel();
            result.readFromParcel(in);
            return result;
        }

        @Override
        public TrustletContainerStateParcel[] newArray(int size) {
            return new TrustletContainerStateParcel[size];
        }
    };

    public TrustletContainerStateParcel() {
        super();
    }

    public TrustletContainerStateParcel(TrustletContainerState mcpSessionState) {
        super(mcpSessionState);
    }

    /**
     * Reads one string and maps it back with valueOf, so the text must match a constant name
     * exactly or valueOf throws IllegalArgumentException. A null string skips the setter and
     * leaves the value as the no-arg constructor left it.
     */
    public void readFromParcel(Parcel in) {
        String stateStr = in.readString();
        if (null != stateStr) {
            setEnumeratedValue(TrustletContainerState.valueOf(stateStr));
        }
    }

}
