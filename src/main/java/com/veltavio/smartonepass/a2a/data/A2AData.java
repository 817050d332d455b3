/*
 * Holds a result code, a result message and a Bundle payload, and carries them across Binder calls
 * as a Parcelable. writeToParcel writes the two strings and then the Bundle. readFromParcel reads
 * them back in the same order and is used by both the Parcel constructor and CREATOR.
 */
package com.veltavio.smartonepass.a2a.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A2A를 위한 data class
 */
public class A2AData implements Parcelable {
    public String mResultCode;
    public String mResultMsg;
    public Bundle mData;

    public A2AData() {}

    public A2AData(String code, String msg, Bundle data) {
        mResultCode = code;
        mResultMsg = msg;
        mData = data;
    }

    public A2AData(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly; swapping either side would put the
        // message into the code field or misread the Bundle.
        dest.writeString(mResultCode);
        dest.writeString(mResultMsg);
        dest.writeBundle(mData);
    }

    public static final Parcelable.Creator<A2AData> CREATOR
            = new Parcelable.Creator<A2AData>() {
        public A2AData createFromParcel(Parcel in) {
            return new A2AData(in);
        }

        public A2AData[] newArray(int size) {
            return new A2AData[size];
        }
    };

    public Bundle getData() {
        return mData;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    public void readFromParcel(Parcel in) {
        mResultCode = in.readString();
        mResultMsg = in.readString();
        mData = in.readBundle();
    }

    public void setData(Bundle data) {
        mData = data;
    }

    public void setResultCode(String code) {
        mResultCode = code;
    }

    public void setResultMsg(String msg) {
        mResultMsg = msg;
    }
}
