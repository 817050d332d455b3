/*
 * Lists the callable operations. Each constant pairs a component id, which groups related
 * operations, with a method name and a flag saying whether the call answers through an
 * asynchronous callback. The two-argument constructor sets that flag to true, so only constants
 * that pass false are synchronous; here those are mostly lookups such as card, coupon, membership,
 * ticket, royalty and balance queries. All three fields are public and non-final, and each
 * constant is one shared instance, so a write through any constant changes it for the whole
 * process.
 */
package com.cysanix.smarttouch.sem.tools.common;

public enum APITypeCode 
{
	/**
	 * NONE repeats one text for both component id and method name and, built by the two-argument
	 * constructor, is marked asynchronous.
	 */
	NONE		("NONE"					, "NONE"								),
	/**********************************************************************************
	 * 1. Nfc Reader Mode Management Service
	 **********************************************************************************/
	NRMS_GET_PACKAGE_ALL_RIGHT				("NRMS"					, "GetPackageAllRight"					),
	
	/**********************************************************************************
	 * 3. Applet Information Manager
	 **********************************************************************************/
	APPLET_INFO_GET_APPLET_INFO				("APPLET_INFO"			, "getAppletInfo"						),
	/**
	 * These share the APPLET_INFO component id with the entry above, so a component id alone does
	 * not pick out one operation; the method name is needed too.
	 */
	APPLET_INFO_GET_APPLET_LIFE_CYCLE		("APPLET_INFO"			, "getAppletLifeCycle"					),
	APPLET_INFO_GET_APPLET_VERSION			("APPLET_INFO"			, "getAppletVersion"					),
	APPLET_INFO_GET_APPLET_CAP_VERSION		("APPLET_INFO"			, "getAppletCapVersion"					),
	/**********************************************************************************
	 * 4. Applet Perso Service
	 **********************************************************************************/
	APPLET_PERSO_GET_INSTALLABLE_YN			("APPLET_PERSO"			, "getInstallableYn"					),
	/**
	 * Built by the two-argument constructor, so async is true even though the name reads as a
	 * status query.
	 */
	APPLET_PERSO_GET_FIRST_PERSO_STATUS		("APPLET_PERSO"			, "getFirstPersoStatus"					),
	
	APPLET_PERSO_REQUEST_ISSUE_APPLET		("APPLET_PERSO"			, "requestIssueApplet"					),
	APPLET_PERSO_REQUEST_DELETE_APPLET		("APPLET_PERSO"			, "requestDeleteApplet"					),
	APPLET_PERSO_POST_SECOND_PERSO_RESULT	("APPLET_PERSO"			, "postSecondPersoResult"				),
	/**********************************************************************************
	 * 5. Applet Management Service
	 **********************************************************************************/
	MGR_APPLET_REQUEST_LOCK_APPLET			("MGR_APPLET"			, "requestLockApplet"					),
	MGR_APPLET_REQUEST_UNLOCK_APPLET		("MGR_APPLET"			, "requestUnLockApplet"					),
	MGR_APPLET_REQUEST_ENABLE_APPLET		("MGR_APPLET"			, "requestEnableApplet"					),
	MGR_APPLET_REQUEST_BLOCKING_APPLET		("MGR_APPLET"			, "requestBlockingApplet"				),
	/**********************************************************************************
	 * 6. USIM Management Service
	 **********************************************************************************/
	MGR_USIM_GET_USIM_INFO					("MGR_USIM"				, "getUsimInfo"							),
	/**
	 * Both USIM queries keep the asynchronous default, unlike the lookups further down that pass
	 * false.
	 */
	MGR_USIM_GET_APPLET_LIST_BY_ALL			("MGR_USIM"				, "getAppletListByAll"					),
	
	/**
	 * These use the component id MGR_CERTI_USIM, not MGR_USIM, though they sit in the same
	 * section.
	 */
	MGR_CERTI_USIM_GET_ICCID				("MGR_CERTI_USIM"		, "getICCID"							),
	MGR_CERTI_USIM_GET_IMSI					("MGR_CERTI_USIM"		, "getIMSI"								),

	/**********************************************************************************
	 * 7. Coupon Management Service
	 **********************************************************************************/
	STD_CPN_REQUEST_DELETE_COUPON						("STD_CPN"	, "requestDeleteCoupon"					),
	STD_CPN_REQUEST_ISSUE_COUPON						("STD_CPN"	, "requestIssueCoupon"					),
	/**
	 * Passing false selects the three-argument constructor and makes the call synchronous; the
	 * issue and delete entries above keep async true.
	 */
	STD_CPN_GET_COUPONS_INFO_BY_PARTNER					("STD_CPN"	, "getCouponsInfoByPartner"				,	false	),
	STD_CPN_GET_COUPONS_INFO_BY_PARTNER_AFFILIATE		("STD_CPN"	, "getCouponsInfoByPartnerAffiliate"	,	false	),
	
