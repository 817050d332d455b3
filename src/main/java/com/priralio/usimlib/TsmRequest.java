package com.priralio.usimlib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

/**
 * 클라이언트에서 Usim 프록시 서비스로 보내는 요청을 위한 JSON Object 데이터
 * 구조. 요청 API를 호출하면 TsmRequest 인스턴스가 생성된다.
 *
 */
public class TsmRequest extends TsmMsg {
	/** MNO 사용자 확인 요청 */
	public static final String T_isMnoUser = "isMnoUser";

	/** UiccId 요청 */
	public static final String T_uiccId = "uiccId";

	/** USIM 정보 요청 */
	public static final String T_usimInfo = "usimInfo";

	/** Applet 발급 요청 */
	public static final String T_issueApplet = "issueApplet";

	/** Applet 삭제 요청 */
	public static final String T_deleteApplet = "deleteApplet";

	/** Applet 잠금 요청 */
	public static final String T_lockApplet = "lockApplet";

	/** Applet 잠금 해제 요청 */
	public static final String T_unlockApplet = "unlockApplet";

	/** Applet 활성화 요청 */
	public static final String T_enableApplet = "enableApplet";

	/** Applet 작동 중지 요청 */
	public static final String T_blockApplet = "blockApplet";

	/** Applet의 Perso 정보 등록 요청 */
	public static final String T_registerPerso = "registerPerso";

	/** 발급 가능한 신용카드 Applet 목록 요청 */
	public static final String T_creditCardList = "creditCardList";

	/** 발급 가능한 교통카드 Applet 목록 요청 */
	public static final String T_transportCardList = "transportCardList";

	/** USIM에 발급된 Applet 리스트를 요청 */
	public static final String T_issuedList = "issuedList";

	/** 특정 Applet의 상태를 요청 */
	public static final String T_appletStatus = "appletStatus";

	/** 특정 Applet의 버전 정보를 요청 */
	public static final String T_appletVersion = "appletVersion";

	/** 특정 Applet의 세부정보를 요청 */
	public static final String T_appletInfo = "appletInfo";

	/** 교통카드 Applet 잠금 요청 */
	public static final String T_lockTransportCard = "lockTransportCard";

	/** 특정 Applet의 설정(DF) 요청 */
	public static final String T_setConfigDf = "setConfigDf";

	/** 교통카드 Maincard 설정 요청 */
	public static final String T_setTransportMaincard = "setTransportMaincard";

	/** PPSE 설정 요청 */
	public static final String T_setPpse = "setPpse";

	/** 신용카드 Maincard 설정 요청 */
	public static final String T_setCreditMaincard = "setCreditMaincard";

	/** 설치 가능한 Applet 목록 요청 - 서비스/앱카드 서비스에서만 사용됨 */
	public static final String T_serviceList = "serviceList";

	/** Applet 이미지를 요청 - 서비스/앱카드 서비스에서만 사용됨 */
	public static final String T_image = "serviceImage";

	/** Applet 배너를 요청 - 서비스/앱카드 서비스에서만 사용됨 */
	public static final String T_banner = "banner";

	/** Applet 설치 정보를 요청 - 서비스/앱카드 서비스에서만 사용됨 */
	public static final String T_appInstallInfo = "serviceAppInstallInfo";

	/** 사업자 정보를 요청 - 서비스/앱카드 서비스에서만 사용됨 */
	public static final String T_spInfo = "spInfomation";

	/**
	 * Every request carries its type under "reqType", which getType and the is*Api checks read.
	 */
	public TsmRequest(String reqType) {
		super();

		try {
			put("reqType", reqType);
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable ("TsmRequest", "TsmRequest", e);
		}
	}
	/**
	 * 요청의 종류.
	 *
	 * @return 요청의 종류
	 */
	public String getType() {
		try {
			return getString("reqType");
		} catch (JSONException e) {
			TsmUtil.logErrorWithThrowable ("TsmRequest", "getType", e);
		}

		// This returns null only when "reqType" is missing or cannot be read as a string.
		return null;
	}

	/**
	 * Each of the 26 type constants belongs to exactly one of isOpenApi, isProxyApi and
	 * isWalletApi. A new type must be added to one of them, or all three return false. A null
	 * reqType throws NullPointerException.
	 */
	public static boolean isOpenApi(String reqType) {
		return (
			reqType.equals(T_isMnoUser) ||
			reqType.equals(T_uiccId) ||
			reqType.equals(T_usimInfo) ||
			reqType.equals(T_appletInfo) ||
			reqType.equals(T_appletVersion) ||
			reqType.equals(T_issuedList) ||
			reqType.equals(T_appletStatus) ||
			reqType.equals(T_creditCardList) ||
			reqType.equals(T_transportCardList) ||
			reqType.equals(T_registerPerso)
		)
		? true : false;
	}

	/**
	 * These are exactly the types that TsmClient builds with putAppletParams and an
	 * applet_run_type.
	 */
	public static boolean isProxyApi(String reqType) {
		return (
			reqType.equals(T_issueApplet) ||
			reqType.equals(T_deleteApplet) ||
			reqType.equals(T_lockApplet) ||
			reqType.equals(T_unlockApplet) ||
			reqType.equals(T_enableApplet) ||
			reqType.equals(T_blockApplet) ||
			reqType.equals(T_setPpse) ||
			reqType.equals(T_setCreditMaincard) ||
			reqType.equals(T_setTransportMaincard) ||
			reqType.equals(T_setConfigDf) ||
			reqType.equals(T_lockTransportCard)
		)
		? true : false;
	}

	/**
	 * These are exactly the types that TsmClient builds with putAgentInfoBase. Some constant names
	 * differ from their wire values, for example T_image is "serviceImage".
	 */
	public static boolean isWalletApi(String reqType) {
		return (
			reqType.equals(T_serviceList) ||
			reqType.equals(T_spInfo) ||
			reqType.equals(T_banner) ||
			reqType.equals(T_image) ||
			reqType.equals(T_appInstallInfo)
		)
		? true : false;
	}

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}

	public TsmRequest(Parcel in) throws JSONException {
		super(in);
	}

	/**
	 * This separate CREATOR makes the receiving side rebuild a TsmRequest instead of a plain
	 * TsmMsg. The type itself is recovered from the "reqType" key.
	 */
	public static final Creator<TsmRequest> CREATOR = new Creator<TsmRequest>() {
		@Override
		public TsmRequest createFromParcel(Parcel in) {
			try {
				return new TsmRequest(in);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Unparsable text yields a null request.
			return null;
		}

		@Override
		public TsmRequest[] newArray(int size) {
			return new TsmRequest[size];
		}
	};
}
