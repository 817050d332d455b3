/*
 * Carries one SPContainerState across a Parcel. The Creator builds an empty object and fills it
 * through readFromParcel, which turns the string read back into a constant.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

public class SPContainerStateParcel extends AbstractEnumParcel<SPContainerState> {

    /** Parcelable object creator. */
    public static final Parcelable.Creator<SPContainerStateParcel> CREATOR
        = new Parcelable.Creator<SPContainerStateParcel>() {
        @Override
        public SPContainerStateParcel createFromParcel(Parcel in) {
            SPContainerStateParcel result = new SPContainerStateParcel();
            result.readFromParcel(in);
            return result;
        }

        @Override
        public SPContainerStateParcel[] newArray(int size) {
            return new SPContainerStateParcel[size];
        }
    };

    public SPContainerStateParcel() {
        super();
    }

    public SPContainerStateParcel(SPContainerState mcpSessionState) {
        super(mcpSessionState);
    }

    public void readFromParcel(Parcel in) {
        // A null string leaves the value as the no-argument constructor set it. A name that
        // matches no constant makes valueOf throw IllegalArgumentException.
        String stateStr = in.readString();
        if (null != stateStr) {
            setEnumeratedValue(SPContainerState.valueOf(stateStr));
        }
    }

}
