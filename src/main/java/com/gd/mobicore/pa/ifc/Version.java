package com.gd.mobicore.pa.ifc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The product id and the building-block versions (int keys MCI, SO, MCLF, CONT, MCCONF, TLAPI,
 * DRAPI, CMP) of the secure world, filled in by the Root PA.
 */
public class Version implements Parcelable {

    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        public Version createFromParcel(Parcel in) {
            Version result = new Version();
            result.readFromParcel(in);
            return result;
        }

        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    public String productId = null;
    public Bundle version = new Bundle();

    public Version() {
    }

    public Version(String productId, Bundle version) {
        this.productId = productId;
        this.version = version;
    }

    public String productId() {
        return productId;
    }

    public Bundle version() {
        return version;
    }

    public void readFromParcel(Parcel in) {
        productId = in.readString();
        version = in.readBundle(getClass().getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeBundle(version);
    }
}