	/**********************************************************************************
	 * 8. Credit Card Management Service
	 **********************************************************************************/
	STD_CRD_GET_CREDIT_CARDS							("STD_CRD"	, "getCreditCards"						,	false	),
	/**
	 * getMainCard and setMainCard are both synchronous; requestSetPPSE below falls back to the
	 * asynchronous default.
	 */
	STD_CRD_GET_MAIN_CARD								("STD_CRD"	, "getMainCard"							,	false	),
	STD_CRD_SET_MAIN_CARD								("STD_CRD"	, "setMainCard"							,	false	),
	STD_CRD_REQUEST_SET_PPSE							("STD_CRD"	, "requestSetPPSE"						),
	/**********************************************************************************
	 * 9. mBT Management Service
	 **********************************************************************************/
	STD_MBT_GET_MEMBERSHIP_BY_ALL						("STD_MBT"	, "getMembershipByAll"					,	false	),
	STD_MBT_GET_COUPON_BY_ALL							("STD_MBT"	, "getCouponByAll"						,	false	),
	STD_MBT_GET_TICKET_BY_ALL							("STD_MBT"	, "getTicketByAll"						,	false	),
	/**********************************************************************************
	 * 10. Royalty Management Service
	 **********************************************************************************/
	STD_RYT_REQUEST_ISSUE_ROYALTY						("STD_RYT"	, "requestIssueRoyalty"					),
	STD_RYT_REQUEST_DELETE_ROYALTY						("STD_RYT"	, "requestDeleteRoyalty"				),
	/**
	 * The only synchronous royalty entry; the issue and delete requests above it stay
	 * asynchronous.
	 */
	STD_RYT_GET_ROYALTY_BY_NUN							("STD_RYT"	, "getRoyaltyByNum"						,	false	),
	/**********************************************************************************
	 * 11. Ticket Management Service
	 **********************************************************************************/
	STD_TKT_REQUEST_ISSUE_TICKET					("STD_TKT"	, "requestIssueTicket" 					),
	STD_TKT_REQUEST_DELETE_TICKET					("STD_TKT"	, "requestDeleteTicket"					),
	/**
	 * getTicket is synchronous, while the ticket issue and delete requests keep async true.
	 */
	STD_TKT_GET_TICKET								("STD_TKT"	, "getTicket"							,	false	),
	/**********************************************************************************
	 * 12. M-Card Management Service
	 **********************************************************************************/
	STD_CRD_REQUEST_ISSUE_MOBILE_CARD 				("STD_CRD"	, "requestIssueMCard"					),
	/**********************************************************************************
	 * 13. Transportation Management Service
	 **********************************************************************************/
	STD_TRP_GET_BALANCE								("STD_TRP"	, "getBalance"						,	false	),
	/**
	 * Balance and pass lookups are synchronous; every transportation request listed after them
	 * keeps async true.
	 */
	STD_TRP_GET_TRANSITPASS_YN 						("STD_TRP"	, "getTranitpassYn"					,	false	),
	
	STD_TRP_REQUEST_TRANSPORTATION_ENABLE 			("STD_TRP"	, "reqeustTransportationEnable"			),
	
	/**
	 * Scheme-specific lock requests sit beside the general requestLockTransportation below, each
	 * as its own constant with its own method name.
	 */
	STD_TRP_REQUEST_LOCK_TMONEY 					("STD_TRP"	, "requestLockTmoney"					),
	STD_TRP_REQUEST_LOCK_CASHBEE 					("STD_TRP"	, "requestLockCashbee"					),
	
	STD_TRP_REQUEST_IS_TRANS_ISSUED 				("STD_TRP"	, "requestIsTransIssued"				),
	STD_TRP_REQUEST_ISSUE_TRANSPORTATION 			("STD_TRP"	, "requestIssueTransportation"			),
	STD_TRP_REQUEST_LOCK_TRANSPORTATION				("STD_TRP"	, "requestLockTransportation"			),
	STD_TRP_REQUEST_ENABLE_TRANSPORTATION 			("STD_TRP"	, "requestEnableTransportation"			),
	STD_TRP_REQUEST_DELETE_POST_PAY 				("STD_TRP"	, "requestDeletePostPay"				),
	STD_TRP_REQUEST_SET_CONFIGDF 					("STD_TRP"	, "requestSetConfigDF"					),
	STD_TRP_REQUEST_TRANSPORTATION_LIST				("STD_TRP"	, "requestTransportationList"			),
	/**********************************************************************************
	 * 14. NFC Auth Management Service
	 **********************************************************************************/
	NFC_AUTH_AUTH_NFC_YN								("NFC_AUTH"		, "authNfcYn"						),
	/**********************************************************************************
	 * 15. Telco Auth Management Service
	 **********************************************************************************/
	TELCO_AUTH_AUTH_TELCO_USER							("TELCO_AUTH"	, "authTelcoUser"					);

	/** Component Id */
	public String	compId;
	/** Method Name */
	public String	methodName;
	/** 비동기 콜백함수 사용여부 */
	public boolean async; 
	
	/** Constructor */
	private APITypeCode(String compId, String methodName){
		// Used by every constant that lists only two values, which is why async defaults to true.
		this.compId		= compId;
		this.methodName	= methodName;
		this.async 		= true;
	}
	/** Get Component Id */
	public String getCompId()
	{
		return compId;
	}
	
	/** Get Method Name */
	public String getMethodName()
	{
		return methodName;
	}
	
	/** 비동기 콜백함수 사용여부 */
	public boolean isAsync()
	{
		// True unless the constant passed false to the three-argument constructor or the public
		// field was reassigned later.
		return async;
	}

	/** Constructor */
	private APITypeCode(String compId, String methodName, boolean async){
		// Chosen only by constants that pass an explicit boolean; in this list every such constant
		// passes false.
		this.compId		= compId;
		this.methodName	= methodName;
		this.async 		= async;
	}
}
