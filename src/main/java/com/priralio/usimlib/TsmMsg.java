/*
 * A JSON object that can pass through a Parcel: writeToParcel stores its whole JSON text as one
 * string, and the Parcel constructor parses that string back, so subclasses carry only what JSON
 * can hold.
 */
package com.priralio.usimlib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TSM 요청 및 응답 정보를 Parcel로 주고 받기 위한 JSON 데이터 구조.
 *
 */
public class TsmMsg extends JSONObject implements Parcelable {
	public TsmMsg() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toString());
	}

	public TsmMsg(Parcel in) throws JSONException {
		super(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TsmMsg> CREATOR = new Creator<TsmMsg>() {
		@Override
		public TsmMsg createFromParcel(Parcel in) {
			try {
				return new TsmMsg(in);
			} catch (JSONException e) {
				TsmUtil.logErrorWithThrowable ("TsmMsg", "createFromParcel", e);
				// Text that cannot be parsed yields null rather than an exception, so receivers
				// must check for a null message.
				return null;
			}
		}

		@Override
		public TsmMsg[] newArray(int size) {
			return new TsmMsg[size];
		}
	};
}
