/*
 * Gathers telephony and build details for the device and puts part of them into an XML request.
 * The constructor fills the fields once from TelephonyManager and Build. Send opens a Request
 * document with namespace and version attributes and calls Serialize for the model number and
 * firmware version. OperatorType maps the operator code to a carrier from its country and network
 * digits.
 */
package com.skt.trustzone.sppa.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.veltavio.android.util.SPPALog;
import com.veltavio.util.xml.AbstractSerializer;
import com.skt.trustzone.sppa.TrustZoneConstants;

import java.io.IOException;
import java.io.StringWriter;

public class PhoneInformation extends AbstractSerializer
{
	public static final String PLATFORM_NAME_SKT			= "SKT";
	public static final String PLATFORM_NAME_KT				= "KT";
	public static final String PLATFORM_NAME_LGU			= "LGU";
	
	public static final int PLATFORM_TYPE_NO				= 0;
	public static final int PLATFORM_TYPE_SKT				= 1;
	public static final int PLATFORM_TYPE_KT				= 2;
	public static final int PLATFORM_TYPE_LGU				= 3;
	
	public static final String PLATFORM_TYPE_KOR_CODE		= "450";
	public static final String PLATFORM_TYPE_SKT_CODE		= "05";
	public static final String PLATFORM_TYPE_KT_CODE		= "08";
	public static final String PLATFORM_TYPE_KT_CDMA_CODE	= "02";
	public static final String PLATFORM_TYPE_KT_UCDMA_CODE	= "04";
	public static final String PLATFORM_TYPE_LGT_CODE		= "06";
	
	public String mdn;				// MDN
	public String fwVersion;		// Device Firmware Version
	public String modelNo;			// Device Model Number
	public String mno;				// Mobile Network Operator
	public String operator;		// Mobile Network Operator Name
	public String operatorCode;	// Mobile Network Operator Code
	public String fwDisplay;
	
	public PhoneInformation(Context context)
	{
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Any exception from the telephony calls is only logged. Fields not yet assigned then stay
		// null, while the Build values below are still set.
		try
		{
			mno = telManager.getNetworkOperatorName();
			mdn = telManager.getLine1Number();
			
			if (mdn != null)
			{
				// A +82 prefix becomes a leading 0, so "+821012345678" becomes "01012345678".
				// replace acts on every occurrence, not just the start.
				if (mdn.contains("+82"))
					mdn = mdn.replace("+82", "0");
			}
			
			// operator comes from the same call as mno, so both hold the operator name.
			// operatorCode holds the numeric MCC+MNC string that OperatorType parses.
			operator		= telManager.getNetworkOperatorName();
			operatorCode	= telManager.getNetworkOperator();
		}
		catch (Exception e)
		{
			SPPALog.e("PhoneInformation", e.getMessage());
		}
		
		modelNo		= Build.MODEL;
		fwVersion	= Build.VERSION.RELEASE;
		fwDisplay	= Build.DISPLAY;
		
		// When CONNECT_LEVEL is 0, a null or empty mno or mdn is replaced by a placeholder, so
		// later code sees non-empty values.
		if (TrustZoneConstants.CONNECT_LEVEL == 0)
		{
			if (mno == null || mno.length() < 1) mno = "MNO-Dummy";
			if (mdn == null || mdn.length() < 1) mdn = "MDN-Dummy";
		}
	}
	
	public String FWDisplay()
	{
		return fwDisplay;
	}
	
	public String FWVersion()
	{
		return fwVersion;
	}
	
	public String MDN()
	{
		return mdn;
	}
	
	public String MNO()
	{
		return mno;
	}
	
	public String ModelNo()
	{
		return modelNo;
	}
	
	public String Operator()
	{
		return operator;
	}
	
	public String OperatorCode()
	{
		return operatorCode;
	}
	
	public OperatorType OperatorType()
	{
		return OperatorType.GetType(OperatorCode());
	}
	
