/*
 * Carries one untyped result value across a Parcel. writeToParcel passes it to Parcel.writeValue,
 * and CREATOR rebuilds it through the Parcel constructor with readValue.
 */
package com.kt.ollehusimmanager.rcvdata;

import android.os.Parcel;
import android.os.Parcelable;

public class OTAResultData implements Parcelable {
    public Object resultData;

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(Object resultData) {
        this.resultData = resultData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags the value with its type, so null or any type Parcel can marshal is accepted;
     * other types make the write throw.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(resultData);
    }

    public static final Parcelable.Creator<OTAResultData> CREATOR = new Parcelable.Creator<OTAResultData>() {
        @Override
        public OTAResultData createFromParcel(Parcel in) {
            return new OTAResultData(in);
        }

        @Override
        public OTAResultData[] newArray(int size) {
            return new OTAResultData[size];
        }
    };

    public OTAResultData() {

    }

    /**
     * The class loader is used when the stored value is itself a Parcelable.
     */
    public OTAResultData(Parcel in) {
        resultData = in.readValue(OTAResultData.class.getClassLoader());
    }
}
