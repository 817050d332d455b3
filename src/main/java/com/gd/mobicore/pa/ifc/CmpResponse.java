/*
 * Treats a command message buffer as a response: the response id goes through the parent's
 * message-id accessors and the return code is an int at offset 4, and instances come from a byte
 * buffer or a Parcel through CREATOR.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

public class CmpResponse extends CmpMsg {

    public static final Parcelable.Creator<CmpResponse> CREATOR = new Parcelable.Creator<CmpResponse>() {
        public CmpResponse createFromParcel(Parcel in) {
            return new CmpResponse(in);
        }

        public CmpResponse[] newArray(int size) {
            return null;
        }
    };

    public CmpResponse() {
    }

    public CmpResponse(byte[] destBuffer) {
        super(destBuffer);
    }

    public CmpResponse(Parcel in) {
        super(in);
    }

    public int responseId() {
        return msgId();
    }

    public int returnCode() {
        return getInt(4);
    }

    public void setLength(int length) {
        // The length int at offset 8 is written only when length is positive and the response id
        // matches none of the ids mapped from commands 5, 4 and 27; otherwise the buffer is left
        // as it was.
        if ((responseId() != responseIdToCommandId(5)) && (responseId() != responseIdToCommandId(4)) &&
                (responseId() != responseIdToCommandId(27)) && (length > 0)) {
            setInt(8, length);
        }
    }

    public void setResponseId(int responseId) {
        setMsgId(responseId);
    }

    public void setReturnCode(int returnCode) {
        setInt(4, returnCode);
    }
}
