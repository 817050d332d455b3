/*
 * Holds a USIM's model, supplier, SE platform name and SE platform version, and moves all four as
 * strings through a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order, since Parcel reads by position, not by name.
 */
package com.kt.ollehusimmanager.rcvdata;

import android.os.Parcel;
import android.os.Parcelable;

public class UsimInfo implements Parcelable {
    public String usimModel;
    public String usimSupplier;

    /**
     * The platform fields start as empty strings, so the two-argument and no-argument constructors
     * leave them empty rather than null; a Parcel round trip can still bring back null if null was
     * written.
     */
    public String usimSEPlatform = "";
    public String usimSEPlatformVer = "";

    /**
     * Leaves model and supplier null.
     */
    public UsimInfo() {
    }

    public String getUsimModel() {
        return usimModel;
    }

    public String getUsimSEPlatform() { return usimSEPlatform; }

    public String getUsimSEPlatformVer() { return usimSEPlatformVer; }

    public String getUsimSupplier() {
        return usimSupplier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(usimModel);
        dest.writeString(usimSupplier);
        dest.writeString(usimSEPlatform);
        dest.writeString(usimSEPlatformVer);
    }

    public static final Parcelable.Creator<UsimInfo> CREATOR = new Parcelable.Creator<UsimInfo>() {
        @Override
        public UsimInfo createFromParcel(Parcel in) {
            return new UsimInfo(in);
        }

        @Override
        public UsimInfo[] newArray(int size) {
            return new UsimInfo[size];
        }
    };

    public UsimInfo(String usimModel, String usimSupplier) {
        this.usimModel = usimModel;
        this.usimSupplier = usimSupplier;
    }
    public UsimInfo(String usimModel, String usimSupplier, String usimSEPlatform, String usimSEPlatformVer) {
        this.usimModel = usimModel;
        this.usimSupplier = usimSupplier;
        this.usimSEPlatform = usimSEPlatform;
        this.usimSEPlatformVer = usimSEPlatformVer;
    }

    /**
     * Reads in the exact order of writeToParcel: model, supplier, platform, then platform version.
     */
    public UsimInfo(Parcel in) {
        usimModel = in.readString();
        usimSupplier = in.readString();
        usimSEPlatform = in.readString();
        usimSEPlatformVer = in.readString();
    }
}