	/**
	 * Returns null if any serializer step throws. Otherwise the text is turned into bytes with
	 * String.getBytes(), which uses the platform default charset.
	 */
	public byte[] Send()
	{
		StringWriter strWriter = new StringWriter();
		try
		{
			SetOutput(strWriter);
			StartDocument("UTF-8", true);
			StartTag("", "Request");
			Attribute("", "xmlns", "http://www.mcore.gi-de.com/2012/02/schema/PA/Provisioning");
			Attribute("", "version", "1");
			
			StartTag("", "PhoneInformation");
			Serialize();
			EndTag("", "PhoneInformation");
			EndTag("", "Request");
			
			EndDocument();
		}
		catch (Exception ex)
		{
			SPPALog.e("PhoneInformation", "Error: send serialized DeviceInformation, failed, " + ex);
		
			return null;
		}
		
		if (TrustZoneConstants.Debug()) SPPALog.d("PhoneInformation", "SM DeviceInfo request (SPPA -> SM):" + strWriter.toString());
		
		return strWriter.toString().getBytes();
	}
	
	/**
	 * Each element is written only for a non-null, non-empty value, so a device with neither value
	 * produces an empty PhoneInformation element.
	 */
	public void Serialize() throws IOException
	{
		if (ModelNo() != null && !ModelNo().isEmpty())
		{
			StartTag("", "ModelNo");
			Text(ModelNo());
			EndTag("", "ModelNo");
		}
		
		if (FWVersion() != null && !FWVersion().isEmpty())
		{
			StartTag("", "FWVersion");
			Text(FWVersion());
			EndTag("", "FWVersion");
		}
	}
	
	/**
	 * Each constant pairs a code with a platform name and one of the PLATFORM_TYPE values. The
	 * three KT constants share type 2 under different codes, and NONE, KOR and UNSUPPORT use type
	 * 0.
	 */
	public enum OperatorType
	{
		NONE		("00", "NONE", PLATFORM_TYPE_NO),
		SKT			(PLATFORM_TYPE_SKT_CODE, PLATFORM_NAME_SKT, PLATFORM_TYPE_SKT),
		KTF_WCDMA	(PLATFORM_TYPE_KT_CODE, PLATFORM_NAME_KT, PLATFORM_TYPE_KT),
		KTF_CDMA	(PLATFORM_TYPE_KT_CDMA_CODE, PLATFORM_NAME_KT, PLATFORM_TYPE_KT),
		KTF_UCDMA	(PLATFORM_TYPE_KT_UCDMA_CODE, PLATFORM_NAME_KT, PLATFORM_TYPE_KT),
		LGU			(PLATFORM_TYPE_LGT_CODE, PLATFORM_NAME_LGU, PLATFORM_TYPE_LGU),
		KOR			(PLATFORM_TYPE_KOR_CODE, "KOR", PLATFORM_TYPE_NO),
		UNSUPPORT	("000", "UNSUPPORT", PLATFORM_TYPE_NO);

		public String code = "";
		public String name = "";
		public int type = PLATFORM_TYPE_NO;
		
		private OperatorType(String code, String name, int platform)
		{
			this.code = code;
			this.name = name;
			this.type = platform;
		}
		
		public String GetCode()
		{
			return this.code;
		}
		
		public String GetName()
		{
			return this.name;
		}
		
		public int GetType()
		{
			return this.type;
		}
		
		/**
		 * A null code or one shorter than five characters gives NONE. A code starting with 450 is
		 * matched on its fourth and fifth characters, and anything else gives UNSUPPORT. For
		 * example, "45005" gives SKT, "45006" gives LGU, and both "45099" and "310260" give
		 * UNSUPPORT.
		 */
		public static OperatorType GetType(String operatorCode)
		{
			if (operatorCode == null || operatorCode.length() < 5) 
				return OperatorType.NONE;
			
			if (operatorCode.startsWith(OperatorType.KOR.GetCode()))
			{
				// substring(3, 5) takes exactly two characters, so any digits after the fifth are
				// ignored: "450051" also gives SKT.
				String operCode = operatorCode.substring(3, 5);
				
				if (operCode.equals(OperatorType.SKT.GetCode()))
					return OperatorType.SKT;
				
				else if (operCode.equals(OperatorType.KTF_WCDMA.GetCode()))
					return OperatorType.KTF_WCDMA;
				
				else if (operCode.equals(OperatorType.KTF_CDMA.GetCode()))
					return OperatorType.KTF_CDMA;
				
				else if (operCode.equals(OperatorType.KTF_UCDMA.GetCode()))
					return OperatorType.KTF_UCDMA;
				
				else if (operCode.equals(OperatorType.LGU.GetCode()))
					return OperatorType.LGU;
			}
			
			return OperatorType.UNSUPPORT;
		}
	}
}
