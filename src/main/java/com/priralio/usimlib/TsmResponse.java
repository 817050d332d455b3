/*
 * Response message passed between processes as a Parcelable, built on TsmMsg's JSON-style storage.
 * The error code and message live under the keys errorCode and errorMsg. Parcelling is left
 * entirely to TsmMsg, and CREATOR rebuilds instances from a Parcel.
 */
package com.priralio.usimlib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class TsmResponse extends TsmMsg {

    public static final Parcelable.Creator<TsmResponse> CREATOR = new Parcelable.Creator<TsmResponse>() {
        @Override
        public TsmResponse createFromParcel(Parcel parcel) {
            try {
                // Returns null instead of throwing when the parcel's contents cannot be parsed, so
                // callers reading arrays or extras must handle null entries.
                return new TsmResponse(parcel);
            } catch (JSONException e) {
                TsmUtil.logErrorWithThrowable("TsmResponse", "createFromParcel", e);
                return null;
            }
        }

        @Override
        public TsmResponse[] newArray(int i) {
            return new TsmResponse[i];
        }
    };
    public static final String errorCode = "errorCode";
    public static final String errorMsg = "errorMsg";

    public TsmResponse() {
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getErrorCode() {
        try {
            // A missing key and a JSONException both give null, so callers cannot tell a missing
            // code from an unreadable one.
            if (!has(errorCode)) {
                return null;
            }
            return getString(errorCode);
        } catch (JSONException e) {
            TsmUtil.logErrorWithThrowable("TsmResponse", "getErrorCode", e);
            return null;
        }
    }

    public String getErrorMsg() {
        try {
            if (!has(errorMsg)) {
                return null;
            }
            return getString(errorMsg);
        } catch (JSONException e) {
            TsmUtil.logErrorWithThrowable("TsmResponse", "getErrorMsg", e);
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }

    /**
     * Stores only the code, so getErrorMsg on such a response returns null. If put fails, the
     * object is left without a code and the error is only logged.
     */
    public TsmResponse(String code) {
        try {
            put(errorCode, code);
        } catch (JSONException e) {
            TsmUtil.logErrorWithThrowable("TsmResponse", "TsmResponse", e);
        }
    }

    public TsmResponse(Parcel parcel) throws JSONException {
        super(parcel);
    }
}
