package com.veltavio.smartonepass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.ATsolution.cert.MCert;
import com.veltavio.android.util.ATLog;
import com.veltavio.util.ServerUrl;
import com.veltavio.secure.callback.ISecureStorageCallback;
import com.veltavio.secure.callback.ISupportMediaCallback;
import com.veltavio.secure.command.ICommandCallback;
import com.veltavio.secure.command.smartone.DissueOTPCommand;
import com.veltavio.secure.command.smartone.GenerateOTPDSCommand;
import com.veltavio.secure.command.smartone.GetInfoCommand;
import com.veltavio.secure.command.smartone.IssueOTPCommand;
import com.veltavio.secure.command.smartone.data.IssueResultData;
import com.veltavio.secure.command.smartone.data.OTPDSData;
import com.veltavio.secure.command.smartone.data.OTPDSResultData;
import com.veltavio.secure.media.ConnectManager;
import com.veltavio.secure.media.IConnector;
import com.veltavio.secure.tz.TZConnector;
import com.veltavio.secure.util.ByteUtils;
import com.veltavio.smartonepass.a2a.ISOPCommandCallBack;
import com.veltavio.smartonepass.a2a.data.A2AData;
import com.veltavio.smartonepass.activity.DialogActivity;
import com.veltavio.smartonepass.activity.PermissionCheckActivity;
import com.veltavio.smartonepass.activity.TAuthActivity;
import com.veltavio.smartonepass.constant.KTConstants;
import com.veltavio.smartonepass.constant.LGUConstants;
import com.veltavio.smartonepass.constant.SKTConstants;
import com.veltavio.smartonepass.constant.TAPConstants;
import com.veltavio.smartonepass.constant.TZConstants;
import com.veltavio.smartonepass.network.ITransactionHandler;
import com.veltavio.smartonepass.network.TransactionError;
import com.veltavio.smartonepass.network.TransactionManager;
import com.veltavio.smartonepass.network.model.Media;
import com.veltavio.smartonepass.network.response.ResponseGenSrk;
import com.veltavio.smartonepass.network.response.ResponseMediaTypeList;
import com.veltavio.smartonepass.network.response.ResponseRegistIssuedOtpInfo;
import com.veltavio.smartonepass.network.response.ResponseTimeSync;
import com.veltavio.smartonepass.network.response.ResponseVersionCheck;
import com.veltavio.smartonepass.network.response.base.BaseResponse;
import com.veltavio.smartonepass.receiver.MessageReceiver;
import com.veltavio.smartonepass.receiver.PackageReceiver;
import com.veltavio.smartonepass.receiver.callback.MessageReceiverListener;
import com.veltavio.smartonepass.receiver.callback.PackageInstallListener;
import com.veltavio.smartonepass.utils.CommonUtil;
import com.veltavio.smartonepass.utils.PackageUtils;
import com.veltavio.smartonepass.utils.SharedPreUtil;
import com.veltavio.smartonepass.widget.ImageToast;
import com.skt.trustzone.sppa.util.PhoneInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Also the MessageReceiverListener for the dialog, permission and auth activities it starts; their
 * outcomes come back to onReceiveResult tagged with a REQUEST_CODE_* value.
 */
public class SOPService extends Service implements MessageReceiverListener {

	public static final String TAG = "SOPService";

	/**
	 * Compared with the resultCode in onReceiveResult. RESULT_OK is 1 here, unlike
	 * Activity.RESULT_OK, so the reporting activities must send these values and not Activity's.
	 */
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_OK = 1;
	public static final int RESULT_WAIT = 100;

	/**
	 * Zone used only to place the 2015 start instant in get2015EpochSeconds; because it is a
	 * mutable static, changing it shifts the OTP time step for every instance.
	 */
	public static String timeZoneId = "Asia/Seoul";

	public static final String PACKAGE_SEIO_AGENT_APP = "com.cysanix.seio";
	public static final String PACKAGE_T_AUTH_APP = "com.sktelecom.tauth";
	public static final String PACKAGE_KT_AGENT_APP = "com.kt.ollehusimmanager";
	public static final String PACKAGE_KT_AUTH_APP = "com.kt.ktauth";
	public static final String PACKAGE_LGT_AGENT_APP = "com.priralio.tsmproxy";
	public static final String PACKAGE_LGT_AUTH_APP = "com.priralio.smartotp";
	public static final String INSTALL_NONE = "0";
	public static final String INSTALL_MAND = "1";
	public static final String INSTALL_OPT = "2";
	/**
	 * The single-character codes are compared with character 5 of a serial number (substring(5,
	 * 6)), so a serial beginning 612044 selects MEDIA_TYPE_CODE_TZ_SKT. The six-character codes
	 * can only match in checkSupportMedia, because initSecureConnector is always given a
	 * one-character code.
	 */
	public static final String MEDIA_TYPE_CODE_USIM_SKT = "1";
	public static final String MEDIA_TYPE_CODE_USIM_KT = "2";
	public static final String MEDIA_TYPE_CODE_USIM_LGT = "3";
	public static final String MEDIA_TYPE_CODE_TZ_SKT = "4";
	public static final String MEDIA_TYPE_CODE_TZ_KT = "5";
	public static final String MEDIA_TYPE_CODE_TZ_LGT = "6";
	public static final String MEDIA_TYPE_CODE_KEYCHAIN = "7";
	public static final String MEDIA_TYPE_CODE_TAP_A = "8";
	public static final String MEDIA_TYPE_CODE_TAP_I = "9";
	public static final String MEDIA_TYPE_CODE_MVNO = "612045";
	public static final String MEDIA_TYPE_CODE_KEYSTORE = "612046";

	/**
	 * Sent to the started activities and read back from EXTRA_REQUEST_CODE in onReceiveResult,
	 * which branches on them; each value must stay unique within this set.
	 */
	public static final int REQUEST_CODE_CHECK_PERIMISSION = 1000;
	public static final int REQUEST_CODE_SKT_AUTH_INSTALL = 2001;
	public static final int REQUEST_CODE_SKT_AUTH_INSTALL_FORCE = 2002;
	public static final int REQUEST_CODE_SKT_AUTH_EXECUTE = 2000;
	public static final int REQUEST_CODE_SEIO_AGENT_INSTALL = 2003;
	public static final int REQUEST_CODE_LGT_AUTH_EXECUTE = 3000;
	public static final int REQUEST_CODE_KT_AUTH_EXECUTE = 4000;
	public static final int REQUEST_CODE_OHTERS_AUTH_EXECUTE = 5000;
	public static final int REQUEST_CODE_VERSION_UPDATE_MAND = 6000;
	public static final int REQUEST_CODE_VERSION_UPDATE_OPT = 6001;
	public static final int REQUEST_CODE_MANDATORY_APP_INSTALL = 7000;
	public static final int REQUEST_CODE_SMART_CARD_SERVICE_ERROR = 8000;
	public static final int REQUEST_CODE_SEIO_AGENT_ERROR = 8001;

	/**
	 * Preference holding the serial cache as a run of ',serial|issueDate' entries; saveSerialCache
	 * and getSerialCache depend on the fixed widths described there.
	 */
	public static final String PREF_KEY_MEDIA_DATA = "media_data";
	/**
	 * Preference holding one PhoneInformation.MDN() value for which USIM issuance failed; while it
	 * matches the current phone, checkSupportMedia skips every USIM media entry.
	 */
	public static final String PREF_KEY_NOT_SUPPORTED_USIM_ID = "not_supported_uism_id";
	public static final String ACTION_SEND_AUTH_BROAD_CAST = "com.smartonepass.SEND_AUTH_BROAD_CAST";
	public static final String AUTH_PAGE_URL_OP = "https://op.otpportal.example/mngr/m/tAuthApp"; // 운영계
	public static final String AUTH_PAGE_URL_DEV = "https://dev.otpportal.example/mngr/m/tAuthApp"; // 개발계
	public static final String PERMISSION_T_AUTH_BROADCAST = "com.sktelecom.tauth.permission.AUTH_STATE";
	/**
	 * Keys of the bundle passed to the activities: EXTRA_RECEIVER holds the MessageReceiver,
	 * EXTRA_REQUEST_CODE the request code, and EXTRA_BUNDLE the caller data that comes back for
	 * REQUEST_CODE_MANDATORY_APP_INSTALL.
	 */
	public static final String EXTRA_BUNDLE = "extry_bundle";
	public static final String EXTRA_SEND_PARAMS = "extra_send_params";
	public static final String EXTRA_RECEIVER = "extra_receiver";
	public static final String EXTRA_AUTH_PAGE_URL = "auth_page_url";
	public static final String EXTRA_REQUEST_CODE = "request_code";
	public static final String EXTRA_SITE_CODE = "site_code";
	public static final String EXTRA_MANDATORY_APP_TYPE = "mandatory_app_type";

	/**
	 * Created in mGenSrkTransactionHandler on each command and released in onUnbind.
	 */
	public MCert mCert = null;

	/**
	 * Command in flight, or -1 after unbind. Nearly every callback branches on it, so it must not
	 * change until the client has been answered.
	 */
	public int mApiCode = -1;
	/**
	 * Client request data. Depending on the command it supplies extra_site_code,
	 * extra_serial_number, extra_issue_date, extra_one_time_modulus and extra_para.
	 */
	public Bundle mRequestBundle = null;
	/**
	 * Created lazily and reused across results, so keys written by an earlier command stay in it
	 * until onUnbind clears the field.
	 */
	public Bundle mResultBundle = null;
	public ISOPCommandCallBack mCommandCallback = null;
	/**
	 * Flag from the version-check reply. It starts as "N" and is compared with "Y" in checkSktUser
	 * and checkLgtUser.
	 */
	public String mTAuthState = "N";
	/**
	 * Size of mMediaList. Together with mCurrentMediaIndex it lets handleInitializeError decide
	 * whether another media entry remains to be tried.
	 */
	public int mTotalMediaCount = 0;
	public int mCurrentMediaIndex = 0;
	/**
	 * When true, handleInitializeError reports the current error instead of moving on to the next
	 * media entry.
	 */
	public boolean mNoMediaFallback = false;
	/**
	 * Registered only for command 1000, to watch ACTION_PACKAGE_ADDED, and unregistered in
	 * onUnbind.
	 */
	public PackageReceiver mPackageReceiver;
	/**
	 * Media code accepted by mSupportCallback, or taken from a cached serial in startMainTask; the
	 * install checks and getInfo read it.
	 */
	public String mMediaCode = null;
	public ArrayList<Media> mMediaList;

	/**
	 * Recreated at the start of every executeCommand.
	 */
	public TransactionManager mTransactionManager = null;

	/**
	 * Connector for the chosen medium. mSupportCallback or initSecureConnector replaces it, and
	 * the command callbacks finalize it after each secure operation.
	 */
	public IConnector mConnector = null;
	/**
	 * Main-looper handler created on the first executeCommand. postRunnable needs it to be
	 * non-null, and onUnbind clears it.
	 */
	public Handler mHandler = null;

	/**
	 * Pending error code and message, read by mRequestErrorLogHandler when the log request
	 * returns. Nothing may overwrite them between requestErrorLog and its reply.
	 */
	public String mResultCode = "";
	public String mResultMsg = "";
	/**
	 * Two-character string from the GenSrk reply. Character 0 governs the agent package and
	 * character 1 the auth package from getPackageNamesForMedia; '0' means that package is not
	 * required.
	 */
	public String mMandatoryAppType = "";

