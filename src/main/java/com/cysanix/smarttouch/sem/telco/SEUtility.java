package com.cysanix.smarttouch.sem.telco;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kr.co.cymetor.utils.LOG;

/**
 * 컴포넌트 설치 및 기타 system 유틸리티 기능 제공하는 class.</br>
 */
public class SEUtility {

	public static final byte 			INSTALL_FROM_ASSET			= 48;

	public static final byte			INSTALL_FROM_TSTORE 		= 49;

	public static final byte 			INSTALL_FROM_GOOGLE 		= 50;
	
	/**
	 * apk mime type
	 */
	public static final String			MIME_TYPE_APK				= "application/vnd.android.package-archive";

	/**
	 * apk file name
	 */
	public static final String			APK_FILE_NAME				= "SEIOAgent.apk";
	
	/**
	 * seio agent package name
	 */
	public static final String 			SEIO_PACKAGE_NAME 			= "com.cysanix.seio";

	/**
	 * tstore product id
	 */
	public static final String 			TSTORE_PRODUCT_ID 			= "0000397902";

	/**
	 * tstore product view url format
	 */
	public static final String 			PRODUCT_VIEW_URL_FORMAT 	= "PRODUCT_VIEW/%s/0";

	/**
	 * tstore package name
	 */
	public static final String 			TSTORE_PACKAGE_NAME 		= "com.skt.skaf.A000Z00040";
	
	/**
	 * tstore app id
	 */
	public static final String 			TSTORE_APP_ID 				= "A000Z00040";

	/**
	 * android market url prefix
	 */
	public static final String			MARKET_URL_PREFIX			= "market://details?id=";
	

	/**
	 * 단말에 t store가 설치 되어있는지 여부 반환한다.<br>
	 * 
	 * @param oContext context 객체
	 * @return T store 설치 여부
	 */
	public static boolean isTStoreInstalled(final Context oContext) {		
		List<ApplicationInfo> packages = oContext.getPackageManager().getInstalledApplications(0);
        final int nSize = packages.size();
        for (int i = 0; i < nSize; i++) {
            ApplicationInfo packageInfo = (ApplicationInfo) packages.get(i);
           // Matches by substring, so any package whose name contains the T store package name
           // counts as installed.
           if ( -1 != packageInfo.packageName.indexOf(TSTORE_PACKAGE_NAME)) {
        	   return true;
           }
        }
        
        return false;
	}

