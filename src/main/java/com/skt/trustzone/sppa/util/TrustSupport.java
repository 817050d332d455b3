/*
 * Decides whether the device can run TrustZone trustlets and starts root provisioning when needed.
 * Support checks the MobiCore device nodes, then asks TAClient for the TBase version, and caches
 * the resulting code in supportStatus for all later calls. The code is 0 when both nodes exist and
 * a version is read, 257 or 258 when a node is missing, and 5 when the version is empty.
 * PrepareRootProvisioning uses the same version probe before connecting a provisioning agent.
 */
package com.skt.trustzone.sppa.util;

import android.content.Context;

import com.veltavio.android.util.SPPALog;
import com.veltavio.util.file.PermissionUtils;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.constant.MCConstants;
import com.skt.trustzone.sppa.exception.TAException;
import com.skt.trustzone.sppa.impl.ServiceProviderProvisioningAgent;
import com.skt.trustzone.sppa.impl.TAClient;

import java.io.File;

public class TrustSupport 
{
	public static final String SO_EXTENSION = ".perso";
	public static final String TA_EXTENSION = ".tlbin";
	
	/**
	 * Holds the cached result of Support and stays null until first computed.
	 * PrepareRootProvisioning also sets it to 5 when its version probe gives an empty string.
	 */
	public static Integer supportStatus = null;
	
	/**
	 * Joins the permission report of each path with ", ". The device nodes and registry folder are
	 * checked with flag true, the key and container files with false, and chmod_check is passed to
	 * every check.
	 */
	public static final String CheckMCFiles(long spId, String trustletUUID, boolean chmod_check)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(PermissionUtils.CheckFilePermissions("/dev/mobicore", true, chmod_check));
		buffer.append(", ");
		buffer.append(PermissionUtils.CheckFilePermissions("/dev/mobicore-user", true, chmod_check));
		buffer.append(", ");
		buffer.append(PermissionUtils.CheckFilePermissions(MCConstants.GetRootKey(), false, chmod_check));
		buffer.append(", ");
		buffer.append(PermissionUtils.CheckFilePermissions(MCConstants.GetRootKeyBackup(), false, chmod_check));
		buffer.append(", ");
		buffer.append(PermissionUtils.CheckFolderPermissions(MCConstants.MC_REGISTRY_PATH, true, chmod_check));
		buffer.append(", ");
		buffer.append(PermissionUtils.CheckFilePermissions(MCConstants.GetRootContPath(), false, chmod_check));
		
		// The SP container is added only for a positive spId. The trustlet container also needs a
		// non-empty UUID.
		if (spId > 0)
		{
			buffer.append(", ");
			buffer.append(PermissionUtils.CheckFilePermissions(MCConstants.GetSPContPath(spId), false, chmod_check));
			
			if (trustletUUID != null && !trustletUUID.isEmpty())
			{
				buffer.append(", ");
				buffer.append(PermissionUtils.CheckFilePermissions(MCConstants.GetTltContPath(spId, trustletUUID), false, chmod_check));
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Synchronized so that two callers cannot provision at once. Returns 0 at once when a root
	 * container exists and 5 when no version is read. Otherwise it returns 0 after calling
	 * DoRootProvisioning, whatever that call's outcome.
	 */
	public static final synchronized int PrepareRootProvisioning(Context context)
	{
		if (TAUtils.ExistRootContainer())
			return 0;
		
		int support = fetchTrustZoneVersion(context).isEmpty() ? 5 : 0;
		
		if (support == 0)
		{
			ServiceProviderProvisioningAgent providAgent = new ServiceProviderProvisioningAgent(context, 0);
			// The container is checked again after the agent is created, so provisioning runs only
			// if the container still does not exist.
			if (!TAUtils.ExistRootContainer())
			{
				providAgent.Connect();
				
				providAgent.DoRootProvisioning(0);
			}
		}
		else
			supportStatus = support;

		return support;
	}
	
	public static final int Support(Context context)
	{
		// After the first call, the cached code is returned and the device is not checked again.
		if (supportStatus != null) return supportStatus.intValue();
		
		if (TrustZoneConstants.Debug())
			SPPALog.d("TrustSupport", "Check TrustZone File and Permissions");
		
		// A non-zero device check is cached and returned without probing the version.
		supportStatus = checkTrustZoneDevices();
		
		if (supportStatus == 0)
		{
			String version = fetchTrustZoneVersion(context);
			
			supportStatus = ( (version.isEmpty()) ? 5 : 0);
			
			if (supportStatus == 0)
				SPPALog.i("TrustSupport", "TBase Version : " + version);
			else
				if (supportStatus == 15)
					SPPALog.e("TrustSupport", String.format("TBase mcOpenDeviceError, ROOTPA not Found or Access Denied : (0x%08x) MC_DRV_ERR_DAEMON_UNREACHABLE.", supportStatus));
				else
					SPPALog.e("TrustSupport", "TBase mcOpenDeviceError : " + supportStatus);
		}
		
		return supportStatus;
	}
	
	/**
	 * Only the two device nodes are required. A missing /dev/mobicore returns 257 and a missing
	 * /dev/mobicore-user returns 258. A missing registry or root key is only logged before
	 * returning 0.
	 */
	public static final int checkTrustZoneDevices()
	{
		if (!new File("/dev/mobicore").exists())
			return 257;
		
		SPPALog.i("TrustSupport", "TA_HAVE_DEV_MOBICORE");
		
		if (!new File("/dev/mobicore-user").exists())
			return 258;
		
		SPPALog.i("TrustSupport", "TA_HAVE_DEV_MOBICORE_USER");
		
		if (!new File(MCConstants.MC_REGISTRY_PATH).exists())
			SPPALog.e("TrustSupport", "TA_ERR_NOT_HAVE_MCREGISTRY");
		else
			SPPALog.i("TrustSupport", "TA_HAVE_MCREGISTRY");
		
		if (!hasRootContainerOrKey())
			SPPALog.e("TrustSupport", "MCResults.TA_ERR_NOT_ROOT_KEY");
		
		return 0;
	}
	
	public static final boolean hasRootContainerOrKey()
	{
		if (TrustZoneConstants.Debug())
			SPPALog.i("TrustSupport", "RootCont : " + MCConstants.GetRootContPath() + ", " + (new File(MCConstants.GetRootContPath())).exists());
		
		if (TrustZoneConstants.Debug())
			SPPALog.i("TrustSupport", "RootKey : " + MCConstants.GetRootKey() + ", " + (new File(MCConstants.GetRootKey())).exists());
		
		// True if either the root container or the root key file exists.
		return ((new File(MCConstants.GetRootContPath())).exists() || (new File(MCConstants.GetRootKey()).exists()));
	}
	
	/**
	 * Opens a TAClient, reads the version and disconnects. A TAException is logged and gives an
	 * empty string, which both callers turn into code 5.
	 */
	public static final String fetchTrustZoneVersion(Context context)
	{
		TAClient taClient;
		try
		{
			taClient = new TAClient(context);
			
			taClient.Connect();
			
			String version = taClient.GetVersion();

			taClient.Disconnect();
			
			return version;
		}
		catch (TAException e)
		{
			SPPALog.e(e);
		}
		
		return "";
	}
}
