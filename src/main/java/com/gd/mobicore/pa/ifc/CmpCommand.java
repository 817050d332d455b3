/*
 * Adds an ignoreError flag to a CMP message: the parcel holds the message bytes written by CmpMsg,
 * then the flag as an int, and the Parcel constructor reads them back in that same order, so
 * writeToParcel and that constructor must change together.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A CMP command for the Root PA; with ignoreError unset, a failing command stops the list.
 */
public class CmpCommand extends CmpMsg {

    public static final Parcelable.Creator<CmpCommand> CREATOR = new Parcelable.Creator<CmpCommand>() {
        public CmpCommand createFromParcel(Parcel in) {
            return new CmpCommand(in);
        }

        public CmpCommand[] newArray(int size) {
            return new CmpCommand[size];
        }
    };

    public boolean ignoreError = false;

    public CmpCommand(byte[] bytes) {
        super(bytes);
    }

    public CmpCommand(Parcel in) {
        super(in);
        ignoreError = in.readInt() != 0;
    }

    /**
     * The id is the little-endian int at offset 0, so a message shorter than four bytes gives 0.
     */
    public int commandId() {
        return msgId();
    }

    public boolean ignoreError() {
        return ignoreError;
    }

    public void setIgnoreError(boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(ignoreError ? 1 : 0);
    }
}