	/**
	 * 특정 패키지에 대한 android마켓으로 이동한다.<br>
	 * 
	 * @param oContext context 객체
	 * @param strPkgName 특정 패키지 이름
	 * @return 항상 false
	 */
	public static boolean openMarketDetails(final Context oContext, final String strPkgName) {
		// intent 생성
		String strMarketUrl = MARKET_URL_PREFIX + strPkgName;
		// The prefix makes this string always non-empty, so the check always passes, even for a
		// null package name.
		if (strMarketUrl != null && strMarketUrl.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strMarketUrl));
			// Required when starting an activity from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			oContext.startActivity(intent);
		}

		// Always false, even after the market was opened, so the market fallback in
		// installSEIOAgentByStore also yields false.
		return false;
	}

	/**
	 * 설치된 패키지의 Version Name을 반환한다.<br>
	 * 
	 * @param strPkgName 패키지명
	 * @return 설치된 패키지에 Version Name
	 */
	public static String getPackageVersionName(final Context oContext, final String strPkgName) {
		String strRetVal = "";
		try {
			// Throws when the package is not installed, giving ""; callers treat null or blank as
			// "not installed".
			PackageInfo info = oContext.getPackageManager().getPackageInfo(strPkgName, 0);
			strRetVal = info.versionName;
		} catch (Exception e) {
			return "";
		}

		LOG.debug("-- return() strRetVal : " + strRetVal);
		return strRetVal;
	}
	
	/**
	 * APK 파일의 설치 화면을 실행한다.<br>
	 * 
	 * @param oContext context
	 * @param oFile APK File
	 * @return execute install 의 성공 여부
	 */
	public static boolean executeInstall(Context oContext, File oFile) {
		boolean bRetVal = false;

		try {
			// validation
			if (null == oContext || null == oFile) {
				return bRetVal;
			}

			Intent oIntent = new Intent(android.content.Intent.ACTION_VIEW);

			// INTENT에 플래그 설정
			oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			oIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The installer reads the file through this file URI, which points at the file written
			// by writeStreamToFile.
			oIntent.setDataAndType(Uri.fromFile(oFile), MIME_TYPE_APK);

			// 액티비티 생성
			oContext.startActivity(oIntent);

			bRetVal = true;
		} catch (ActivityNotFoundException e) {
			LOG.error(e);
		}

		return bRetVal;
	}

	/**
	 * 현재 패키지 명을 반환한다.<br>
	 * 
	 * @param oContext context 객체
	 * @return 패키지 명
	 */
	public static String getPackageName(final Context oContext) {
		// Stays null when the context is null or the lookup fails.
		String strRetVal = null;

		try {
			// parameter check
			if (null == oContext) {
				throw new IllegalArgumentException("***** context is null");
			}

			// query
			strRetVal = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).packageName;
		} catch (Exception e) {
			LOG.error(e);
		}

		return strRetVal;
	}

	@Deprecated
	/**
	 * 버전정보를 반환한다.
	 * @see LibraryFeatures#getSemVersion()
	 * @return  버전정보
	 */
	public static String getSEMVersion() {
		return LibraryFeatures.getSemVersion();
	}

	/**
	 * OTA Server에 대하여 STAGING_YN 스테이징 모드 여부를 반환한다.
	 * 
	 * @param oContext context 객체
	 * @return 스테이징 모드 여부 Y/N
	 */
	public static String getStagingYnOTA(final Context oContext) {
		OTAManager oOTAManager = OTAManager.getInstance(oContext);
		return oOTAManager.getStagingYn();
	}

	/**
	 * SEMS Server에 대하여 STAGING_YN 스테이징 모드 여부를 반환한다.
	 * 
	 * @param oContext context 객체
	 * @return 스테이징 모드 여부 Y/N
	 */
	public static String getStagingYnSEMS(final Context oContext) {
		USPManager oUSPManager = USPManager.getInstance(oContext);
		return oUSPManager.getStagingYn();
	}

	/**
	 * app assets 에서 APK를 설치한다.<br>
	 * 
	 * @param oContext context 객체
	 * @param strApkFileName 설치할 APK파일명
	 * @return 성공/실패 여부
	 * @throws IOException 파일접근 오류등
	 */
	public static boolean installAssetsAPK(final Context oContext, final String strApkFileName) throws IOException {
		boolean bRetVal = false;

		// get asset input stream
		InputStream is = oContext.getAssets().open(strApkFileName);
		if (null == is) {
			return bRetVal;
		}

		// write stream to file
		File oFile;
		try {
			oFile = writeStreamToFile(oContext, is, strApkFileName);
		} finally {
			is.close();
		}
		if (null == oFile) {
			return bRetVal;
		}

		// execute install
		bRetVal = executeInstall(oContext, oFile);

		return bRetVal;
	}

	/**
	 * android assets에서 SEIO Agent를 설치한다.<br>
	 * 설치되어 있지 않거나 요구 버전보다 낮은 경우에만 설치한다.<br>
	 * 
	 * @param oContext context 객체
	 * @param nRequiredMajor 요구되는 MAJOR VERION INFO
	 * @param nRequiredMinor 요구되는 MINOR VERION INFO
	 * @return 성공/실패 여부
	 */
	public static boolean installSEIOAgent(final Context oContext, final int nRequiredMajor, final int nRequiredMinor) {
		boolean bRetVal = false;

		try {
			// Installs only when the agent is missing or older than the required version.
			if (isVersionBelow(oContext, SEIO_PACKAGE_NAME, nRequiredMajor, nRequiredMinor)) {
				bRetVal = installAssetsAPK(oContext, APK_FILE_NAME);
			}
		} catch (Exception e) {
			LOG.error(e);
		}

		return bRetVal;
	}

	/**
	 * SEIO Agent를 t store에서 설치한다.
	 * 
	 * @param oContext context 객체
	 * @param nRequiredMajor 요구되는 MAJOR VERION INFO
	 * @param nRequiredMinor 요구되는 MINOR VERION INFO
	 * @return 설치 진행 - t store실행 or android 마켓실행 성공 / 실패
	 */
	public static boolean installSEIOAgentByStore(final Context oContext, final int nRequiredMajor, final int nRequiredMinor) {
		boolean bRetVal = false;

		try {
			if (isVersionBelow(oContext, SEIO_PACKAGE_NAME, nRequiredMajor, nRequiredMinor)) {
				try {
					// A missing T store is signalled by ActivityNotFoundException, which falls
					// back to the Android market. An exception from that fallback is caught by the
					// outer handler.
					bRetVal = launchTStorePayment(oContext, TSTORE_PRODUCT_ID);
				} catch (ActivityNotFoundException e1) {
					LOG.error(e1);
					bRetVal = openMarketDetails(oContext, SEIO_PACKAGE_NAME);
				} catch (Exception e2) {
					LOG.error(e2);
				}
			}
		} catch (Exception e3) {
			LOG.error(e3);
		}

		return bRetVal;
	}

	/**
	 * SEIOAgent가 설치되어 있는지 반환한다.<br>
	 * 
	 * @param oContext context 객체
	 * @return 설치 여부 true/false 
	 */
	public static boolean isInstalledSeioAgent(final Context oContext) {
		String strInstallVersionName = SEUtility.getPackageVersionName(oContext, SEIO_PACKAGE_NAME);
		// A blank or null version name means the lookup failed, which is taken as not installed.
		if (null == strInstallVersionName || strInstallVersionName.trim().length() <= 0) {
			LOG.info("-- return strInstallVersionName is [%s]..!!", strInstallVersionName);
			return false;
		}
		
		return true; 
	}
	
	/**
	 * SEIOAgent 업그레이드 여부를 반환한다.<br>
	 * 
	 * @param oContext context 객체
	 * @param nRequiredMajor 요구되는 MAJOR VERION INFO
	 * @param nRequiredMinor 요구되는 MINOR VERION INFO
	 * @return 업그레이드 여부 isVersionBelow()
	 */
	public static boolean isNeedUpgradeSEIOAgent(final Context oContext, final int nRequiredMajor, final int nRequiredMinor) {
		boolean bRetVal = false;

		try {
			bRetVal = isVersionBelow(oContext, SEIO_PACKAGE_NAME, nRequiredMajor, nRequiredMinor);
		} catch (Exception e) {
			LOG.error(e);
		}
		
		return bRetVal;
	}

	@Deprecated
	/**
	 * 현재 Library가 Real server 연결용일때 <code>true</code> 연계서버용일 때 <code>false</code><br>
	 * @see LibraryFeatures#isREAL_SERVER()
	 * @return Real server 인 경우 <code>true</code> 아니면 <code>false</code> 
	 */
	public static boolean isRealServer() {
		return LibraryFeatures.isREAL_SERVER();
	}

	@Deprecated
	/**
	 * 현재 Library가 release인 경우 <code>true</code> debug 인 경우 <code>false</code><br>
	 * @see LibraryFeatures#isRELEASE()
	 * @return Release인 경우 <code>true</code> 아니면 <code>false</code> 
	 */
	public static boolean isReleaseMode() {
		return LibraryFeatures.isRELEASE();
	}

	/**
	 * OTA Server 및 SEMS Server에 대한 staging 설정을 한다.
	 * 
	 * @param oContext context 객체
	 * @param isStaging 스테이징모드 여부 (true/false)
	 * @return 서버 타입 설정 성공/실패 여부
	 */
	public static boolean setServerType(final Context oContext, final boolean isStaging) {
		// Starts true; any exception below turns it false.
		boolean bRetVal = true;
		
		LOG.info(">> setServerType()");
		LOG.info("++ isStaging : [%s]", isStaging);

		try {
			// validation
			if (null == oContext) {
				throw new IllegalArgumentException("***** invalid context");
			}

			// set USPManagerServerType
			USPManager	oUSPManager	= USPManager.getInstance(oContext);
			oUSPManager.setStagingYn((isStaging) ? "Y" : "N");
			
			// set OTAManagerServerType
			OTAManager oOTAManager = OTAManager.getInstance(oContext);
			// USP is set before OTA. If the OTA step fails, the USP setting has already changed
			// and false is returned.
			oOTAManager.setStagingYn((isStaging) ? "Y" : "N");
		} catch (Exception e) {
			LOG.error(e);
			bRetVal = false;
		}
		
		return bRetVal;
	}
	
	/**
	 * 각 컴포넌트마다 STORE_ID와 연결된 Product View URL생성<br>
	 * @param strStoreId toStore Store Id
	 * @param strPath toStore Path 및 Contents
	 * @return 링크 호출할 수 있는 완성된 URL
	 */
	public static String buildProductViewUrl(final String strStoreId, final String strPath) {
		// For example, store id "123" with path "PAYMENT" gives "PRODUCT_VIEW/123/0/PAYMENT", and
		// a null path gives "PRODUCT_VIEW/123/0".
		String strUrl = String.format(PRODUCT_VIEW_URL_FORMAT, strStoreId);
		
		if (null != strPath) {
			strUrl += ("/" + strPath);
		}

		LOG.debug("-- return() strUrl : " + strUrl);		
		return strUrl;
	}
	
	/**
	 * URI 링크를 이용하여 실행하고자 하는 또 다른 Application으로 전환<br> 
	 * @param oContext
	 * @param strStoreId
	 * @return T Store Payment activity 성공 수행 여부
	 */
	public static boolean launchTStorePayment(final Context oContext, final String strStoreId) {
		// T STore Product view link 확보 
		final String strUri = buildProductViewUrl(strStoreId, "PAYMENT"); 
		
		// T Store가 단말에 설치되어 있는지 확인
		if (false == isTStoreInstalled(oContext)) {
			// Thrown rather than returning false so that installSEIOAgentByStore can fall back to
			// the market.
			throw new ActivityNotFoundException("T store is not intalled");
		}

		// Precondition check
		PackageManager pm = oContext.getPackageManager();
		// Returns null when the package has no launcher activity. The component and action are
		// replaced below anyway.
		Intent it = pm.getLaunchIntentForPackage(TSTORE_PACKAGE_NAME);
		if (it == null) {
			throw new ActivityNotFoundException("T store is not intalled");
		}

		// T Store activity 실행
		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setClassName(TSTORE_PACKAGE_NAME, "com.skt.skaf.A000Z00040.A000Z00040");
		it.setAction("COLLAB_ACTION");
		// The URI is passed as bytes in the platform default charset.
		it.putExtra("com.skt.skaf.COL.URI", strUri.getBytes());
		it.putExtra("com.skt.skaf.COL.REQUESTER", TSTORE_APP_ID);

		// activity 시작
		oContext.startActivity(it);

		return true;
	}

	/**
	 * 스트림을 파일로 기록한다.<br>
	 * 
	 * @param is asset stream
	 * @param strOutFileName 파일명
	 * @return 생성된 파일 객체
	 * @throws IOException 파일접근 오류
	 */
	public static File writeStreamToFile(Context oContext, InputStream is, String strOutFileName) throws IOException {
		// check params
		if (oContext == null || is == null || strOutFileName == null || strOutFileName.trim().length() == 0) {
			return null;
		}

		// read stream and write file
		FileOutputStream fos = oContext.openFileOutput(strOutFileName, Context.MODE_WORLD_READABLE);
		try {
			byte[] bytBuffer = new byte[1024];
			int nReadCnt = 0;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((nReadCnt = is.read(bytBuffer)) != -1) {
				fos.write(bytBuffer, 0, nReadCnt);
			}
		} finally {
			fos.close();
		}

		// get saved file object
		return oContext.getFileStreamPath(strOutFileName);
	}

	/**
	 * 설치된 버전이 요구 버전보다 낮은지 반환한다.<br>
	 * 
	 * @param oContext context 객체
	 * @param strPackageName 패키지 명
	 * @param nRequiredMajor 요구되는 MAJOR VERION INFO
	 * @param nRequiredMinor 요구되는 MINOR VERION INFO
	 * @return 버전 낮을경우 true 아닌 경우 false 
	 */
	public static boolean isVersionBelow(final Context oContext, final String strPackageName, final int nRequiredMajor, final int nRequiredMinor) {
		if (oContext == null || strPackageName == null || strPackageName.trim().length() <= 0) {
			throw new IllegalArgumentException();
		}

		String strInstallVersionName = SEUtility.getPackageVersionName(oContext, strPackageName);
		if (null == strInstallVersionName || strInstallVersionName.trim().length() <= 0) {
			LOG.info("-- return strInstallVersionName is [%s]..!!", strInstallVersionName);
			return true;
		}

		// version split
		String[] strArrayVersion = strInstallVersionName.split("\\.");

		// Only major and minor are compared; "1.2.3" gives major 1 and minor 2, and the rest is
		// ignored.
		int nSize = strArrayVersion.length > 2 ? 2 : strArrayVersion.length;
		// Reached only when the version name consists of dots alone, since split drops trailing
		// empty strings.
		if (0 == nSize) {
			LOG.info("-- return nSize is 0..!!");
			return true;
		}
		
		// major version check
		int nMajorVersion = parseIntOr(strArrayVersion[0], 0);
		if (nMajorVersion < nRequiredMajor) {
			LOG.info("-- return MAJOR_VERSION..!!");
			return true;
		}
		if (nMajorVersion > nRequiredMajor) {
			return false;
		}
		
		// minor version check (missing minor treated as 0)
		int nMinorVersion = (nSize > 1) ? parseIntOr(strArrayVersion[1], 0) : 0;
		if (nMinorVersion < nRequiredMinor) {
			LOG.info("-- return MINOR_VERSION..!!");
			return true;
		}

		return false;
	}

	/**
	 * parse str to int <br>
	 * 
	 * @param strNumeric numeric value
	 * @param defaultValue default value
	 * @return parse int, if exception occurred, then return default value
	 */
	public static int parseIntOr(final String strNumeric, final int defaultValue) {
		int nRetVal;

		try {
			// A null, empty, non-digit or out-of-int-range string, such as "99999999999", throws
			// and yields the default.
			nRetVal = Integer.parseInt(strNumeric);
		} catch (Exception e) {
			nRetVal = defaultValue;
		}
		
		return nRetVal;
	}

}
