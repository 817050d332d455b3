/*
 * Holds a transit card's type and balance text and moves both through a Parcel, balance first and
 * then type; the Parcel constructor reads them in that same order.
 */
package com.kt.ollehusimmanager.wallet.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TransportCard implements Parcelable {
    /**
     * The type codes are 1 and 2. A card made by the no-argument constructor has type 0, which
     * matches neither.
     */
    public static final int TYPE_TMONEY = 1;
    public static final int TYPE_CASHBEE = 2;

    public int type;
    /**
     * The balance is kept as a string, so it is parcelled as given, with no numeric parsing.
     */
    public String balance;

    public int getType() {
        return type;
    }

    public String getBalance() {
        return balance;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(balance);
        dest.writeInt(type);
    }

    public static Parcelable.Creator<TransportCard> CREATOR = new Parcelable.Creator<TransportCard>() {
        @Override
        public TransportCard createFromParcel(Parcel in) {
            return new TransportCard(in);
        }

        @Override
        public TransportCard[] newArray(int size) {
            return new TransportCard[size];
        }
    };

    public TransportCard() {

    }

    public TransportCard(Parcel in) {
        balance = in.readString();
        type = in.readInt();
    }
}