	/**
	 * Receives the supporter's verdict for mMediaList[mCurrentMediaIndex]. 'Y' accepts the entry,
	 * 'N' moves to the next entry, 'V' asks the user to update the agent, and any other character
	 * is logged as 9012.
	 */
	public ISupportMediaCallback mSupportCallback = new ISupportMediaCallback() {
		@Override
		public void OnResponse(String file, String SupportedName, int media, char yesNo) {
			ATLog.d_f(TAG, "OnResponse %s, %s, %d, %c", file, SupportedName, media, yesNo);

			// The media int picks the constants class for the new connector; a value other than
			// the five listed leaves mConnector unchanged.
			if (yesNo == 'Y') {
				switch (media) {
				case 2:
					mConnector = ConnectManager.CreateConnector(SOPService.this, new TAPConstants());
					break;
				case 17:
					mConnector = ConnectManager.CreateConnector(SOPService.this, new SKTConstants());
					break;
				case 18:
					mConnector = ConnectManager.CreateConnector(SOPService.this, new KTConstants());
					break;
				case 19:
					mConnector = ConnectManager.CreateConnector(SOPService.this, new LGUConstants());
					break;
				case 1:
					mConnector = ConnectManager.CreateConnector(SOPService.this, new TZConstants());
					break;
				default:
					break;
				}

				// Reads the code of the entry the supporter just answered for; checkSupportMedia
				// does not advance mCurrentMediaIndex before running the supporter.
				final Media media_info = mMediaList.get(mCurrentMediaIndex);
				mMediaCode = media_info.getMediaCode();

				ATLog.d_f(TAG, "mediaCode[%s]", mMediaCode);
				ATLog.d_f(TAG, "apiCode[%d]", mApiCode);

				switch (mApiCode) {
				// Command 1000 needs no secure storage; it only checks the companion apps for the
				// accepted media code.
				case 1000:
					checkMandatoryAppInstall(mMediaCode);
					break;
				case 1001:
					ATLog.d(TAG, "API_GET_MEDIA_CODE");
					// Command 1001 only reports the accepted media code, so the new connector is
					// finalized without ever being initialized.
					mConnector.Finalize();
					if (mResultBundle == null) mResultBundle = new Bundle();
					mResultBundle.putString("extra_media_type", mMediaCode);
					notifyCommandResult("0000", "성공", mResultBundle);
					break;
				case 2000:
					// Command 2000 uses InitializeStatus instead of Initialize; OnLoadStorage then
					// reads the serial through getInfo. The call is posted so that it runs on the
					// main looper.
					Runnable initStatusRunnable = new Runnable() {

						@Override
						public void run() {
							int errorCode = mConnector.InitializeStatus(mStorageCallback);
							ATLog.d(TAG, "ErrorCode [" + errorCode + "]");
						}
					};
					postRunnable(initStatusRunnable);
					break;
				default:
					// issuing on TrustZone starts from a clean state
					if (mApiCode == 3000 && media == 1) {
						// For command 3000 on media 1, the saved object and the serial cache are
						// wiped before Initialize, so the issue flow that OnLoadStorage starts
						// finds nothing cached.
						TZConnector.CleanSavedSO(SOPService.this, new TZConstants());
						clearSerialCache();
						ATLog.d_f(TAG, "API_ISSUE_OTP::Remove CleanSavedSO, clearSerialCache");
					}
					// Every other command uses Initialize and continues in OnLoadStorage according
					// to mApiCode.
					Runnable initRunnable = new Runnable() {
						@Override
						public void run() {
							int errorCode = mConnector.Initialize(mStorageCallback);
							ATLog.d(TAG, "ErrorCode [" + errorCode + "]");
						}
					};
					postRunnable(initRunnable);
					break;
				}
			} else if (yesNo == 'N') {
				// Unsupported entry: the index advances and checkSupportMedia runs again; it
				// reports 9010 once the list is exhausted.
				ATLog.d_f(TAG, "Not Support %d", mCurrentMediaIndex);
				mCurrentMediaIndex++;
				checkSupportMedia();
			} else if (yesNo == 'V') {
				// The toast is posted to mHandler so it is shown from the main looper. The store
				// intent needs FLAG_ACTIVITY_NEW_TASK because a service has no task of its own; it
				// opens the store page of the PACKAGE_KT_AGENT_APP package.
				Runnable r = new Runnable() {

					@Override
					public void run() {
						Toast.makeText(SOPService.this, "KT 금융유심관리앱 업데이트 후 이용해주세요.", Toast.LENGTH_LONG).show();
					}
				};
				postRunnable(r);

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.kt.ollehusimmanager"));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				// Reported directly, without the error-log round trip.
				notifyCommandResult("9017", "Need Agent Update", (Bundle)null);
			} else {
				// An unexpected verdict character is logged as 9012, and mRequestErrorLogHandler
				// then reports it.
				mResultCode = "9012";
				mResultMsg = "SupportMediaCallback " + media + " Unknown Media support result";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
				ATLog.d(TAG, "invalid suport code");
			}
		}
	};

	/**
	 * Secure-storage events from mConnector. OnLoadStorage is where each command resumes once the
	 * connector is ready.
	 */
	public ISecureStorageCallback mStorageCallback = new ISecureStorageCallback() {

		@Override
		public void OnProgress(int media, int index, int count) {
			ATLog.d_f(TAG, "mStorageCallback::OnProgress(%d:%d)", index, count);
		}

		@Override
		public void OnLoadStorage(int media, boolean loaded) {
			// Dispatches on the command: 2000 reads the serial, 3000 issues, 3001 removes, and
			// 4001 to 4003 first fetch the server time and then generate.
			ATLog.d_f(TAG, "mStorageCallback::OnLoadStorage(%d, %s, %s)", media, loaded, mApiCode);
			switch (mApiCode) {
			case 2000:
				if (mMediaCode != null) {
					getInfo(mMediaCode);
				} else {
					ATLog.d(TAG, "OnLoadStorage::API_GET_SERIAL_NUM::mMediaCode is null");
				}
				break;
			case 3000:
				apiIssueOtp(mRequestBundle);
				break;
			case 3001:
				// The cache is emptied before removal so that a later command 2000 cannot answer
				// from the cache with the removed serial.
				clearSerialCache();
				String serialNumber = mRequestBundle.getString("extra_serial_number");
				if (serialNumber != null) {
					apiDissueOtp(serialNumber);
				} else {
					ATLog.d(TAG, "OnLoadStorage::API_DISSUE_OTP::serialNumber is null");
				}
				break;
			case 4001:
			case 4002:
			case 4003:
				String serialNumber2 = mRequestBundle.getString("extra_serial_number");
				if (serialNumber2 != null) {
					// The reply continues in mTimeSyncHandler, which builds the time step and
					// calls generateOtpDs.
					mTransactionManager.requestTimeSync(serialNumber2, mTimeSyncHandler);
				} else {
					ATLog.d(TAG,"OnLoadStorage::API_GENERATE_DS_OTP::serialNumber is null");
				}
				break;
			default:
				// Any other command that reaches storage load is logged as 9013.
				mResultCode = "9013";
				mResultMsg = "SecureStorageCallback " + media +" Invalid API code";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
				ATLog.d(TAG, "Not Available API Code");
				break;
			}
		}

		@Override
		public void OnError(int media, int errorCode, String errorMsg) {
			ATLog.d_f(TAG, "onError::type[%d]::nError[%d]", media, errorCode);

			// Special codes are checked before the command switch. Error 7004 on media 18 sends
			// the user to the agent's store page and reports 9017. The two listed negative codes
			// open DialogActivity with REQUEST_CODE_SMART_CARD_SERVICE_ERROR or
			// REQUEST_CODE_SEIO_AGENT_ERROR, and onReceiveResult turns either result into 9014.
			if (18 == media && 7004 == errorCode) {
				// KT Agent Version Update
				Toast.makeText(SOPService.this, "KT 금융유심관리앱 업데이트 후 이용해주세요.", Toast.LENGTH_LONG).show();

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.kt.ollehusimmanager"));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				notifyCommandResult("9017", "Need Agent Update", (Bundle) null);
				return;
			}
			if(errorCode == -268303862){
				startDialogActivity(REQUEST_CODE_SMART_CARD_SERVICE_ERROR);
				return;
			}
			
			if(errorCode == -268303863) {
				startDialogActivity(REQUEST_CODE_SEIO_AGENT_ERROR);
				return;
			}
			
			// For 2000 the error may fall back to the next media entry. For 3000 on media 17, 18
			// or 19, the phone's PhoneInformation.MDN() is stored so that later media walks skip
			// USIM entries, and the result is 9016.
			switch (mApiCode) {
			case 2000:
				handleInitializeError(errorCode, errorMsg);
				break;
			case 3000:
				switch (media){
				case 18:
				case 17:
				case 19:
					PhoneInformation phoneInfo = new PhoneInformation(SOPService.this);
					SharedPreUtil.setString(SOPService.this, PREF_KEY_NOT_SUPPORTED_USIM_ID, phoneInfo.MDN());

					mResultCode = "9016";
					mResultMsg = "SecureStorageCallback API_ISSUE_OTP " +
							media +" " + errorMsg + "[" + errorCode + "]";
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
					break;
				default:
					ATLog.d_f(TAG, "mStorageCallback::OnError(%x, %s)", errorCode, errorMsg);
					mResultCode = "9014";
					mResultMsg = "SecureStorageCallback API_ISSUE_OTP " +
							media +" " + errorMsg + "[" + errorCode + "]";
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
					break;
				}
				break;

			// Every other command logs 9014 with the API code, the media and the message.
			default:
				ATLog.d_f(TAG, "mStorageCallback::OnError(%x, %s)", errorCode, errorMsg);
				mResultCode = "9014";
				mResultMsg = "SecureStorageCallback " + mApiCode + " " +
						media +" " + errorMsg + "[" + errorCode + "]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
				break;
			}
		}

		@Override
		public void OnDestroy(int media) {
		}};


