/*
 * Static helpers that name, locate, load and save trustlet binaries and saved secure objects in
 * app storage, and check whether MobiCore container files exist. A TA file is the trustlet name
 * plus .tlbin. A saved SO puts the app's uid between the name and .perso, so each application gets
 * its own copy. File access goes through AndroidFile, and I/O failures become false or empty
 * results instead of exceptions.
 */
package com.skt.trustzone.sppa.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.veltavio.android.util.AndroidFile;
import com.veltavio.android.util.SPPALog;
import com.skt.trustzone.sppa.constant.MCConstants;

import java.io.File;
import java.io.IOException;

public class TAUtils
{
	public static final String SO_EXTENSION = ".perso";
	public static final String TA_EXTENSION = ".tlbin";
	
	public static final boolean ExistRootContainer()
	{
		return (new File(MCConstants.GetRootContPath())).exists();
	}
	
	public static final boolean ExistSavedSO(Context context, String trustletName)
	{
		return AndroidFile.ExistsFileByPath(context, GetSavedSOName(trustletName, GetApplicationId(context)));
	}
	
	public static final boolean ExistSPContainer(long spId)
	{
		return (new File(MCConstants.GetSPContPath(spId))).exists();
	}
	
	public static final boolean ExistTA(Context context, String trustletName)
	{
		return AndroidFile.ExistsFileByPath(context, GetTAName(trustletName));
	}
	
	public static final boolean ExistTLTContainer(int spId, String trustletUUID)
	{
		return (new File(MCConstants.GetTltContPath(spId, trustletUUID))).exists();
	}
	
	/**
	 * Returns this package's uid from its ApplicationInfo. If the package lookup fails, it logs
	 * and returns 0, and SO file names then use 0.
	 */
	public static final int GetApplicationId(Context context)
	{
		try
		{
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).uid;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			SPPALog.e(e);
		}
		
		return 0;
	}
	
	public static final File GetSavedSOFile(Context context, String trustletName)
	{
		return AndroidFile.GetFileStreambyPath(context, GetSavedSOName(trustletName, GetApplicationId(context)));
	}
	
	/**
	 * For example, trustlet "tl" with id 10123 gives "tl.10123.perso".
	 */
	public static final String GetSavedSOName(String trustletName, int applicationId)
	{
		return (new StringBuffer(trustletName)).append(".").append(applicationId).append(SO_EXTENSION).toString();
	}
	
	public static final File GetTAFile(Context context, String trustletName)
	{
		return AndroidFile.GetFileStreambyPath(context, GetTAName(trustletName));
	}
	
	public static final String GetTAName(String trustletName)
	{
			return (new StringBuffer(trustletName)).append(TA_EXTENSION).toString();
	}
	
	/**
	 * A read failure is swallowed without logging and gives an empty array, the same result as an
	 * empty file.
	 */
	public static final byte[] LoadSavedSO(Context context, String trustletName)
	{
		try
		{
			return  AndroidFile.LoadBinary(context, GetSavedSOName(trustletName, GetApplicationId(context)));
		}
		catch (IOException e)
		{}

		return new byte[0];
	}
	
	public static final byte[] LoadTA(Context context, String trustletName)
	{
		try
		{
			return  AndroidFile.LoadBinary(context, GetTAName(trustletName));
		}
		catch (IOException e)
		{
			SPPALog.e(e);
		}
		
		return new byte[0];
	}
	
	/**
	 * append is passed straight to AndroidFile.SaveBinary. The result is false if SaveBinary
	 * throws IOException, and otherwise whatever SaveBinary returns.
	 */
	public static final boolean SaveSO(Context context, String trustletName, byte[] soBinary, boolean append)
	{
		boolean resut = false;
		try
		{
			resut = AndroidFile.SaveBinary(context, GetSavedSOName(trustletName, GetApplicationId(context)), soBinary, append);
		}
		catch (IOException e)
		{
			SPPALog.e(e);
		}
		
		return resut;
	}
	
	public static final boolean SaveTA(Context context, String trustletName, byte[] trustapp, boolean append)
	{
		boolean result = false;
		
		try
		{
			result = AndroidFile.SaveBinary(context, GetTAName(trustletName), trustapp, append);
		}
		catch (IOException e)
		{
			SPPALog.e(e);
		}
		
		return result;
	}
}
