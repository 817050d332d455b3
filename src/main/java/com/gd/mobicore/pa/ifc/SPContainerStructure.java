/*
 * Parcels an SP container's state and its trustlet containers: the state goes as its enum name,
 * then the containers as a typed list, and readFromParcel reads both back in that order, replacing
 * both fields.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of an SP container and its trustlet containers, filled in by the Root PA.
 */
public class SPContainerStructure implements Parcelable {

    public static final Parcelable.Creator<SPContainerStructure> CREATOR = new Parcelable.Creator<SPContainerStructure>() {
        public SPContainerStructure createFromParcel(Parcel in) {
            SPContainerStructure result = new SPContainerStructure();
            result.readFromParcel(in);
            return result;
        }

        public SPContainerStructure[] newArray(int size) {
            return new SPContainerStructure[size];
        }
    };

    public SPContainerState state = SPContainerState.UNDEFINED;
    public List<TrustletContainer> tcList = new ArrayList<TrustletContainer>();

    public SPContainerState state() {
        return state;
    }

    public List<TrustletContainer> tcList() {
        return tcList;
    }

    public void readFromParcel(Parcel in) {
        // A null or unknown name makes valueOf throw, so the writer has to send the name of an
        // existing constant, as writeToParcel does with state.name().
        state = SPContainerState.valueOf(in.readString());
        // The list is replaced by a new one; when a null list was written, createTypedArrayList
        // gives null.
        tcList = in.createTypedArrayList(TrustletContainer.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state.name());
        // Each container is written by TrustletContainer.writeToParcel, which needs both of its
        // fields set.
        dest.writeTypedList(tcList);
    }
}