		/**
		 * Binder entry point. executeCommand resets the per-command fields and starts the chain;
		 * it returns before any result, which arrives later through callBack.
		 */
		public SOPServiceIfc mBinder = new SOPServiceIfc.Stub() {

			@Override
			public void executeCommand(int apiCode, A2AData data, ISOPCommandCallBack callBack) {
				ATLog.UpdateLog(2);
				ATLog.d(TAG, "executeCommand(apiCode "+apiCode+")");
				mApiCode = apiCode;
				// The media walk restarts at 0 and the callback is replaced, so a second call
				// during a running command sends all later results to the new caller.
				mCurrentMediaIndex = 0;
				mRequestBundle = data.getData();
				mCommandCallback = callBack;

				// Each command gets its own TransactionManager.
				mTransactionManager = new TransactionManager(SOPService.this);

				// Binder calls arrive on binder threads; a main-looper handler makes the posted
				// connector work run on one thread regardless.
				if(mHandler == null) {
					mHandler = new Handler(getMainLooper());
				}

				TelephonyManager tm =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				int simState = tm.getSimState();

				// An absent SIM ends the command at once with 9010, before any network request.
				if(simState == TelephonyManager.SIM_STATE_ABSENT) {
					mResultCode = "9010";
					mResultMsg = "Not exist available Media";
					notifyCommandResult(mResultCode, mResultMsg, (Bundle)null);
					return;
				}

				// 1. 권한체크
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Without READ_PHONE_STATE the command pauses. The answer from
					// PermissionCheckActivity reaches onReceiveResult, which repeats the rest of
					// this method.
					if(ContextCompat.checkSelfPermission(SOPService.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
						startPermissionCheckActivity();
						return;
					}
				}

				// Command 2000 is answered from the serial cache when it holds an entry for ',612'
				// plus the site code; the server and the secure medium are then skipped.
				if(mApiCode == 2000) {
					String siteCode = mRequestBundle.getString("extra_site_code");
					ATLog.e(TAG,"sopService.executeCommand");
					Pair<String, String> serialIssueDate = getSerialCache(siteCode);
					if(serialIssueDate != null) {
						finishWithSerialAndIssueDate("0000", "성공", serialIssueDate.first, serialIssueDate.second);
						return;
					}
				}
				
				ATLog.d(TAG, "executeCommand::mApiCode :" + mApiCode);
				
				if(mApiCode == 1000) {
					// A receiver from an earlier 1000 command is unregistered first, so the
					// listener is not registered twice. The catch covers a receiver that is
					// already gone.
					if (mPackageReceiver != null) {
						try {
							unregisterReceiver(mPackageReceiver);
						} catch (IllegalArgumentException e) {
							// receiver was not registered
						}
					}
					mPackageReceiver = new PackageReceiver();
					mPackageReceiver.addInstallReceiver(mInstallListener);
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_PACKAGE_ADDED);
					filter.addDataScheme("package");
					registerReceiver(mPackageReceiver, filter);
					ATLog.d(TAG, "registerReceiver");
				}

				// Every command that passes these checks continues with the GenSrk request.
				mTransactionManager.requestGenSrk(mGenSrkTransactionHandler);
			}
	};

	/**
	 * First server step: the value from getSrk becomes a certificate through MCert, and the
	 * certificate is sent with the version check.
	 */
	public ITransactionHandler mGenSrkTransactionHandler = new ITransactionHandler(){

		@Override
		public void onStartTransaction() {
			
		}

		@Override
		public void onReceiveTransaction(BaseResponse response) {
			ResponseGenSrk responseGenSrk = (ResponseGenSrk)response;

			// Kept for checkMandatoryAppInstall and mInstallListener, which read its first two
			// characters.
			mMandatoryAppType = responseGenSrk.getMandatoryAppType();
			ATLog.d_f(TAG, "onReceiveTransaction::mMandatoryAppType[%s]", mMandatoryAppType);
			
			String rand = responseGenSrk.getSrk();

			// MCert is obtained with the application context and a fixed encoded argument;
			// makeCert is then called with rand, and its result is the cert sent to
			// requestVersionCheck.
			mCert = MCert.getInstance(getApplicationContext(),
					"CroDw4FrN8e1n+nNdMcE3ZGEDC7mHyKcyUujM7DoVJADgjHRWPt0pentjPVe9paZhdZdCMbjQfe6yinP+"+
							"tLnIqV5QMqPt45UWMKV/w2QSt9UV1lUJzOtKT11Mig+a9wq0dWs1GyZItw8vvDQbCOfY/C9qXyaw14ZA"+
							"/vvDROAgg0aal/9ElZFE5L6Z5RP8e0Br68bI0MqMSrY0FXSi1KQSD/WxdF5GUk3xSR4zT7MNOTUMgHR9"+
							"abIevsYnsbYP0hzZ46YzzFgCIt5OPTXCvG6GaVeVVpJF1EHDke/y09AIbKtZwb4UAnjT279A/wjH4Jaq"+
							"3EezdN1GaDFMa6XlQq6sA==");
			String cert = mCert.makeCert(rand, null);

			mTransactionManager.requestVersionCheck(cert, mRequestVersionCheck);
		}

		@Override
		public void onErrorTransaction(TransactionError error) {
			// A network failure is reported as 9004 through the error log.
			mResultCode = "9004";
			mResultMsg = "RequestGenSrkHandler:onErrorTransaction Transaction failed[" +
					"Error:" + error.getErrorMsg() + ", ErrorCode:" + error.getErrorCode() + "]";;
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
		}

	};

	public ITransactionHandler mRequestVersionCheck = new ITransactionHandler() {

		@Override
		public void onStartTransaction() {

		}

		@Override
		public void onReceiveTransaction(BaseResponse response) {

			ATLog.d(TAG, "onReceiveTransaction::mRequestVersionCheck");
			ResponseVersionCheck responseVersionCheck = (ResponseVersionCheck)response;
			String versionCheckResult = responseVersionCheck.getAppUdtCd();
			// An update code of "01" opens the mandatory update dialog and "02" the optional one;
			// any other value lets the command go on.
			mTAuthState = responseVersionCheck.getTAuthAppYn();

			if(versionCheckResult.equals("01")) {
				startDialogActivity(REQUEST_CODE_VERSION_UPDATE_MAND);
			} else if(versionCheckResult.equals("02")){
				startDialogActivity(REQUEST_CODE_VERSION_UPDATE_OPT);
			} else {

				ATLog.d(TAG, "onReceiveTransaction::mRequestVersionCheck - mApiCode[" +mApiCode+"]");
				// Media-list commands go straight to startMainTask. Serial-based commands first
				// take the media code from character 5 of extra_serial_number.
				if(mApiCode == 1000 || mApiCode == 1001 || mApiCode == 2000) {
					startMainTask();
				} else {
					String serialNumber = mRequestBundle.getString("extra_serial_number");
					String mediaCode = null;
					// A serial needs at least 6 characters here; for a serial beginning 612044 the
					// code is "4".
					if((serialNumber != null) && serialNumber.length() >= 6) {

						mediaCode = serialNumber.substring(5, 6);
					}

					// A missing or short serial ends the command with 9010.
					if(mediaCode == null) {
						mResultCode = "9010";
						mResultMsg = "RequestVersionCheck:onReceiveTransaction " + serialNumber + " Not exist available Media";
						mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
					} else {
						ATLog.d(TAG, "onReceiveTransaction::mRequestVersionCheck - serialNumber["+serialNumber + "]");
						// For MEDIA_TYPE_CODE_USIM_SKT and MEDIA_TYPE_CODE_USIM_LGT the matching
						// agent package must be installed, or the command ends with 9007. Other
						// codes go straight to checkAuthApplication.
						if(MEDIA_TYPE_CODE_USIM_SKT.equals(mediaCode)) {
							// Media Type이 SKT이면 seio 설치 했는지 확인
							boolean AgentInstallCheck = PackageUtils.IsInstalledPackage(getApplicationContext(), PACKAGE_SEIO_AGENT_APP);

							if(!AgentInstallCheck) {
								mResultCode = "9007";
								mResultMsg = "RequestVersionCheck:onReceiveTransaction " + mediaCode + " Seio Agent not Installed";
								mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
							} else {
								checkAuthApplication();
							}
						}else if(MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode)) {
							// Media Type이 LGT이면 LGTAgent 설치 확인 
							boolean AgentInstallCheck = PackageUtils.IsInstalledPackage(getApplicationContext(), PACKAGE_LGT_AGENT_APP);

							if(!AgentInstallCheck) {
								mResultCode = "9007";
								mResultMsg = "RequestVersionCheck:onReceiveTransaction " + mediaCode + " Seio Agent not Installed";
								mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
							} else {
								checkAuthApplication();
							}
						} else {
							// 그 외
							checkAuthApplication();
						}
					}
				}
			}
		}

		@Override
		public void onErrorTransaction(TransactionError error) {
			mResultCode = "9004";
			mResultMsg = "RequestVersionCheck:onErrorTransaction Transaction failed[" +
					"Error:" + error.getErrorMsg() + ", ErrorCode:" + error.getErrorCode() + "]";;
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
		}

	};

	/**
	 * Runs on ACTION_PACKAGE_ADDED while command 1000's receiver is registered. It reacts only to
	 * the five listed packages and repeats the required-app decision of checkMandatoryAppInstall
	 * for mMediaCode.
	 */
	public PackageInstallListener mInstallListener = new PackageInstallListener() {
		@Override
		public void onPackageInstalled(String packageName) {
			ATLog.d(TAG,"{ onPackageInstalled::" + packageName);
			if (PACKAGE_T_AUTH_APP.equals(packageName) || PACKAGE_SEIO_AGENT_APP.equals(packageName) ||
					PACKAGE_KT_AGENT_APP.equals(packageName) ||
					PACKAGE_LGT_AUTH_APP.equals(packageName) || PACKAGE_LGT_AGENT_APP.equals(packageName)) {
					
				String readyPacks[] = getPackageNames(mMediaCode);
				ATLog.d(TAG, "packageNames[0]::" + readyPacks[0]);
				ATLog.d(TAG, "packageNames[1]::" + readyPacks[1]);
				
				boolean result[] = PackageUtils.IsInstalledPackage(getApplicationContext(), readyPacks);
				ATLog.d_f(TAG, "onPackageInstalled(%s, %s)", result[0], result[1]);
				// For MEDIA_TYPE_CODE_USIM_LGT or TZ_LGT below KitKat, and for USIM_KT or TZ_KT,
				// only the agent at index 0 counts. Other codes need each missing app to be marked
				// '0' in mMandatoryAppType. Example: type "10" with the agent installed and the
				// auth app missing reports success.
				if ((MEDIA_TYPE_CODE_USIM_LGT.equals(mMediaCode) || MEDIA_TYPE_CODE_TZ_LGT.equals(mMediaCode)) &&
						Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					if (!result[0] && !mMandatoryAppType.substring(0, 1).equals("0")) {
						mResultCode = "9006";
						mResultMsg = "PackageInstallListener " + mMediaCode + " Need mandator app Install";
						mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
					} else {
						Bundle data = new Bundle();
						data.putString("extra_media_type", mMediaCode);
						notifyCommandResult("0000", "성공", data);
					}
				} else {
					if (MEDIA_TYPE_CODE_USIM_KT.equals(mMediaCode) || MEDIA_TYPE_CODE_TZ_KT.equals(mMediaCode)) {
						if (!result[0] && !mMandatoryAppType.substring(0, 1).equals("0")) {
							mResultCode = "9006";
							mResultMsg = "PackageInstallListener " + mMediaCode + " Need mandator app Install";
							mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
						} else {
							Bundle data = new Bundle();
							data.putString("extra_media_type", mMediaCode);
							notifyCommandResult("0000", "성공", data);
						}
					} else {
						if (result[0] && result[1]) {
							Bundle data = new Bundle();
							data.putString("extra_media_type", mMediaCode);
							notifyCommandResult("0000", "성공", data);
						} else if ((!result[0] && !mMandatoryAppType.substring(0, 1).equals("0")) ||
								(!result[1] && !mMandatoryAppType.substring(1, 2).equals("0"))) {
							mResultCode = "9006";
							mResultMsg = "PackageInstallListener " + mMediaCode + " Need mandator app Install";
							mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
						} else {
							Bundle data = new Bundle();
							data.putString("extra_media_type", mMediaCode);
							notifyCommandResult("0000", "성공", data);
						}
					}
				}
				ATLog.d(TAG,"onPackageInstalled }");
			}
		}
	};

	/**
	 * Resumes commands 4001 to 4003 after the server-time reply. The reply's time is only logged;
	 * the counter comes from the device clock.
	 */
	public ITransactionHandler mTimeSyncHandler = new ITransactionHandler() {
		@Override
		public void onStartTransaction() {

		}

		@Override
		public void onReceiveTransaction(BaseResponse response) {

			ResponseTimeSync responseTimeSync = (ResponseTimeSync) response;

			ATLog.d_f(TAG, "responseTime[%s]", responseTimeSync.getDateTime());

			String serverTime = responseTimeSync.getDateTime();

			String serialNumber = mRequestBundle.getString("extra_serial_number");

			byte[] payload = mRequestBundle.getByteArray("extra_para");
			// Seconds since the 2015 start in timeZoneId, divided by 30 to give the time step; 95
			// elapsed seconds give step 3.
			int epoch = getElapsedSeconds();
			
			ATLog.d_f(TAG, "serverTime[%s]", serverTime);
			
			int seconds30 = epoch / 30;

			// The step is written as 4 big-endian bytes, so step 3 becomes 00 00 00 03.
			byte[] seconds30Bytes = new byte[4];
			IntToBytesByBidEndian(seconds30Bytes, 0, 4, seconds30);

			generateOtpDs(serialNumber, seconds30Bytes, payload);
		}

		@Override
		public void onErrorTransaction(TransactionError error) {
			mResultCode = "9004";
			mResultMsg = "RequestTimeSyncHandler:onErrorTransaction Transaction failed[" +
					"Error:" + error.getErrorMsg() + ", ErrorCode:" + error.getErrorCode() + "]";;
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
		}
	};

	/**
	 * Receives the server's media list for the site and starts the walk at mCurrentMediaIndex,
	 * which executeCommand set to 0. A null or empty list ends with 9010.
	 */
	public ITransactionHandler mRequestMediaTypeHandler = new ITransactionHandler() {
		@Override
		public void onStartTransaction() {
		}

		@Override
		public void onReceiveTransaction(BaseResponse response) {
			ResponseMediaTypeList responseMediaTypeList = (ResponseMediaTypeList) response;

			mMediaList = responseMediaTypeList.getArrayMedia();
			if (mMediaList == null || mMediaList.size() < 1) {
				mResultCode = "9010";
				mResultMsg = "RequestMediaTypeHandler:onReceiveTransaction Not exist available Media";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			} else {
				mTotalMediaCount = mMediaList.size();
				checkSupportMedia();
			}
		}

		@Override
		public void onErrorTransaction(TransactionError error) {
			mResultCode = "9004";
			mResultMsg = "RequestMediaTypeHandler:onErrorTransaction Transaction failed[" +
					"Error:" + error.getErrorMsg() + ", ErrorCode:" + error.getErrorCode() + "]";
			mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
		}
	};

	/**
	 * Registration of the issued OTP ends in success with mResultBundle whether the server accepts
	 * it or the request fails.
	 */
	public ITransactionHandler mRequestRegistIssuedOtpInfoHandler = new ITransactionHandler() {
		@Override
		public void onStartTransaction() {
		}

		@Override
		public void onReceiveTransaction(BaseResponse response) {
			ResponseRegistIssuedOtpInfo responseTimeSync = (ResponseRegistIssuedOtpInfo) response;
			notifyCommandResult("0000", "성공", mResultBundle);
		}

		@Override
		public void onErrorTransaction(TransactionError error) {
			notifyCommandResult("0000", "성공", mResultBundle);
		}
	};

	/**
	 * Second half of every logged error path: when the log request returns, whether it succeeded
	 * or failed, the stored mResultCode and mResultMsg go to the client.
	 */
	public ITransactionHandler mRequestErrorLogHandler = new ITransactionHandler() {
		@Override
		public void onStartTransaction() {
		}

		@Override
		public void onReceiveTransaction(BaseResponse response) {
			notifyCommandResult(mResultCode, mResultMsg, (Bundle)null);
		}

		@Override
		public void onErrorTransaction(TransactionError error) {
			notifyCommandResult(mResultCode, mResultMsg, (Bundle)null);
		}
	};

	/**
	 * Writes value into bytes from index to index+length-1, most significant byte first; byte i
	 * gets value shifted right by (length - i - 1) * 8. 0x01020304 with length 4 gives 01 02 03
	 * 04, and with length 2 only 03 04 are kept. Requires bytes.length >= index + length.
	 */
	public byte[] IntToBytesByBidEndian(final byte[] bytes,
			final int index,
			final int length,
			final int value) {
		for (int i = 0; i < length; i++) {
			bytes[index + i] = (byte) (value >>> (length - i - 1) * 8);
		}
		return bytes;
	}

	@Override
	public IBinder onBind(Intent intent) {
		ATLog.d(TAG, "onBind ----->>>>>>>>>>>>>>>>>>>");
		return mBinder.asBinder();
	}

	/**
	 * Tears down per-command state when the client unbinds. It releases mCert, clears the command
	 * fields and the handler, and unregisters the package receiver, ignoring the
	 * IllegalArgumentException raised when it is not registered.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		ATLog.d(TAG, "onUnBind -----<<<<<<<<<<<<<<<<<<<");
		if (mCert != null) mCert.release();
		
		mApiCode = -1;
		mRequestBundle = null;
		mResultBundle = null;
		mCommandCallback = null;
		mHandler = null;
		mCurrentMediaIndex = 0;
		
		try { 
			unregisterReceiver(mPackageReceiver);
			ATLog.d(TAG, "unregisterReceiver");
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}
		
		return super.onUnbind(intent);
	}

	/**
	 * Delegates to getPackageNamesForMedia.
	 */
	public static String[] getPackageNames(String mediaCode) {
		return getPackageNamesForMedia(mediaCode);
	}

	/**
	 * Maps a media code to {agent package, auth package}; the USIM and TZ codes of each group
	 * share one pair. Null comes back for null and for every other code, including TAP and the
	 * six-character codes.
	 */
	public static String[] getPackageNamesForMedia(String mediaCode) {
		if (mediaCode == null) return null;

		String[] packages = new String[2];
		if (MEDIA_TYPE_CODE_USIM_SKT.equals(mediaCode) || MEDIA_TYPE_CODE_TZ_SKT.equals(mediaCode)) {
			packages[0] = PACKAGE_SEIO_AGENT_APP;
			packages[1] = PACKAGE_T_AUTH_APP;
		} else if (MEDIA_TYPE_CODE_USIM_KT.equals(mediaCode) || MEDIA_TYPE_CODE_TZ_KT.equals(mediaCode)) {
			packages[0] = PACKAGE_KT_AGENT_APP;
			packages[1] = PACKAGE_KT_AUTH_APP;
		} else if (MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode) || MEDIA_TYPE_CODE_TZ_LGT.equals(mediaCode)) {
			packages[0] = PACKAGE_LGT_AGENT_APP;
			packages[1] = PACKAGE_LGT_AUTH_APP;
		} else {
			return null;
		}
		return packages;
	}

	/**
	 * Sends ACTION_SEND_AUTH_BROAD_CAST with the site code from characters 3 and 4 of
	 * extra_serial_number. For the three USIM codes only receivers holding
	 * PERMISSION_T_AUTH_BROADCAST get it; other codes keep the empty initial permission. A null
	 * serial throws.
	 */
	public final void sendAuthBroadcast(String mediaCode) {
		String permission = "";
		if (MEDIA_TYPE_CODE_USIM_SKT.equals(mediaCode) || MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode) ||
				MEDIA_TYPE_CODE_USIM_KT.equals(mediaCode)) {
			permission = PERMISSION_T_AUTH_BROADCAST;
		}

		String siteCode = mRequestBundle.getString("extra_serial_number").substring(3,5);
		Intent intent = new Intent(ACTION_SEND_AUTH_BROAD_CAST);
		intent.putExtra(EXTRA_SITE_CODE, siteCode);
		sendBroadcast(intent, permission);
	}

	/**
	 * Resumes the command after a started activity reports back. The request code is read from the
	 * data bundle, and resultCode is compared with this class's 1 and 0.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle data) {
		int requestCode = data.getInt(EXTRA_REQUEST_CODE);
		if(resultCode == RESULT_OK) {
			// Success
			if (requestCode == REQUEST_CODE_CHECK_PERIMISSION) {
				// Permission granted: this repeats what executeCommand does after its permission
				// check, creating a TransactionManager only if none exists yet.
				if(mApiCode == 2000) {
					String siteCode = mRequestBundle.getString("extra_site_code");
					ATLog.e(TAG,"sopService.executeCommand");
					Pair<String, String> serialIssueDate = getSerialCache(siteCode);
					if(serialIssueDate != null) {
						finishWithSerialAndIssueDate("0000", "성공", serialIssueDate.first, serialIssueDate.second);
						return;
					}
				}
				
				ATLog.d(TAG, "executeCommand::mApiCode :" + mApiCode);
				
				if(mApiCode == 1000) {
					mPackageReceiver = new PackageReceiver();
					mPackageReceiver.addInstallReceiver(mInstallListener);
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_PACKAGE_ADDED);
					filter.addDataScheme("package");
					registerReceiver(mPackageReceiver, filter);
					ATLog.d(TAG, "registerReceiver");
				}

				if(mTransactionManager == null) {
					mTransactionManager = new TransactionManager(this);
				}
				
				mTransactionManager.requestGenSrk(mGenSrkTransactionHandler);
			} else if (requestCode == REQUEST_CODE_LGT_AUTH_EXECUTE ||
					requestCode == REQUEST_CODE_SKT_AUTH_EXECUTE ||
					requestCode == REQUEST_CODE_SKT_AUTH_INSTALL_FORCE ||
					requestCode == REQUEST_CODE_OHTERS_AUTH_EXECUTE ||
					requestCode == REQUEST_CODE_SKT_AUTH_INSTALL) {
				// Each finished auth route continues to the secure medium through startMainTask.
				startMainTask();
			} else if (requestCode == REQUEST_CODE_SEIO_AGENT_INSTALL) {
				checkAuthApplication();
			} else if (requestCode == REQUEST_CODE_MANDATORY_APP_INSTALL) {
				// The mandatory-app dialog succeeded; the bundle it returns under EXTRA_BUNDLE
				// becomes the client's result.
				notifyCommandResult("0000", "성공", data.getBundle(EXTRA_BUNDLE));
			}
			else if ( requestCode == REQUEST_CODE_SEIO_AGENT_ERROR) {
				// Both library-error dialogs end in 9014, whichever way they were closed.
				mResultCode = "9014";
				mResultMsg = "onReceiveResult " + requestCode +" Library task";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			}
			else if (requestCode == REQUEST_CODE_SMART_CARD_SERVICE_ERROR) {
				mResultCode = "9014";
				mResultMsg = "onReceiveResult " + requestCode +" Library task";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			}
			else if (requestCode == REQUEST_CODE_VERSION_UPDATE_MAND || requestCode == REQUEST_CODE_VERSION_UPDATE_OPT) {
				// An accepted update dialog also ends the command, with 9005.
				mResultCode = "9005";
				mResultMsg = "onReceiveResult " + requestCode + " Need version update";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A refused permission ends at once with 9003, without the error log. Cancelling
			// REQUEST_CODE_SKT_AUTH_INSTALL or REQUEST_CODE_VERSION_UPDATE_OPT lets the command
			// continue, and the other cancels end through the error log.
			if (requestCode == REQUEST_CODE_CHECK_PERIMISSION) {
				mResultCode = "9003";
				mResultMsg = "Request Permission Denied";
				notifyCommandResult(mResultCode, mResultMsg, (Bundle)null);
			} else if (requestCode == REQUEST_CODE_VERSION_UPDATE_MAND) {
				mResultCode = "9005";
				mResultMsg = "onReceiveResult Need version update";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			} else if (requestCode == REQUEST_CODE_SKT_AUTH_INSTALL || requestCode == REQUEST_CODE_VERSION_UPDATE_OPT) {
				// SKT Auth App Install Dialog Canceled
				startMainTask();
			} else if (requestCode == REQUEST_CODE_SKT_AUTH_INSTALL_FORCE) {
				// SKT Auth App Install At Force Dialog Canceled
				mResultCode = "9006";
				mResultMsg = "onReceiveResult Need mandator app Install";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			} else if (requestCode == REQUEST_CODE_SEIO_AGENT_INSTALL) {
				// Seio Agent App Install Dialog Canceled
				mResultCode = "9007";
				mResultMsg = "onReceiveResult Seio Agent not Installed";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			} else if (requestCode == REQUEST_CODE_MANDATORY_APP_INSTALL) {
				// Mandatory App Install Dialog Canceled
				mResultCode = "9006";
				mResultMsg = "onReceiveResult Need mandator app Install";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			}
			else if ( requestCode == REQUEST_CODE_SEIO_AGENT_ERROR) {
				mResultCode = "9014";
				mResultMsg = "onReceiveResult " + requestCode +" Library task";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			}
			else if (requestCode == REQUEST_CODE_SMART_CARD_SERVICE_ERROR) {
				mResultCode = "9014";
				mResultMsg = "onReceiveResult " + requestCode +" Library task";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			}
		}
	}

	/**
	 * Name used in the image toast: the service_name_kb string when characters 3 and 4 of the
	 * serial are "04", otherwise empty. Needs extra_serial_number with at least 5 characters.
	 */
	public final String getServiceName() {
		String result = "";

		String serialNumber = mRequestBundle.getString("extra_serial_number");
		String siteCode = serialNumber.substring(3,5);

		if ("04".equals(siteCode)) {
			result = getString(R.string.service_name_kb);
		}

		return result;
	}

	/**
	 * Routes a serial-based command to the auth check for its media group, chosen by character 5
	 * of the serial. The checks continue to startMainTask directly, except that checkLgtUser may
	 * first hand over to TAuthActivity or the installed auth app. A serial of 6 characters or
	 * fewer only logs.
	 */
	public final void checkAuthApplication() {
		ATLog.d(TAG, "onReceiveTransaction::checkAuthApplication {");

		String serialNumber = mRequestBundle.getString("extra_serial_number");
		if (serialNumber != null && serialNumber.length() > 6) {
			String mediaCode = serialNumber.substring(5, 6);
			ATLog.d(TAG, "onReceiveTransaction::checkAuthApplication - serialNumber[" + serialNumber + "]");
			if (MEDIA_TYPE_CODE_TZ_SKT.equals(mediaCode) || MEDIA_TYPE_CODE_USIM_SKT.equals(mediaCode)) {
				checkSktUser(mediaCode);
			} else if (MEDIA_TYPE_CODE_TZ_KT.equals(mediaCode) || MEDIA_TYPE_CODE_USIM_KT.equals(mediaCode)) {
				checkKtUser(mediaCode);
			} else if (MEDIA_TYPE_CODE_TZ_LGT.equals(mediaCode) || MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode)) {
				checkLgtUser(mediaCode);
			} else {
				checkOthersUser(mediaCode);
			}
		} else {
			ATLog.d(TAG, "checkAuthApplication::serialNumber is null");
		}

		ATLog.d(TAG, "onReceiveTransaction::checkAuthApplication }");
	}

	/**
	 * Chooses the logo to toast and decides whether to send the auth broadcast before continuing.
	 * Only command 4002 with MEDIA_TYPE_CODE_USIM_SKT looks at the installed auth app.
	 */
	public final void checkSktUser(String mediaCode) {
		ATLog.d(TAG,"checkSKTUser { mediaCode[" +mediaCode+ "] mApiCode[" +mApiCode+ "]");

		if (mApiCode == 4002) {
			if (MEDIA_TYPE_CODE_USIM_SKT.equals(mediaCode)) {
				// usim 방식인 경우엔 T 다큐어가 설치되어 있는지 여부를 확인
				// 설치되어 있으면 broadcast를 전송
				// 설치가 되어 있지 않으면 알림창 없이(Toast 출력) 앱 실행
				if (!PackageUtils.IsInstalledPackage(getApplicationContext(), PACKAGE_T_AUTH_APP)) {
					ATLog.d(TAG, "T Auth not installed!");
					showImageToast(getLogoDrawable(R.drawable.logo_t_small), Toast.LENGTH_SHORT);
					startMainTask();
				} else {
					ATLog.d(TAG, "T Auth installed!");
					// Stays 0 when the package lookup fails, which is below the threshold of 8.
					int versionCode = 0;
					try {
						versionCode = CommonUtil.getPackageVersionCode(getApplicationContext(), PACKAGE_T_AUTH_APP);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					ATLog.d_f(TAG, "T Auth Version[%d]!", versionCode);
					ATLog.d_f(TAG, "T Auth State[%s]", mTAuthState);

					// The broadcast is skipped only when mTAuthState is "Y" and the auth app's
					// version code is below 8. With any other state it is sent whatever the
					// version.
					if ("Y".equals(mTAuthState)) {
						if(8 <= versionCode) {
							sendAuthBroadcast(mediaCode);
							showImageToast(getLogoDrawable(R.drawable.logo_t_small), Toast.LENGTH_SHORT);
							startMainTask();
						} else {
							// auth app 버전코드 < 8인경우
							showImageToast(getLogoDrawable(R.drawable.logo_t_small), Toast.LENGTH_SHORT);
							startMainTask();
						}
					} else {
						sendAuthBroadcast(mediaCode);
						showImageToast(getLogoDrawable(R.drawable.logo_t_small), Toast.LENGTH_SHORT);
						startMainTask();
					}
				}
			} else {
				// tz방식인 경우 서비스이름을 앱이름으로 해서 출력하고 알림창 출력 없이(Toast 출력) 앱 실행
				ATLog.d(TAG, "MEDIA_TYPE_CODE_TZ_SKT");
				showImageToast(getLogoDrawable(R.drawable.logo_smartpass_small), Toast.LENGTH_SHORT);
				startMainTask();
			}
		} else if (mApiCode == 4001) {
			if (MEDIA_TYPE_CODE_USIM_SKT.equals(mediaCode)) {
				showImageToast(getLogoDrawable(R.drawable.logo_t_small), Toast.LENGTH_SHORT);
			} else {
				showImageToast(getLogoDrawable(R.drawable.logo_smartpass_small), Toast.LENGTH_SHORT);
			}
			startMainTask();
		} else {
			startMainTask();
		}
		ATLog.d(TAG,"checkSKTUser }");
	}

	/**
	 * Every other media code continues without a toast or an auth step.
	 */
	public final void checkOthersUser(String mediaCode) {
		ATLog.d(TAG,"checkOthersUser { mediaCode[" +mediaCode+"] mApiCode[" +mApiCode+"]");
		startMainTask();
		ATLog.d(TAG,"checkOthersUser }");
	}

	/**
	 * Under 4002 with MEDIA_TYPE_CODE_USIM_LGT, the external auth app is launched only on KitKat
	 * or later, when it is installed, mTAuthState is "Y" and its version code is at least 19. All
	 * other cases, including a missing launch intent, open TAuthActivity. Other media codes under
	 * 4002 use REQUEST_CODE_OHTERS_AUTH_EXECUTE.
	 */
	public final void checkLgtUser(String mediaCode) {
		ATLog.d(TAG,"checkLGTUser { mediaCode[" +mediaCode+ "] mApiCode[" +mApiCode+ "]");
		if (mApiCode == 4002) {
			if (MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode)) {
				ATLog.d(TAG, "mediaCode : " + mediaCode);
				if (MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					ATLog.d_f(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.M[%s]", mediaCode);
					startAuthActivityForResult(REQUEST_CODE_LGT_AUTH_EXECUTE, mediaCode);
				} else {
					boolean AgentInstallCheck = PackageUtils.IsInstalledPackage(getApplicationContext(), PACKAGE_LGT_AUTH_APP);

					if(!AgentInstallCheck) {
						ATLog.d(TAG, "PACKAGE_LGT_AUTH_APP == false");
						startAuthActivityForResult(REQUEST_CODE_LGT_AUTH_EXECUTE, mediaCode);
					} else {
						ATLog.d(TAG, "PACKAGE_LGT_AUTH_APP == true");

						int versionCode = 0;
						try {
							versionCode = CommonUtil.getPackageVersionCode(getApplicationContext(),PACKAGE_LGT_AUTH_APP);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						if(!"Y".equals(mTAuthState) || versionCode < 19) {
							ATLog.d(TAG, "LGAuthState::versionCode < 19");
							startAuthActivityForResult(REQUEST_CODE_LGT_AUTH_EXECUTE, mediaCode);
						} else {
							ATLog.d_f(TAG, "LGAuthState::versionCode[%d]", versionCode);
							boolean Result = startLgAuthApp();

							if(!Result) {
								ATLog.d(TAG, "startLgAuthAppForResult() == false");
								startAuthActivityForResult(REQUEST_CODE_LGT_AUTH_EXECUTE, mediaCode);
							}
						}
					}
				}
			} else {
				startAuthActivityForResult(REQUEST_CODE_OHTERS_AUTH_EXECUTE, mediaCode);
			}
		} else if (mApiCode == 4001) {
			// Command 4001 only shows the logo for the media code before continuing.
			if (MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode)) {
				showImageToast(getLogoDrawable(R.drawable.logo_uplus_small), Toast.LENGTH_SHORT);
			} else {
				showImageToast(getLogoDrawable(R.drawable.logo_smartpass_small), Toast.LENGTH_SHORT);
			}
			startMainTask();
		} else {
			startMainTask();
		}
		ATLog.d(TAG,"checkLGTUser }");
	}

	/**
	 * Both OTP commands toast the logo for the media code; every path continues to startMainTask.
	 */
	public final void checkKtUser(String mediaCode) {
		ATLog.d(TAG,"checkKTUser { mediaCode[" +mediaCode+"] mApiCode[" +mApiCode+"]");
		if (mApiCode == 4002 || mApiCode == 4001) {
			ATLog.d_f(TAG,"MEDIA_TYPE_CODE_KT[%s]", mediaCode);
			if (mediaCode.equals(MEDIA_TYPE_CODE_USIM_KT)) {
				showImageToast(getLogoDrawable(R.drawable.logo_kt_small), Toast.LENGTH_SHORT);
			} else {
				showImageToast(getLogoDrawable(R.drawable.logo_smartpass_small), Toast.LENGTH_SHORT);
			}
			startMainTask();
		} else {
			startMainTask();
		}
		ATLog.d(TAG,"checkKTUser }");
	}

	// 2015년 1월 1일 epoch time
	public final long get2015EpochSeconds() {
		// Calendar months count from 0, so month 0 is January. set leaves the milliseconds of the
		// current time in place, and the division by 1000 below drops them.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
		calendar.set(2015, 0, 1, 0, 0, 0);

		Date epochDate = calendar.getTime();
		long epochSeconds = epochDate.getTime()/1000;
		return epochSeconds;
	}
	/**
	 * Epoch milliseconds do not depend on the calendar's zone, so this is the current Unix time in
	 * whole seconds.
	 */
	public final long getCurrentEpochSeconds() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));

		Date currentDate = calendar.getTime();
		long currentDateInSec = currentDate.getTime()/1000;
		return currentDateInSec;
	}

	// 2015년 1월 1일 시작 epoch time부터 현재까지의 경과 시간을 리턴
	public final int getElapsedSeconds() {
		// The difference is truncated to int. The zone only moves the 2015 start point, so another
		// timeZoneId shifts the count by that zone's offset.
		long epochNow = getCurrentEpochSeconds();
		long epoch2015 = get2015EpochSeconds();

		return (int)(epochNow - epoch2015);
	}

	/**
	 * Context.getDrawable exists only from Lollipop, so older releases go through Resources.
	 */
	@SuppressLint("NewApi")
	public final Drawable getLogoDrawable(int logoId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return this.getResources().getDrawable(logoId);
		} else {
			return this.getDrawable(logoId);
		}
	}

	/**
	 * Posts to the main looper so the toast is built there whatever thread the caller is on.
	 * getServiceName runs inside the post, so extra_serial_number must still be present at that
	 * time.
	 */
	public final void showImageToast(final Drawable logoDrawable, final int duration) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ImageToast toast = new ImageToast(getApplicationContext());
				toast.showImageToast(getString(R.string.image_toast_text, getServiceName()), logoDrawable, duration);
			}
		});
	}

	/**
	 * Tries the current media entry. Supported codes run a supporter with the matching constants,
	 * and mSupportCallback either accepts the entry or advances the index and calls this again.
	 * Running past the end reports 9010, and unhandled or unknown codes report 9008 without trying
	 * further entries.
	 */
	public final void checkSupportMedia() {
		ATLog.d(TAG,"checkSupportMedia { mCurrentMediaIndex[" +mCurrentMediaIndex+"] mTotalMediaCount[" +mTotalMediaCount+"]");
		if(mCurrentMediaIndex < mTotalMediaCount) {
			final Media media = mMediaList.get(mCurrentMediaIndex);
			String mediaCode = media.getMediaCode();
			// All three TZ codes use TZConstants.
			if(MEDIA_TYPE_CODE_TZ_SKT.equals(mediaCode)) {
				ATLog.d(TAG,"checkSupportMedia::MEDIA_TYPE_CODE_TZ_SKT");
				TZConstants tz = new TZConstants();
				ConnectManager.CreateSupporter(this, tz).run(mSupportCallback);
			} else if(MEDIA_TYPE_CODE_TZ_KT.equals(mediaCode)) {
				ATLog.d(TAG,"checkSupportMedia::MEDIA_TYPE_CODE_TZ_KT");
				TZConstants tz = new TZConstants();
				ConnectManager.CreateSupporter(this, tz).run(mSupportCallback);
			} else if(MEDIA_TYPE_CODE_TZ_LGT.equals(mediaCode)) {
				ATLog.d(TAG,"checkSupportMedia::MEDIA_TYPE_CODE_TZ_LGT");
				TZConstants tz = new TZConstants();
				ConnectManager.CreateSupporter(this, tz).run(mSupportCallback);
			} else if(MEDIA_TYPE_CODE_USIM_SKT.equals(mediaCode)) {
				ATLog.d(TAG,"checkSupportMedia::MEDIA_TYPE_CODE_USIM_SKT");
				// A USIM entry is skipped by recursion when the stored
				// PREF_KEY_NOT_SUPPORTED_USIM_ID equals this phone's PhoneInformation.MDN(), the
				// value recorded after an earlier USIM issuance failed.
				String mdnArray = SharedPreUtil.getString(this, PREF_KEY_NOT_SUPPORTED_USIM_ID);
				if(!TextUtils.isEmpty(mdnArray)) {
					PhoneInformation phoneInformation = new PhoneInformation(SOPService.this);
					if(mdnArray.equals(phoneInformation.MDN())) {
						mCurrentMediaIndex++;
						checkSupportMedia();
						return;
					}
				}
				SKTConstants skt = new SKTConstants();
				ConnectManager.CreateSupporter(this, skt).run(mSupportCallback);
			} else if(MEDIA_TYPE_CODE_USIM_KT.equals(mediaCode)) {
				ATLog.d(TAG,"checkSupportMedia::MEDIA_TYPE_CODE_USIM_KT");
				String mdnArray = SharedPreUtil.getString(this, PREF_KEY_NOT_SUPPORTED_USIM_ID);
				if(!TextUtils.isEmpty(mdnArray)) {
					PhoneInformation phoneInformation = new PhoneInformation(SOPService.this);
					if(mdnArray.equals(phoneInformation.MDN())) {
						mCurrentMediaIndex++;
						checkSupportMedia();
						return;
					}
				}
				KTConstants kt = new KTConstants();
				ConnectManager.CreateSupporter(this, kt).run(mSupportCallback);

			} else if(MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode)) {
				ATLog.d(TAG,"checkSupportMedia::MEDIA_TYPE_CODE_USIM_LGT");
				String mdnArray = SharedPreUtil.getString(this, PREF_KEY_NOT_SUPPORTED_USIM_ID);
				if(!TextUtils.isEmpty(mdnArray)) {
					PhoneInformation phoneInformation = new PhoneInformation(SOPService.this);
					if(mdnArray.equals(phoneInformation.MDN())) {
						mCurrentMediaIndex++;
						checkSupportMedia();
						return;
					}
				}

				LGUConstants lgu = new LGUConstants();
				ConnectManager.CreateSupporter(this, lgu).run(mSupportCallback);
			} else if(MEDIA_TYPE_CODE_TAP_A.equals(mediaCode)) {
				ATLog.d(TAG, "checkSupportMedia::MEDIA_TYPE_CODE_TAP_A");
				TAPConstants tapA = new TAPConstants();
				ConnectManager.CreateSupporter(this, tapA).run(mSupportCallback);
			} else if(MEDIA_TYPE_CODE_MVNO.equals(mediaCode)) {
				// These codes are recognised but not served.
				ATLog.d(TAG,"this type is not availble yet[" + mediaCode +"]");
				mResultCode = "9008";
				mResultMsg = "checkSupportMedia Media not available yet[" +mediaCode+"]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			} else if(MEDIA_TYPE_CODE_KEYSTORE.equals(mediaCode)) {
				ATLog.d(TAG,"this type is not availble yet[" + mediaCode +"]");
				mResultCode = "9008";
				mResultMsg = "checkSupportMedia Media not available yet[" +mediaCode+"]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			} else if(MEDIA_TYPE_CODE_KEYCHAIN.equals(mediaCode)) {
				ATLog.d(TAG,"this type is not availble yet[" + mediaCode +"]");
				mResultCode = "9008";
				mResultMsg = "checkSupportMedia Media not available yet[" +mediaCode+"]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			} else if("312104".equals(mediaCode)) {
				ATLog.d(TAG,"this type is not availble yet[" + mediaCode +"]");
				mResultCode = "9008";
				mResultMsg = "checkSupportMedia Media not available yet[" +mediaCode+"]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			} else if("512104".equals(mediaCode)) {
				ATLog.d(TAG, "this type is not availble yet[" + mediaCode + "]");
				mResultCode = "9008";
				mResultMsg = "checkSupportMedia Media not available yet[" +mediaCode+"]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			} else {
				ATLog.d(TAG,"this type is not availble yet[" + mediaCode +"]");
				mResultCode = "9008";
				mResultMsg = "checkSupportMedia Media not available yet[Unknown]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			}
		} else {
			mResultCode = "9010";
			mResultMsg = "checkSupportMedia Not exist available Media";
			mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
		}

		ATLog.d(TAG,"checkSupportMedia }");
	}
	
	/**
	 * Second stage after the auth checks. Media-list commands ask the server for the site's media;
	 * serial-based commands open the connector named by character 5 of the serial.
	 */
	public final void startMainTask() {
		ATLog.d(TAG,"startMainTask { mApiCode[" +mApiCode+"]");

		if (mApiCode == 1000) {
			// For 1000, a cached serial for the site skips the media list and its character 5
			// becomes mMediaCode. A cached serial beginning 612044 gives "4", which
			// checkMandatoryAppInstall accepts at once.
			String siteCode = mRequestBundle.getString("extra_site_code");
			ATLog.d(TAG, "sopService.executeCommand");
			Pair<String,String> serialIssueDate = getSerialCache(siteCode);
			if(serialIssueDate != null) {
				mMediaCode = serialIssueDate.first.substring(5,6);
				checkMandatoryAppInstall(mMediaCode);
				return;
			}
			if(siteCode != null) {
				mTransactionManager.requestMediaTypeList(siteCode, mRequestMediaTypeHandler);
			} else {
				ATLog.d(TAG,"startMainTask::mediaCode is null");
			}

		} else if (mApiCode == 1001) {
			String siteCode = mRequestBundle.getString("extra_site_code");
			if(siteCode != null) {
				mTransactionManager.requestMediaTypeList(siteCode, mRequestMediaTypeHandler);
			} else {
				ATLog.d(TAG,"startMainTask::mediaCode is null");
			}
		} else if (mApiCode == 2000) {
			// Command 2000 requests the list even when extra_site_code is null.
			String siteCode = mRequestBundle.getString("extra_site_code");
			mTransactionManager.requestMediaTypeList(siteCode, mRequestMediaTypeHandler);
		} else if (mApiCode == 3000 ||
				mApiCode == 3001 ||
				mApiCode == 4001 ||
				mApiCode == 4002 ||
				mApiCode == 4003) {

			String serialNumber = mRequestBundle.getString("extra_serial_number");
			// A serial of 6 characters or fewer only logs.
			if(serialNumber != null && serialNumber.length() > 6) {
				String mediaCode = serialNumber.substring(5, 6);
				initSecureConnector(mediaCode);
			} else {
				ATLog.d(TAG, "startMainTask::serialNumber is null");
			}
		} else {
			// Unknown API codes end with 9013.
			ATLog.d(TAG,"startMainTask::Not Available API Code");
			mResultCode = "9013";
			mResultMsg = "startMainTask Invalid API code[" +mApiCode+ "]";			
			mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			ATLog.d(TAG,"startMainTask }");
			return;
		}

		ATLog.d(TAG,"startMainTask }");
	}

	/**
	 * Posts connector creation and Initialize to the main looper; OnLoadStorage or OnError then
	 * continues the command.
	 */
	public final void initSecureConnector(final String mediaCode) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if(MEDIA_TYPE_CODE_TZ_SKT.equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::MEDIA_TYPE_CODE_TZ_SKT");
					mConnector = ConnectManager.CreateConnector(SOPService.this, new TZConstants());
					mConnector.Initialize(mStorageCallback);
				} else if(MEDIA_TYPE_CODE_TZ_KT.equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::MEDIA_TYPE_CODE_TZ_KT");
					mConnector = ConnectManager.CreateConnector(SOPService.this, new TZConstants());
					mConnector.Initialize(mStorageCallback);
				} else if(MEDIA_TYPE_CODE_TZ_LGT.equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::MEDIA_TYPE_CODE_TZ_LGT");
					mConnector = ConnectManager.CreateConnector(SOPService.this, new TZConstants());
					mConnector.Initialize(mStorageCallback);
				} else if(MEDIA_TYPE_CODE_USIM_SKT.equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::MEDIA_TYPE_CODE_USIM_SKT");
					mConnector = ConnectManager.CreateConnector(SOPService.this, new SKTConstants());
					int errorCode = mConnector.Initialize(mStorageCallback);
					// For the three USIM codes, one specific negative return from Initialize is
					// sent to the client directly as 9006, bypassing notifyCommandResult and the
					// error log.
					if(errorCode == -65535) {
						try {
							mCommandCallback.onCommandResult(mApiCode, new A2AData("9006", "ERROR_NEED_MANDATOR_APP_INSTALL", (Bundle)null));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else if(MEDIA_TYPE_CODE_USIM_KT.equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::MEDIA_TYPE_CODE_USIM_KT");
					mConnector = ConnectManager.CreateConnector(SOPService.this, new KTConstants());
					int errorCode = mConnector.Initialize(mStorageCallback);
					if(errorCode == -65533) {
						try {
							mCommandCallback.onCommandResult(mApiCode, new A2AData("9006", "ERROR_NEED_MANDATOR_APP_INSTALL", (Bundle)null));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else if(MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::MEDIA_TYPE_CODE_USIM_LGT");
					mConnector = ConnectManager.CreateConnector(SOPService.this, new LGUConstants());
					int errorCode = mConnector.Initialize(mStorageCallback);
					if(errorCode == -65534) {
						try {
							mCommandCallback.onCommandResult(mApiCode, new A2AData("9006", "ERROR_NEED_MANDATOR_APP_INSTALL", (Bundle)null));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else if (MEDIA_TYPE_CODE_TAP_A.equals(mediaCode)) {
					ATLog.d(TAG, "initSecureConnector::MEDIA_TYPE_CODE_TAP");
					mConnector = ConnectManager.CreateConnector(SOPService.this, new TAPConstants());
					mConnector.Initialize(mStorageCallback);
				} else if(MEDIA_TYPE_CODE_MVNO.equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::this type is not availble yet");
					mResultCode = "9008";
					mResultMsg = "initSecureConnector Media not available yet[" +mediaCode+"]";
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
				} else if(MEDIA_TYPE_CODE_KEYSTORE.equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::this type is not availble yet");
					mResultCode = "9008";
					mResultMsg = "initSecureConnector Media not available yet[" +mediaCode+"]";
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
				} else if(MEDIA_TYPE_CODE_KEYCHAIN.equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::this type is not availble yet");
					mResultCode = "9008";
					mResultMsg = "initSecureConnector Media not available yet[" +mediaCode+"]";
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
				} else if("312104".equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::this type is not availble yet");
					mResultCode = "9008";
					mResultMsg = "initSecureConnector Media not available yet[" +mediaCode+"]";
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
				} else if("512104".equals(mediaCode)) {
					ATLog.d(TAG,"initSecureConnector::this type is not availble yet");
					mResultCode = "9008";
					mResultMsg = "initSecureConnector Media not available yet[" +mediaCode+"]";
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
				} else {
					ATLog.d(TAG,"initSecureConnector::Unknown media type");
					mResultCode = "9008";
					mResultMsg = "initSecureConnector Media not available yet[" +mediaCode+"]";
					mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
				}
			}
		};

		postRunnable(r);
	}

	/**
	 * Runs GenerateOTPDSCommand with the 4-byte time step and the client's extra_para payload.
	 * Both outcomes finalize the connector first; success returns extra_otp and extra_signature.
	 */
	public final void generateOtpDs(String serialNumber, byte[] seconds, byte[] payload) {
		GenerateOTPDSCommand cmd = new GenerateOTPDSCommand(mConnector, serialNumber, seconds, payload, this);
		cmd.run(new ICommandCallback() {
			public void OnResult(byte[] data) {
				mConnector.Finalize();
				OTPDSResultData resultData = new OTPDSResultData(data);
				
				if (mResultBundle == null) mResultBundle = new Bundle();
				mResultBundle.putString("extra_otp", resultData.getOtp());
				mResultBundle.putByteArray("extra_signature", resultData.getSignedData());
				notifyCommandResult("0000", "성공", mResultBundle);
			}
			public void OnError(int errorCode, String errorMsg, String log) {
				mConnector.Finalize();
				mResultCode = "9014";
				mResultMsg = "apiGenerateOtpDs " + errorMsg + "[" + errorCode + "]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace() + "\n" + log, mRequestErrorLogHandler);
			}
		});
	}

	/**
	 * Removes the OTP for the client's serial (command 3001).
	 */
	public final void apiDissueOtp(String serialNumber) {
		DissueOTPCommand cmd = new DissueOTPCommand(mConnector, serialNumber, this);
		cmd.run(new ICommandCallback() {
			public void OnResult(byte[] result) {
				ATLog.d_f(TAG, "DissueOtp::OnResult(%s)", ByteUtils.BytesToHexString(result));
				// The media type is read before Finalize. For media 1 the saved object and the
				// serial cache are wiped as well.
				int media = mConnector.GetMediaType();

				// 후처리
				mConnector.Finalize();

				if (media == 1) {
					TZConnector.CleanSavedSO(SOPService.this, new TZConstants());
					clearSerialCache();
					ATLog.d_f(TAG, "apiDissueOtp::Remove CleanSavedSO, clearSerialCache");
				}

				notifyCommandResult("0000", "성공", (Bundle)null);
			}
			public void OnError(int errorCode, String errorMsg, String log) {
				ATLog.d_f(TAG, "DissueOtp::OnError(%x, %s, %s)", errorCode, errorMsg, log);
				mConnector.Finalize();
				mResultCode = "9014";
				mResultMsg = "apiDissueOtp " + errorMsg + "[" + errorCode + "]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace() + "\n" + log, mRequestErrorLogHandler);
			}
		});
	}

	/**
	 * Reads the serial for command 2000 using an inquiry code made of "612", the site code and the
	 * media code; site "04" with media "4" gives 612044. Success caches and returns the serial and
	 * its validity. An error goes to handleInitializeError, which may try the next media entry.
	 */
	public final void getInfo(final String mediaCode) {
		ATLog.d(TAG,"GetInfo { mediaCode : " + mediaCode);

		String organizationCode = mRequestBundle.getString("extra_site_code");
		final String inquiryOrganizationCode = "612" + organizationCode + mediaCode;

		ATLog.d_f(TAG,"GetInfo - inquryCode : %s -> %s", organizationCode, inquiryOrganizationCode);

		GetInfoCommand cmd = new GetInfoCommand(mConnector, inquiryOrganizationCode, this);
		cmd.run(new ICommandCallback() {
			public void OnError(int errorCode, String errorMsg, String log) {
				ATLog.d_f(TAG, "GetInfo::OnError(%x, %s)", errorCode, errorMsg);
				handleInitializeError(errorCode, errorMsg);
			}
			public void OnResult(byte[]  result) {
				mConnector.Finalize();
				ATLog.d_f(TAG,"GetInfo::OnResult(%s)", ByteUtils.BytesToHexString(result));

				OTPDSData data = new OTPDSData(result);

				if (mResultBundle == null) mResultBundle = new Bundle();
				saveSerialCache(inquiryOrganizationCode, data.getSerialNumber(), data.getValid());
				finishWithSerialAndIssueDate("0000", "성공", data.getSerialNumber(), data.getValid());
			}
		});
	}

	/**
	 * Issue step one: the first 6 characters of the serial are the organization code to look up.
	 * InfoCallback then removes an OTP that is found before issuing, or issues directly.
	 */
	public final void getInfoByOrgCode(final String serialNumber, final String issueDate, final byte[] modulus) {
		final String orgCode = serialNumber.substring(0,6);

		ATLog.d_f(TAG, "getInfo::orgCode(%s)", orgCode);

		GetInfoCommand cmd = new GetInfoCommand(mConnector, orgCode, this);
		cmd.run(new InfoCallback(orgCode, serialNumber, issueDate, modulus));
	}

	/**
	 * Issue step two. On success the serial is cached under its first 6 characters, the key,
	 * modulus and media type go into mResultBundle, and the issuance is registered with the server
	 * before the client hears success.
	 */
	public final void issueOtp(final String serialNumber, final String issueDate, byte[] modulus) {
		ATLog.d_f(TAG,"issueOtp::(%s, %s)", serialNumber, issueDate);

		IssueOTPCommand cmd = new IssueOTPCommand(mConnector, serialNumber, issueDate, modulus, this);
		cmd.run(new ICommandCallback() {
			public void OnResult(byte[] result) {
				mConnector.Finalize();

				ATLog.d_f(TAG,"IssueOtp::OnResult(%s)", ByteUtils.BytesToHexString(result));
				IssueResultData data = new IssueResultData(result);

				String mediaType = serialNumber.substring(5,6);

				saveSerialCache(serialNumber.substring(0, 6), serialNumber, issueDate);
				if (mResultBundle == null) mResultBundle = new Bundle();

				mResultBundle.putByteArray("extra_otp_key", data.getEOtpKey());
				mResultBundle.putByteArray("extra_modulus", data.getModulus());
				mResultBundle.putString("extra_media_type", mediaType);
				mTransactionManager.requestRegistIssuedOtpInfo(serialNumber, issueDate, mRequestRegistIssuedOtpInfoHandler);
			}

			public void OnError(int errorCode, String errorMsg, String log) {
				ATLog.d_f(TAG, "IssueOtp::OnError(%x, %s)", errorCode, errorMsg);
				mConnector.Finalize();
				String mediaType = serialNumber.substring(5,6);
				// A failure on a USIM code records this phone's PhoneInformation.MDN(), so later
				// media walks skip USIM entries, and reports 9016; other codes report 9014.
				if(mediaType.equals(MEDIA_TYPE_CODE_USIM_SKT) || mediaType.equals(MEDIA_TYPE_CODE_USIM_KT) || mediaType.equals(MEDIA_TYPE_CODE_USIM_LGT)) {
					mResultCode = "9016";
					PhoneInformation phoneInformation = new PhoneInformation(SOPService.this);
					SharedPreUtil.setString(SOPService.this, PREF_KEY_NOT_SUPPORTED_USIM_ID, phoneInformation.MDN());
				} else {
					mResultCode = "9014";
				}
				mResultMsg = "issueOtp " + errorMsg + "[" + errorCode + "]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace() + "\n" + log, mRequestErrorLogHandler);
			}
		});
	}

	/**
	 * Entry for command 3000 after storage loads. Serial, issue date and modulus must all be
	 * present; otherwise it only logs.
	 */
	public final void apiIssueOtp(Bundle requestData) {
		String serialNumber = requestData.getString("extra_serial_number");
		String issueDate = requestData.getString("extra_issue_date");
		byte[] modulus = requestData.getByteArray("extra_one_time_modulus");

		ATLog.d_f(TAG,"apiIssueOtp::(%s, %s)", serialNumber, issueDate);

		if(serialNumber != null && issueDate != null && modulus != null) {
			getInfoByOrgCode(serialNumber, issueDate, modulus);
		} else {
			ATLog.d(TAG,"apiIssueOtp::Parameter Error");
		}
	}

	/**
	 * Removal inside the issue flow. The serial cache is emptied first, and DissueCallback issues
	 * the new OTP after a successful removal.
	 */
	public final void dissueOtp(final String serialNumber, final String issueDate, byte[] modulus) {
		ATLog.d_f(TAG, "dissueOtp::(%s, %s)", serialNumber, issueDate);

		clearSerialCache();

		DissueOTPCommand cmd = new DissueOTPCommand(mConnector, serialNumber, this);
		cmd.run(new DissueCallback(serialNumber, issueDate, modulus));
	}
	
	/**
	 * Command 1000's decision. TZ_SKT and TAP_A need nothing. A mMandatoryAppType of "00", or a
	 * code without a package pair, reports success. Otherwise missing required apps open
	 * DialogActivity with REQUEST_CODE_MANDATORY_APP_INSTALL and the package list in
	 * extra_packages.
	 */
	public final void checkMandatoryAppInstall(String mediaCode) {
		ATLog.d(TAG, "checkMandatoryAppInstall {");
		
		if (MEDIA_TYPE_CODE_TZ_SKT.equals(mediaCode) || MEDIA_TYPE_CODE_TAP_A.equals(mediaCode)) {
			Bundle data = new Bundle();
			data.putString("extra_media_type", mediaCode);
			notifyCommandResult("0000", "성공", data);
			return;
		}
		
		ATLog.d_f(TAG, "mMandatoryAppType[%s]", mMandatoryAppType);

		if("00".equals(mMandatoryAppType)) {
			// Nothing Mandatory App Install
			Bundle data = new Bundle();
			data.putString("extra_media_type", mediaCode);
			notifyCommandResult("0000", "설치할 필수앱이 없습니다.", data);
			return;
		} else {
			String result[] = getPackageNamesForMedia(mediaCode);
			if (null == result) {
				Bundle data = new Bundle();
				data.putString("extra_media_type", mediaCode);
				data.putByte("extra_mandatory", (byte) 49);
				notifyCommandResult("0000", "설치할 필수앱이 없습니다.", data);
				return;
			}

			ATLog.d(TAG, "packageNames[0]::" + result[0]);
			ATLog.d(TAG, "packageNames[1]::" + result[1]);

			/* 사용자 카드 Type에 따라, 여부 Check */
			boolean appInstalled[] = PackageUtils.IsInstalledPackage(getApplicationContext(), result);
			ATLog.d_f(TAG, "checkMandatoryAppInstall(%s, %s)", appInstalled[0], appInstalled[1]);
			// For MEDIA_TYPE_CODE_USIM_LGT or TZ_LGT below KitKat, and for the KT codes, only the
			// agent counts; other codes count both apps. Example: "11" with the auth app missing
			// opens the dialog, while "10" with it missing succeeds.
			if ((MEDIA_TYPE_CODE_USIM_LGT.equals(mediaCode) || MEDIA_TYPE_CODE_TZ_LGT.equals(mediaCode)) &&
					Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				if (!appInstalled[0] && !mMandatoryAppType.substring(0, 1).equals("0")) {
					Bundle data = new Bundle();
					data.putString("extra_media_type", mediaCode);
					data.putString(EXTRA_MANDATORY_APP_TYPE, mMandatoryAppType);
					data.putByte("extra_mandatory", (byte) 49);
					data.putStringArray("extra_packages", result);
					startDialogActivityForResult(REQUEST_CODE_MANDATORY_APP_INSTALL, data);
				} else {
					Bundle data = new Bundle();
					data.putString("extra_media_type", mediaCode);
					notifyCommandResult("0000", "성공", data);
				}
			} else {
				if(MEDIA_TYPE_CODE_USIM_KT.equals(mediaCode) || MEDIA_TYPE_CODE_TZ_KT.equals(mediaCode)) {
					if (!appInstalled[0] && !mMandatoryAppType.substring(0, 1).equals("0")) {
						Bundle data = new Bundle();
						data.putString("extra_media_type", mediaCode);
						data.putString(EXTRA_MANDATORY_APP_TYPE, mMandatoryAppType);
						data.putByte("extra_mandatory", (byte) 49);
						data.putStringArray("extra_packages", result);
						startDialogActivityForResult(REQUEST_CODE_MANDATORY_APP_INSTALL, data);
					} else {
						Bundle data = new Bundle();
						data.putString("extra_media_type", mediaCode);
						notifyCommandResult("0000", "성공", data);
					}
				} else {
					if (appInstalled[0] && appInstalled[1]) {
						// 인스톨 되어있으면 통과..
						Bundle data = new Bundle();
						data.putString("extra_media_type", mediaCode);
						notifyCommandResult("0000", "성공", data);
					} else if ((!appInstalled[0] && !mMandatoryAppType.substring(0, 1).equals("0")) || (!appInstalled[1] && !mMandatoryAppType.substring(1, 2).equals("0"))){
						// 인스톨 안되어있으면 필수 설치로 돌린다.
						Bundle data = new Bundle();
						data.putString("extra_media_type", mediaCode);
						data.putString(EXTRA_MANDATORY_APP_TYPE, mMandatoryAppType);
						data.putByte("extra_mandatory", (byte) 49);
						data.putStringArray("extra_packages", result);
						startDialogActivityForResult(REQUEST_CODE_MANDATORY_APP_INSTALL, data);
					} else {
						Bundle data = new Bundle();
						data.putString("extra_media_type", mediaCode);
						notifyCommandResult("0000", "성공", data);
					}
				}
			}
		}
		ATLog.d(TAG, "checkMandatoryAppInstall }");
	}
	
	/**
	 * Starts DialogActivity in a new task, which a service needs, with a MessageReceiver bound to
	 * this service, the request code and the optional bundle; the answer comes back in
	 * onReceiveResult.
	 */
	public final void startDialogActivityForResult(int requestCode, Bundle bundle) {
		ATLog.d(TAG,"startDialogActivityForResult");

		Bundle sendData = new Bundle();
		sendData.putParcelable(EXTRA_RECEIVER, new MessageReceiver(this));
		sendData.putInt(EXTRA_REQUEST_CODE, requestCode);
		sendData.putBundle(EXTRA_BUNDLE, bundle);

		Intent intent = new Intent(this, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_SEND_PARAMS, sendData);
		startActivity(intent);
	}

	/**
	 * Dialog without caller data.
	 */
	public final void startDialogActivity(int requestCode) {
		startDialogActivityForResult(requestCode, null);
	}
	
	/**
	 * Passes only the MessageReceiver; onReceiveResult resumes the command when the result carries
	 * REQUEST_CODE_CHECK_PERIMISSION.
	 */
	public final void startPermissionCheckActivity() {
		ATLog.d(TAG,"startPermissionCheckActivityForResult");

		Bundle sendData = new Bundle();
		sendData.putParcelable(EXTRA_RECEIVER, new MessageReceiver(this));

		Intent intent = new Intent(this, PermissionCheckActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_SEND_PARAMS, sendData);
		startActivity(intent);
	}

	/**
	 * The URL is getAuthPageUrl plus "?mediaType=" and the code; code 3 appends "?mediaType=3".
	 */
	public final void startAuthActivityForResult(int requestCode, String mediaCode) {
		ATLog.d(TAG, "startAuthActivityForResult");

		Intent intent = new Intent(this, TAuthActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
		intent.putExtra(EXTRA_RECEIVER, new MessageReceiver(this));
		intent.putExtra(EXTRA_AUTH_PAGE_URL, getAuthPageUrl() + "?mediaType=" + mediaCode);

		startActivity(intent);
	}

	/**
	 * Launches the installed auth package with a "bundle" extra that holds the request code, the
	 * URL for media 3, the site code and a MessageReceiver. Returns false when the package has no
	 * launch intent, so checkLgtUser can fall back to TAuthActivity.
	 */
	public final boolean startLgAuthApp() {
		ATLog.d(TAG,"startLGAuthAppForResult");

		Bundle sendData = new Bundle();

		String serialNumber = mRequestBundle.getString("extra_serial_number");
		String siteCode = serialNumber.substring(3,5);

		Intent intent = getPackageManager().getLaunchIntentForPackage(PACKAGE_LGT_AUTH_APP);
		if (intent != null) {
			sendData.putInt(EXTRA_REQUEST_CODE, REQUEST_CODE_LGT_AUTH_EXECUTE);
			sendData.putString(EXTRA_AUTH_PAGE_URL, getAuthPageUrl() + "?mediaType=3");
			sendData.putString(EXTRA_SITE_CODE, siteCode);
			sendData.putParcelable(EXTRA_RECEIVER, new MessageReceiver(this));

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("bundle", sendData);
			startActivity(intent);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Empties the whole cache, not just one organization's entry.
	 */
	public final void clearSerialCache() {
		SharedPreUtil.setString(this, PREF_KEY_MEDIA_DATA,"" );
	}

	/**
	 * Appends ",serial|issueDate" unless an entry already starts with the organization prefix. An
	 * existing entry is kept even when the new serial differs; on an empty cache the result is
	 * ",<15-character serial>|<8-character date>".
	 */
	public final void saveSerialCache(String organization, String serialNumber, String issueDate) {
		String cacheString = SharedPreUtil.getString(this, PREF_KEY_MEDIA_DATA);
		if(cacheString == null) cacheString = "";

		int index = cacheString.indexOf("," + organization);
		if(index < 0) {
			cacheString += String.format(",%s|%s", serialNumber, issueDate);
			SharedPreUtil.setString(this, PREF_KEY_MEDIA_DATA, cacheString);
		}

		ATLog.d_f(TAG, "saveSerialCache %s:%s(%s)", serialNumber, issueDate, cacheString);
	}

	/**
	 * Finds the first entry whose serial begins with "612" plus the given site code and slices
	 * fixed widths. index+1 to index+16 is the 15-character serial and index+17 to index+25 the
	 * 8-character date, skipping the '|' at index+16. No match, or an entry too short, which
	 * throws and is caught, gives null.
	 */
	public final Pair<String,String> getSerialCache(String organization) {
		Pair<String,String> pair = null;

		try {
			String cacheString = SharedPreUtil.getString(this, PREF_KEY_MEDIA_DATA);

			if(cacheString != null && cacheString.indexOf(String.format(",612%s",organization)) >= 0) {
				int index = cacheString.indexOf(String.format(",612%s",organization));
				String serialNumber = cacheString.substring(index+1, index+16);
				String issueDate = cacheString.substring(index+17, index+25);
				pair = new Pair<String, String>(serialNumber, issueDate);

				ATLog.d_f(TAG, "getSerialCache (%s) => %s : %s", cacheString, serialNumber, issueDate);
			}
		} catch (Exception e) {
			ATLog.e(e);
		}
		return pair;
	}

	/**
	 * The URL is ServerUrl.of applied to AUTH_PAGE_URL_OP.
	 */
	public final String getAuthPageUrl() {
		String url = ServerUrl.of(AUTH_PAGE_URL_OP);
		
		return url;
	}

	/**
	 * Needs mHandler, which executeCommand creates and onUnbind clears.
	 */
	public final void postRunnable(Runnable r) {
		mHandler.post(r);
	}

	/**
	 * Success path for command 2000, whether the answer comes from the cache or the medium: serial
	 * and issue date go into mResultBundle.
	 */
	public final void finishWithSerialAndIssueDate(String resultCode, String resultMsg, String serialNumber, String issueDate) {
		if (mResultBundle == null) mResultBundle = new Bundle();
		mResultBundle.putString("extra_serial_number", serialNumber);
		mResultBundle.putString("extra_issue_date", issueDate);
		notifyCommandResult(resultCode, resultMsg, mResultBundle);
	}

	/**
	 * Single exit to the client. A message containing -268435439 on media 1 clears the serial
	 * cache for 4001 and 4002, or the saved object for 3000. On RemoteException the callback is
	 * dropped before 9001 is logged, so the second call from the error-log handler finds no
	 * callback.
	 */
	public final void notifyCommandResult(String resultCode, String resultMessage, Bundle resultData) {
		ATLog.d(TAG, "onCallBackCommandResult {");
		ATLog.d(TAG, "onCallBackCommandResult - resultCode[" + resultCode + "] resultMsg[" + resultMessage + "]");
		ATLog.d(TAG, "onCallBackCommandResult - data[" + resultData + "]");

		if ((resultMessage != null) && (resultMessage.contains("-268435439"))) {
			if ((mApiCode == 4001) ||
					(mApiCode == 4002)) {
				if ((mConnector != null) && (mConnector.GetMediaType() == 1)) {
					ATLog.d(TAG, "TZ Media Is not available & clearSerialCache, media = " + mConnector.GetMediaType());
					clearSerialCache();
				}
			}
		}
		if ((resultMessage != null) && (resultMessage.contains("-268435439")) && (mApiCode == 3000)) {
			if ((mConnector != null) && (mConnector.GetMediaType() == 1)) {
				ATLog.d(TAG, "TZ Media Is not available & CleanSavedSO, media = " + mConnector.GetMediaType());
				TZConnector.CleanSavedSO(SOPService.this, new TZConstants());
			}
		}

		if(mCommandCallback != null) {
			try {
				mCommandCallback.onCommandResult(mApiCode, new A2AData(resultCode, resultMessage, resultData));
			} catch (RemoteException e) {
				mCommandCallback = null;
				mResultCode = "9001";
				mResultMsg = "onCallBackCommandResult " + mApiCode + " " + Log.getStackTraceString(e);
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg, mRequestErrorLogHandler);
				e.printStackTrace();
			}
		}
		
		ATLog.d_f(TAG, "onCallBackCommandResult }");
	}

	/**
	 * With entries left (index + 1 below the count) and mNoMediaFallback false, it moves to the
	 * next entry; with 3 entries, index 1 goes on to index 2, and index 2 stops. On the last entry
	 * an isFallbackError code reports 9010 directly, and any other code logs 9014.
	 */
	public final void handleInitializeError(int errorCode, String errorMsg) {
		mConnector.Finalize();

		if(mNoMediaFallback || mCurrentMediaIndex + 1 >= mTotalMediaCount) {
			if (isFallbackError(errorCode)) {
				mResultCode = "9010";
				mResultMsg = errorMsg + "[" + errorCode + "]";
				notifyCommandResult(mResultCode, mResultMsg, (Bundle)null);
			} else {
				mResultCode = "9014";
				mResultMsg = "onErrorInitialize " + errorMsg + "[" + errorCode + "]";
				mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace(), mRequestErrorLogHandler);
			}
		} else {
			ATLog.d_f(TAG, "OnError : Not Support %d", mCurrentMediaIndex);
			mCurrentMediaIndex++;
			checkSupportMedia();
		}
	}

	/*
		Media Type Code
		1 : SKT USIM
		2 : KT USIM
		3 : LGT USIM
		4 : SKT TZ
		5 : KT TZ
		6 : LGT TZ
		7 : KeyChain
		612045 : MVNO
		612046 : KeyStore
	*/

	// looks up an already issued OTP for the organization before issuing
	private class InfoCallback implements ICommandCallback {

		/**
		 * Carries the issue arguments into the lookup result. Any lookup error leads straight to
		 * issueOtp, and a result goes through dissueOtp first.
		 */
		private String mOrgCode;
		private byte[] mModulus;
		private String mSerialNumber;
		private String mIssueDate;

		public InfoCallback(String orgCode, String serialNumber, String issueDate, byte[] modulus) {
			mOrgCode = orgCode;
			mSerialNumber = serialNumber;
			mIssueDate = issueDate;
			mModulus = modulus;
		}

		@Override
		public void OnError(int errorCode, String errorMsg, String log) {
			ATLog.d_f(TAG, "GetInfo(%s)::OnError(%x, %s)", mOrgCode, errorCode, errorMsg);
			issueOtp(mSerialNumber, mIssueDate, mModulus);
		}

		@Override
		public void OnResult(byte[] data) {
			ATLog.d_f(TAG,"GetInfo(%s)::OnResult(%s)", mOrgCode, ByteUtils.BytesToHexString(data));
			dissueOtp(mSerialNumber, mIssueDate, mModulus);
		}
	}

	// removes the existing OTP and then issues a new one
	private class DissueCallback implements ICommandCallback {
		/**
		 * Continues dissueOtp. Success issues the new OTP with the saved arguments; failure
		 * finalizes the connector and logs 9014.
		 */
		private byte[] mModulus;
		private String mSerialNumber;
		private String mIssueDate;

		public DissueCallback(String serialNumber, String issueDate, byte[] modulus) {
			mSerialNumber = serialNumber;
			mIssueDate = issueDate;
			mModulus = modulus;
		}

		@Override
		public void OnError(int errorCode, String errorMsg, String log) {
			ATLog.d_f(TAG, "dissueOtp::OnError(%x, %s)", errorCode, errorMsg);
			mConnector.Finalize();
			mResultCode = "9014";
			mResultMsg = "dissueOtp " + errorMsg + "[" + errorCode + "]";
			mTransactionManager.requestErrorLog(mResultCode, mResultMsg + "\n" + ATLog.GetStackTrace() + "\n" + log, mRequestErrorLogHandler);
		}

		@Override
		public void OnResult(byte[] data) {
			ATLog.d_f(TAG , "DissueOtp::OnResult(%s)", ByteUtils.BytesToHexString(data));
			issueOtp(mSerialNumber, mIssueDate, mModulus);
		}
	}

	// media-unavailable error codes (TZ, SKT, KT)
	public final boolean isFallbackError(int err) {
		// These three codes make handleInitializeError report 9010 on the last media entry instead
		// of 9014.
		if( err == -268435439 ||
				err == -1048573 ||
				err == -268303869
		) {
			return true;
		}

		return false;
	}
}
