package com.veltavio.smartonepass.error;

/**
 * Holds only string constants. Each value is the exact message text handed out, so editing a value
 * changes what callers receive and anything that compares against it. The 제목 line in each doc
 * repeats the same title.
 */
public class SmartOnePassError {
	/**
	 * <p>
	 * Remote Exception is occurred<br>
	 * 제목 : Error Remote Exception<br>
	 * </p>
	 */
	public static final String ERROR_REMOTE_EXCEPTION = "Error Remote Exception";
	/**
	 * <p>
	 * JSON data operation has been failed.<br>
	 * 제목 : Json data operation failed<br>
	 * </p>
	 */
	public static final String ERROR_JSON_DATA_OPERATION_FAILED = "Json data operation failed";
	/**
	 * <p>
	 * Unknown media support result has been occurred<br>
	 * 제목 : Unknown Media support result<br>
	 * </p>
	 */
	public static final String ERROR_UNKNOWN_MEDIA_SUPPORT_RESULT = "Unknown Media support result";
	/**
	 * <p>
	 * API code is invalid<br>
	 * 제목 : Invalid API code<br>
	 * </p>
	 */
	public static final String ERROR_INVALID_API_CODE = "Invalid API code";
	/**
	 * <p>
	 * Not exist available media for service exception has been occurred<br>
	 * 제목 : Not exist available Media<br>
	 * </p>
	 */
	public static final String ERROR_NOT_EXIST_AVAILABLE_MEDIA = "Not exist available Media";
	/**
	 * <p>
	 * Service process is not finished<br>
	 * 제목 : Service Process not Finish<br>
	 * </p>
	 */
	public static final String ERROR_SERVICE_PROCESS_NOT_FINISH = "Service Process not Finish";
	/**
	 * <p>
	 * Seio agent has non-install state<br>
	 * 제목 : Seio Agent not Installed<br>
	 * </p>
	 */
	public static final String ERROR_SEIO_AGENT_NOT_INSTALLED = "Seio Agent not Installed";
	/**
	 * <p>
	 * Request permission has been denied<br>
	 * 제목 : Request Permission Denied<br>
	 * </p>
	 */
	public static final String ERROR_REQUEST_PERMISSION_DENIED = "Request Permission Denied";
	/**
	 * <p>
	 * Seio agent must be updated for service<br>
	 * 제목 : Need Agent Update<br>
	 * </p>
	 */
	public static final String ERROR_NEED_AGENT_UPDATE = "Need Agent Update";
	/**
	 * <p>
	 * Authentication app must be updated for service<br>
	 * 제목 : Need version update<br>
	 * </p>
	 */
	public static final String ERROR_NEED_VERSION_UPDATE = "Need version update";
	/**
	 * <p>
	 * Getting the authentication app version has failed<br>
	 * 제목 : Get auth app version failed<br>
	 * </p>
	 */
	public static final String ERROR_GET_AUTH_APP_VERSION_FAILED = "Get auth app version failed";
	/**
	 * <p>
	 * Authentication app has non-install state<br>
	 * 제목 : Smartpass not Installed<br>
	 * </p>
	 */
	public static final String ERROR_SMART_PASS_NOT_INSTALLED = "Smartpass not Installed";
	/**
	 * <p>
	 * Mandator app has non-install state<br>
	 * 제목 : Need mandator app Install<br>
	 * </p>
	 */
	public static final String ERROR_NEED_MANDATOR_APP_INSTALL = "Need mandator app Install";
	/**
	 * <p>
	 * Data transaction has failed<br>
	 * 제목 : Transaction failed<br>
	 * </p>
	 */
	public static final String ERROR_TRANSACTION_FAILED = "Transaction failed";
	/**
	 * <p>
	 * Media is not available yet<br>
	 * 제목 : Media not available yet<br>
	 * </p>
	 */
	public static final String ERROR_MEDIA_NOT_AVAILABLE_YET = "Media not available yet";
	/**
	 * <p>
	 * Unknown error<br>
	 * 제목 : Unknown Error<br>
	 * </p>
	 */
	public static final String ERROR_UNKNOWN = "Unknown Error";
	/**
	 * <p>
	 * Library task error<br>
	 * 제목 : Library task<br>
	 * </p>
	 */
	public static final String ERROR_LIBRARY_TASK = "Library task";

}
