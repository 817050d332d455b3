/*
 * Wraps the int result code of a Root PA call; it travels as a single int that CREATOR passes
 * straight to the constructor, and RootPAServiceIfc puts a presence marker before it so that a
 * null result can also cross the call.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result code of a Root PA service call; 0 is success (11: the registry object is not available).
 */
public class CommandResult implements Parcelable {
    public static final int ROOTPA_OK = 0;

    public static final Parcelable.Creator<CommandResult> CREATOR = new Parcelable.Creator<CommandResult>() {
        public CommandResult createFromParcel(Parcel in) {
            return new CommandResult(in.readInt());
        }

        public CommandResult[] newArray(int size) {
            return new CommandResult[size];
        }
    };

    public int result;

    public CommandResult(int result) {
        this.result = result;
    }

    public int result() {
        return result;
    }

    /**
     * Only code 0 counts as success; every other code gives false here.
     */
    public boolean isOk() {
        return result == ROOTPA_OK;
    }

    public String toString() {
        // Gives the bare code, for example CommandResult{0}.
        return "CommandResult{" + result + "}";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
    }
}
