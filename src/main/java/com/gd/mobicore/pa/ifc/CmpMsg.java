package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A CMP message: its bytes, with the message id as a little-endian int at offset 0. A response id
 * is the command id with bit 31 set.
 */
public class CmpMsg implements Parcelable {
    public static final int RESPONSE_BIT = 0x80000000;

    public byte[] content;

    public CmpMsg() {
        content = new byte[0];
    }

    public CmpMsg(byte[] bytes) {
        content = bytes == null ? new byte[0] : bytes;
    }

    public CmpMsg(Parcel in) {
        readFromParcel(in);
    }

    public static int responseIdToCommandId(int responseId) {
        return responseId & ~RESPONSE_BIT;
    }

    public int msgId() {
        return getInt(0);
    }

    public void setMsgId(int id) {
        setInt(0, id);
    }

    /** The little-endian int at this offset; 0 past the end. */
    public int getInt(int offset) {
        if (offset + 4 > content.length) {
            return 0;
        }
        return (content[offset] & 0xFF) | (content[offset + 1] & 0xFF) << 8
                | (content[offset + 2] & 0xFF) << 16 | (content[offset + 3] & 0xFF) << 24;
    }

    /** Writes a little-endian int at this offset, growing the message when needed. */
    public void setInt(int offset, int value) {
        if (offset + 4 > content.length) {
            byte[] grown = new byte[offset + 4];
            System.arraycopy(content, 0, grown, 0, content.length);
            content = grown;
        }
        for (int i = 0; i < 4; i++) {
            content[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    public int size() {
        return content.length;
    }

    public byte[] toByteArray() {
        return content;
    }

    public void readFromParcel(Parcel in) {
        content = in.createByteArray();
        if (content == null) {
            content = new byte[0];
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(content);
    }
}
