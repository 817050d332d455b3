package com.cysanix.smarttouch.sem.tools.common;

public enum APIResultCode 
{
	/**
	 * SUCCESS is 0 and every failure is negative: -1x interaction, -2x permission, -10x state or
	 * input, -999 catch-all. Gaps in the numbering are not used.
	 */
	SUCCESS 					(0			, "Success !!" 								),
	/************************************
	 * Fail Error
	 ************************************/
	ERROR_NRMS_INTERACTION_FAIL		(-10	, "Urms interaction fail !!"				),	
	ERROR_USP_INTERACTION_FAIL		(-11	, "USP interaction fail !!"					),
	ERROR_OTA_INTERACTION_FAIL		(-13	, "OTA interaction fail !!"					),
	ERROR_COUPON_INTERACTION_FAIL	(-14	, "Second perso interaction fail !!"		),
	ERROR_SEIO_INTERACTION_FAIL		(-15	, "SEIO interaction fail !!"				),
	
	ERROR_COMPONENT_PERMISSION_FAIL	(-20	, "You do not have permission component !!"	),	
	ERROR_APPLET_PERMISSION_FAIL	(-21	, "You do not have permission applet !!"	),	
	ERROR_AID_PERMISSION_FAIL		(-22	, "You do not have permission aid !!"		),
	ERROR_PARTNER_PERMISSION_FAIL	(-23	, "You don't have permission partner !!"	),
	
	ERROR_INVALID_COMPONENT_STATE	(-100	, "invalid component state !!"				),
	ERROR_INVALID_SMARTCARD			(-101	, "invalid smartcard state !!"				),
	ERROR_INVALID_PACKAGE			(-102	, "invalid package name request !!"			),
	ERROR_INVALID_PARAM				(-103	, "invalid parameter !!"					),
	ERROR_INVALID_STID				(-105	, "invalid stId !!"							),
	ERROR_MOBILETOUCH_RECORD_EMPTY	(-106	, "moblie touch records empty !!"			),

	ERROR_UNKNOWN				(-999		, "unknown error !!" 			 			);
	
	/** Error Code */
	public int		code;
	/** Error Message */
	public String	message;
	/** The constant's own message, put back by setMessage(null) */
	private final String	defaultMessage;
	
	/** Constructor */
	private	APIResultCode(int code, String message){
		this.code		= code;
		this.message	= message;
		this.defaultMessage	= message;
	}

	/** Get Error Code */
	public int getCode(){
		return code;
	}
	
	/** Get Error Message */
	public String getMessage(){
		return message;
	}
	
	/** Set Error Message */
	public void setMessage(String message){
		// Each enum constant is one shared instance, so this changes the message every later user
		// of this code sees, for the rest of the process. null puts back the constant's own message.
		this.message = message != null ? message : defaultMessage;
	}
}
