/*
 * Wraps a bound Android service exposed through RootPAServiceIfc, so callers can read the device
 * ID and version, check container registration and state, take and release a lock, run
 * provisioning and send CMP command lists. Connect calls BindService, which binds with an explicit
 * intent carrying the SE URL. The nested RootServiceConnection sets rootService, keeping it only
 * once a device ID can be read, and IsConnected derives a three-level state from rootService and
 * serviceConnection. The query methods turn a failed remote call, or a result that is not OK, into
 * null or false. If a listener is set, it is told of bind and unbind and receives a
 * CheckDeviceInfo fetched over HTTPS in the background.
 */
package com.skt.trustzone.sppa.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.veltavio.android.util.AndroidUtils;
import com.veltavio.android.util.SPPALog;
import com.veltavio.http.client.IClient;
import com.veltavio.http.client.impl.ClientHttps;
import com.gd.mobicore.pa.ifc.BooleanResult;
import com.gd.mobicore.pa.ifc.CmpCommand;
import com.gd.mobicore.pa.ifc.CmpMsg;
import com.gd.mobicore.pa.ifc.CmpResponse;
import com.gd.mobicore.pa.ifc.CommandResult;
import com.gd.mobicore.pa.ifc.RootPAServiceIfc;
import com.gd.mobicore.pa.ifc.SPContainerState;
import com.gd.mobicore.pa.ifc.SPContainerStateParcel;
import com.gd.mobicore.pa.ifc.SPContainerStructure;
import com.gd.mobicore.pa.ifc.SPID;
import com.gd.mobicore.pa.ifc.SUID;
import com.gd.mobicore.pa.ifc.Version;
import com.skt.trustzone.sppa.RootProvisioningDeviceService;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.callback.IResponseObjectCallback;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;
import com.skt.trustzone.sppa.exception.TAException;
import com.skt.trustzone.sppa.listener.RootProvisioningDeviceListener;
import com.skt.trustzone.sppa.type.CheckDeviceInfo;
import com.skt.trustzone.sppa.util.PhoneInformation;
import com.skt.trustzone.sppa.util.UUIDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class RootProvisioningDevice implements RootProvisioningDeviceService {
	/**
	 * Set by onServiceConnected and kept only if a device ID can be read; cleared by Disconnect
	 * and onServiceDisconnected. While it is non-null, IsConnected returns 1 and remote calls are
	 * made through it.
	 */
	public RootPAServiceIfc rootService = null;
	/**
	 * Created lazily by BindService and reused on later binds. When it is non-null and rootService
	 * is null, IsConnected reports 0: a bind was requested, but no usable interface has arrived
	 * yet.
	 */
	public ServiceConnection serviceConnection = null;
	public Context context = null;
	/**
	 * Sent to the service as bytes in the bind intent and handed to the factory-reset and
	 * availability helpers. BindService(false) refuses to bind when it is null or shorter than 5
	 * characters.
	 */
	public String m_szSeUrl = null;
	/**
	 * An empty value skips the check-device request after binding, even when a listener is set.
	 */
	public String m_szSmCheckDeviceUrl = "";
	
	/**
	 * Holds the first device ID read successfully. Disconnect never clears it, so GetDeviceID
	 * keeps returning it after disconnection.
	 */
	public SUID deviceId = null;
	/**
	 * Stays null until the background request started by onServiceConnected assigns it.
	 */
	public CheckDeviceInfo checkDeviceInfo = null;
	/**
	 * Only when this equals Log.DEBUG is it put into the bind intent as the "LOG" extra; any other
	 * value sends nothing.
	 */
	public int debugLevel = Log.DEBUG;
	
    /**
     * Takes effect only for later BindService calls, because the level is read only while the bind
     * intent is built.
     */
    public final void SetDebug(int debug) {
        debugLevel = debug;
    }
	
	// Check Defice Result를 받기 위함.
	public RootProvisioningDeviceListener m_RootPADeviceListener = null;
	
	
	/**
	 * @brief
	 * 생성자
	 * @param Context c          application context
	 * @return None
	 */
	public RootProvisioningDevice(Context c) {
		// Only stores the URLs from TrustZoneConstants; no binding happens until Connect is
		// called.
		this(
			c,
			TrustZoneConstants.SE_URL(),
			TrustZoneConstants.CHECKDEVICE_URL()
		);
	}
 	
	public RootProvisioningDevice(Context c, String seUrl, String checkDeviceUrl) {
		context              = c;
		m_szSeUrl            = seUrl;
	    m_szSmCheckDeviceUrl = checkDeviceUrl;
	}
	
	
	/**
	 * @brief
	 * Factory Reset Detection을 위한 메소드.
	 * 
	 * @param None
	 * @return None
	 */
	public final void FactoryReset() throws RemoteException, IOException, URISyntaxException {
	  // Needs a device ID from GetDeviceID, so the service must be connected or an ID must already
	  // be cached. The current rootService is passed as it stands.
	  FactoryResetDetector factorResetDetector =
		  new FactoryResetDetector(
			  m_szSeUrl,
			  UUIDUtils.SUIDToHexString(GetDeviceID().suid()),
			  rootService
		  );
	  
	  // Exceptions thrown by the detector propagate unchanged to the caller.
	  factorResetDetector.detectFactoryReset();
	}
	
	
	/**
	 * @brief
	 * Connect to Root PA service
	 * 			So IsConneced should be changed to 0. (Service created)
	 * Every public functions of this class have to wait for this method.
	 * Callers should implement listeners according to RootProvisioningDeviceListener class.
	 * 
	 * @param None
	 * @return boolean
	 */
	@Override
	public boolean Connect() {
		// Binds only when both fields are null. A partially connected state, with
		// serviceConnection set and rootService null, also returns true without binding again.
		if (rootService == null && 
			serviceConnection == null) {
			// True only means the bind request was accepted; rootService arrives later through the
			// RootServiceConnection callback.
			boolean RD = BindService(false);
	    	if(!RD){
				SPPALog.e("RootProvisioningDevice", "Bind Service Failed");
	    		// Undoes a bind that failed. If the SE URL check failed before any connection was
	    		// created, Disconnect returns false and changes nothing.
	    		Disconnect();
	    	}
	        
			return RD;
		} else {
			if (TrustZoneConstants.Debug()) {
				SPPALog.i("RootProvisioningDevice", "Connect(), Root PA is already connected.");
			}
			return true;
		}
	}
	
	/**
	 * @brief
	 * Disconnect to Rood PA service
	 * 			So IsConnected should be changed to -1(Service Destroyed)
	 * 
	 * @param None
	 * @return boolean
	 */
	@Override
	public final boolean Disconnect() {
		// Returns false when nothing is bound. Otherwise it unbinds, ignoring any exception from
		// unbindService, clears both fields and notifies OnUnbind.
		if (serviceConnection == null) {
			if (TrustZoneConstants.Debug()) {
				SPPALog.i("RootProvisioningDevice", "Disconnect(), Root PA is already disconnected.");
			}
			return false;
		} else {
				try {
					context.unbindService(serviceConnection);	
				} catch (Exception e) {}
				
			// Clearing both fields brings IsConnected to -1, so every guarded method refuses until
			// Connect runs again; the deviceId cache is kept.
			rootService       = null;
			serviceConnection = null;
			
			if(m_RootPADeviceListener != null)
				m_RootPADeviceListener.OnUnbind();
			
			if (TrustZoneConstants.Debug()) {
				SPPALog.i("RootProvisioningDevice", "Disconnect ROOT-PA");
			}

			return true;
		}
	}
	
	
	/**
	 * @brief
	 * Connected 되어있는 서비스의 상태를 알려줌.
	 * RootProvisioningDevice 클래스가 생성될 때 rootService변수는 null로 할당.
	 * 
	 * @param None.
	 * @return int (1: connected, 0 : partially connected, -1 : disconnected)
	 */
	@Override
	public final int IsConnected() {
		// For example, right after bindService returns true, serviceConnection is set but
		// rootService is still null, so this gives 0 until onServiceConnected runs.
		if(rootService != null)
			return 1;
		else if(serviceConnection != null)
			return 0;
		else
			return -1;

	}
	
	/**
	 * @brief if current application uses ROOT PA then get device ID from ROOT PA. 
	 * @param None
	 * @return SUID (GUID from root PA)
	 */
	@Override
	public final SUID GetDeviceID() {
		// The cached ID is returned before the connection check, so it stays available after a
		// disconnect once it has been read.
		if (deviceId!= null) {
			return deviceId;
		}
		if (IsConnected() < 1) {
			SPPALog.e("RootProvisioningDevice", "GetDeviceId(), Root PA is not connected.");
			return null;
		}
		final SUID sdInfo = new SUID();
		CommandResult cr = null;
		
		try {
			// The service fills sdInfo as an out parameter. The value is cached and returned only
			// when the result is OK.
			cr = rootService.getDeviceId(sdInfo);
			
			// Logged before the result is checked, so the SUID printed may not have been filled.
			if (TrustZoneConstants.Debug()) {
				SPPALog.i("RootProvisioningDevice", "DeviceID = " + UUIDUtils.SUIDToString(sdInfo.suid()));
			}				
			if (cr.isOk()) {
				deviceId = sdInfo;  
				return sdInfo;
			}
		} catch (RemoteException e) {
			SPPALog.e("RootProvisioningDevice", "GetDeviceId() failed, " + e);
			return null;
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "GetDeviceId() failed, " + cr);
		}
		return null;
	}		
	
	/**
	 * @brief
	 * Get ROOT PA Version
	 * 
	 * @param None
	 * @return
	 */
	@Override
	public final Version GetVersion() {
		if (IsConnected() < 1) {
			SPPALog.e("RootProvisioningDevice", "GetVersion(), Root PA is not connected.");
			return null;
		}
		// Uses the same out-parameter pattern as GetDeviceID: the service fills version, which is
		// returned only on an OK result.
		final Version version = new Version();
		CommandResult cr = null;
		
		try {
			cr = rootService.getVersion(version);
			if (cr.isOk()) {
				return version;
			}
		} catch (RemoteException e) {
			SPPALog.e("RootProvisioningDevice", "GetVersion() failed, " + e);
			return null;
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "GetVersion() failed, " + cr);
		}
		return null;
	}	
	
	/**
	 * @brief
	 * Acquire the global lock via Root PA.
	 * 
	 * @param int spId
	 * @return boolean
	 */
	public final boolean Lock(int spId) {
		// A RemoteException is logged and falls through to the final false. Because cr is still
		// null, the second log is skipped.
		if (IsConnected() < 1) {
			SPPALog.e("RootProvisioningDevice", "Lock(), Root PA is not connected.");
			return false;
		}
		CommandResult cr = null;
		
		try {
			// Takes the lock for spId; pair it with Unlock using the same spId.
			cr = rootService.acquireLock(spId);
			if (cr.isOk()) {
				return true;
			}
		} catch (RemoteException e) {
			SPPALog.e("RootProvisioningDevice", "Lock() failed, " + e.toString()); 
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "Lock() failed, " + cr);
		}
		return false;
	}
	
	
	/**
	 * @brief
	 * Release the global lock via Root PA.
	 * 
	 * @param int spId
	 * @return boolean
	 */
	public final boolean Unlock(int spId) {
		if (IsConnected() < 1) {
			SPPALog.e("RootProvisioningDevice", "Unlock(), Root PA is not connected.");
			return false;
		}
		CommandResult cr = null;
		
		try {
			// Releases the lock taken by Lock for the same spId; it also returns false when not
			// connected.
			cr = rootService.releaseLock(spId);
			if (cr.isOk()) {
				return true;
			}
		} catch (RemoteException e) {
			SPPALog.e("RootProvisioningDevice", "Unlock() failed, " + e.toString()); 
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "Unlock() failed, " + cr);
		}
		return false;
	}
	
	
	/**
	 * @brief
	 * Get Valid Container Structure
	 * 
	 * @param 
	 * 	int spid
	 * @return
	 */
	public final SPContainerStructure GetSPContainerStructure(int spId) {
		int is = IsConnected();
		if (is < 1) {
			SPPALog.e("RootProvisioningDevice", "GetSPContainerStructure(), Root PA is not connected.");
			return null;
		}
		final SPContainerStructure structure = new SPContainerStructure();
		CommandResult cr = null;
		
		try {
			// The service fills structure for the container of spId; null is returned on any
			// failure.
			cr = rootService.getSPContainerStructure(new SPID(spId), structure);
			if (cr.isOk()) {
				return structure;
			}
		} catch (RemoteException e) {
			SPPALog.e("RootProvisioningDevice", "GetSPContainerStructure() failed, " + e); 
			return null;
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "GetSPContainerStructure() failed, " + cr);
		}
		return null;
	}
	
	/**
	 * Returns true when the container state is REGISTERED, ACTIVATED or SP_LOCKED. A different
	 * state, no connection, a remote exception or a non-OK result all give false, so false does
	 * not tell "not registered" apart from "could not ask".
	 */
	public final boolean GetSPContainerState(int spId) {
		int is = IsConnected();
		if (is < 1) {
			return false;
		}
		CommandResult cr = null;
		
		try {
			SPContainerStateParcel spContainerStateParcel = new SPContainerStateParcel();
			cr = rootService.getSPContainerState(new SPID(spId), spContainerStateParcel);
			if (cr.isOk()) {
				// Converts the parcel into the SPContainerState enum so it can be compared with
				// the constants.
				SPContainerState spContainerState = spContainerStateParcel.getEnumeratedValue();
				if (spContainerState == SPContainerState.REGISTERED || 
					spContainerState == SPContainerState.ACTIVATED ||
					spContainerState == SPContainerState.SP_LOCKED) {
					return true;
				} else {
					return false;
				}
			}
		} catch (RemoteException e) {
			SPPALog.e("RootProvisioningDevice", "GetSPContainerState() failed, " + e); 
			return false;
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "GetSPContainerState() failed, " + cr);
		}
		return false;
	}
	
	
	/**
	 * @brief
	 * Is Root PA Container registered ?
	 * Check if the Root PA container exists or was created.
	 * 
	 * @param None
	 * @return boolean
	 */
    @Override
    public final boolean IsRootContainerRegistered() {
		if (IsConnected() < 1) {
			SPPALog.e("RootProvisioningDevice", "IsRootContainerRegism_CheckDeviceInfotered(), Root PA is not connected.");
			return false;
		}
		CommandResult cr = null;
		
		try {
			final BooleanResult booleanResult = new BooleanResult();
			// The service writes its answer into booleanResult, which is read only if the command
			// itself succeeded.
			cr = rootService.isRootContainerRegistered(booleanResult);
			if (cr.isOk()) {
				return booleanResult.result();
			}
		} catch (RemoteException e) {
			SPPALog.e("RootProvisioningDevice", "IsRootContainerRegistered() failed, " + e); 
			return false;
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "IsRootContainerRegistered() failed, " + cr);
		}
		return false;
	}
	
	
	/**
	 * @brief
	 * Is Service Provider Container registered ?
	 * 
	 * @param int spId
	 * @return boolean
	 */
	public final boolean IsSPContainerRegistered(int spId) {
		// Returns false silently when not connected. Any Exception from the remote call, not only
		// a RemoteException, also gives false.
		if (IsConnected() < 1) {
			return false;
		}
		CommandResult cr = null;
		
		try {
			final BooleanResult booleanResult = new BooleanResult();
			cr = rootService.isSPContainerRegistered(new SPID(spId), booleanResult);
			if (cr.isOk()) {
				return booleanResult.result();
			}
		} catch (Exception e) {
			SPPALog.e("RootProvisioningDevice", "IsSPContainerRegistered() failed, " + e); 
			return false;
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "IsSPContainerRegistered() failed, " + cr);
		}
		return false;
	}
	
	
	/**
	 * @brief
	 * Service Provider Provisioning
	 * 
	 * @param int timeout, int spid
	 * @return boolean
	 */
	public final boolean doSPProvisioning(int timeout, int spId) {
		// Unlike the other calls, this has no IsConnected check. When rootService is null, the
		// resulting NullPointerException is caught by the generic handler and false is returned.
		CommandResult cr;
		try {
			// The timeout is forwarded unchanged to the service together with the SPID built from
			// spId.
			cr = rootService.doProvisioning(timeout, new SPID(spId));
			if (cr.isOk()) {
				if (TrustZoneConstants.Debug()) {
					SPPALog.i("RootProvisioningDevice", "DoProvisioning() : Root-PA = " + cr.toString());
				}				
				return true;
			}
		} catch (RemoteException e) {
			SPPALog.e("RootProvisioningDevice", "DoProvisioning() failed, " + e.getMessage());
			return false;
		} catch (Exception e) {
			SPPALog.e("RootProvisioningDevice", "DoProvisioning() failed, " + e.getMessage());
			return false;
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "DoProvisioning() failed, " + cr);
		}
		return false;
	}
	
	
	/**
	 * @brief
	 * Executes a single CmpCommand via ROOT-PA, with errors of the command ignored.
	 * 
	 * @param CmpCommand commands, List<CmpResponse> responses, int timeout
	 * @return boolean
	 */
	public final boolean ExecuteCmpCommand(CmpCommand command, List<CmpResponse> responses, int timeout) {
		List<CmpCommand> listCommand = new ArrayList<CmpCommand>();
		listCommand.add(command);
		// Marks the caller's own command object to ignore errors, so that object stays changed
		// after the call.
		listCommand.get(0).setIgnoreError(true);
		return executeCmpCommandList(timeout, listCommand, responses);
	}
	
	/**
	 * @brief
	 * TA-PA Communication via ROOT-PA
	 * 
	 * @param int timeout, List<CmpCommand> commands, List<CmpResponse> responses
	 * @return boolean
	 */
	public final boolean executeCmpCommandList(int timeout,
			List<CmpCommand> commands, List<CmpResponse> responses) {
		if (IsConnected() < 1) {
			SPPALog.e("RootProvisioningDevice", "ExecuteCmpCommand(), Root PA is not connected.");
			return false;
		}		
		CommandResult cr = null;
		
		try {
			// The service appends its results to responses. Callers can check each entry with
			// VerifyCmpResponse against the command ID they sent.
			cr = rootService.executeCmpCommands(timeout, commands, responses);
			if (cr.isOk()) {
				return true;
			}
		} catch (RemoteException e) {
			SPPALog.e("RootProvisioningDevice", "ExecuteCmpCommand() failed, " + e.toString()); 
		}
		if (cr != null) {
			SPPALog.e("RootProvisioningDevice", "ExecuteCmpCommand() failed, " + cr);
		}
		return false;
	}
	
	/**
	 * Accepts a response only if it is non-null, has a non-zero size, and its response ID maps
	 * back through CmpMsg.responseIdToCommandId to the expected command. A response for a
	 * different command fails even when it is otherwise well formed.
	 */
	public static final boolean VerifyCmpResponse(final CmpResponse r1,
			final int command) {
	
	  //   A set of sanity checks
	
	  if(r1 == null) {
		  SPPALog.e ("RootProvisioningDevice", "VerifyCmpResponse(), Error: CMP response "+command+" is null.");
		  return false;
	  }
	
	  if(r1.size() == 0) {
		  SPPALog.e ("RootProvisioningDevice", "VerifyCmpResponse(), Error: Size of CMP response "+command+" is invalid.");
		  return false ;
	  }
	
	  //   Ensure we got the right response.
	
	  if(CmpMsg.responseIdToCommandId(r1.responseId()) != command) {
		  SPPALog.e ("RootProvisioningDevice", "VerifyCmpResponse(), Error: CMP response "+command+" has not a valid response id "+r1.responseId()+".");
		  return false;
	  }
	  
	  return true;
	}
	
	
	/**
	 * @brief
	 * 전달받은 앱에 대한 Package Name을 반환한다.
	 *  	 
	 * @param None
	 * @return
	 */
	public final String GetPackageName() {
		// Returns the package of the context given at construction.
		return GetContext().getPackageName();
	}
	
	
	/**
	 * @brief
	 * 전달받은 컨텍스트 정보를 반환한다.
	 *  	 
	 * @param None
	 * @return
	 */
	public final Context GetContext() {
		return context;
	}
	
	/**
	 * @brief
	 * 해당 애플리케이션에 대한 Application ID를 반환하는 함수
	 *  	 
	 * @param None
	 * @return
	 */
	public final int GetApplicationId () {
		try {
			// Looks up the package's ApplicationInfo and returns its uid; 0 is returned if the
			// package cannot be found.
			return GetContext().getPackageManager().getApplicationInfo(GetPackageName(), PackageManager.GET_META_DATA).uid;
		} catch (PackageManager.NameNotFoundException e) {
			SPPALog.e(e);
		}
		
		return 0;
	}

	@Override
	public final String GetDeviceIDString() {
        // Formats the result of GetDeviceID, so an ID must be cached or the service must be
        // connected.
        return UUIDUtils.SUIDToString(GetDeviceID().suid());
    }

    public IClient getClient(String url) {
        // Returns a new HTTPS client on each call. The method is neither final nor private, so a
        // subclass can supply a different IClient.
        return new ClientHttps(url);
    }

    @Override
    public final CheckDeviceInfo GetCheckDeviceInfo() {
        // Null until the post-bind check-device request has started, and completed only later on a
        // background task; read it after OnCheckDeviceSupport has fired.
        return checkDeviceInfo;
    }

    @Override
    public final void SetListener(RootProvisioningDeviceListener requestCheckDeviceListener) {
        // Set this before Connect. onServiceConnected reads it at connect time to decide whether
        // to send OnBind and to start the check-device request.
        m_RootPADeviceListener = requestCheckDeviceListener;
    }



    /**
     * @brief
     * SE 서버에 디바이스 사용 가능 여부를 비동기로 확인한다.
     *
     * @param IResponseObjectCallback responseCallback
     * @return None
     */
    public final void DeviceChecker(final IResponseObjectCallback responseCallback) {
		// Runs the check on the thread-pool executor and reports through the callback on the main
		// thread. A null result from the background step means an exception was caught.
		new AsyncTask<Void, Void, Boolean>() {
			protected void onPreExecute() {}
			
			// Written in doInBackground and read in onPostExecute; AsyncTask makes the background
			// writes visible to onPostExecute.
			private int errorCode;
			private String errorMessage;
			
			protected Boolean doInBackground(Void... params) {
				try {
					// True only when the checker reports SUCCESSFUL_DEVICE_AVAILABLE; any other
					// event type gives false, not an error.
					DeviceAvailabilityChecker.DeviceAvailabilityEventType res = 
						new DeviceAvailabilityChecker(m_szSeUrl, UUIDUtils.SUIDToHexString(GetDeviceID().suid())).CheckResult();
					
					return (res == DeviceAvailabilityChecker.DeviceAvailabilityEventType.SUCCESSFUL_DEVICE_AVAILABLE);
					
		        } catch (URISyntaxException e1) {
		        	SPPALog.e("RootProvisioningDevice", "Error: DeviceChecker failed, "+e1.getMessage());
					SPPALog.e(e1);
					// Each exception type gets its own code. MalformedURLException must be caught
					// before IOException, its superclass, or its handler could not be reached.
					errorCode = 4096;
					errorMessage = "Error: DeviceChecker failed, "+e1.getMessage();
				} catch (MalformedURLException e2) {
					SPPALog.e("RootProvisioningDevice", "Error: DeviceChecker failed, "+e2.getMessage());
					SPPALog.e(e2);
					errorCode = 4097;
					errorMessage = "Error: DeviceChecker failed, "+e2.getMessage();
				} catch (IOException e3) {
					SPPALog.e("RootProvisioningDevice", "Error: DeviceChecker failed, "+e3.getMessage());
					SPPALog.e(e3);
					errorCode = 4098;
					errorMessage = "Error: DeviceChecker failed, "+e3.getMessage();
				} catch (TAException e4) {
					SPPALog.e("RootProvisioningDevice", "Error: DeviceChecker failed, "+e4.getMessage());
					SPPALog.e(e4);
					errorCode = 4099;
					errorMessage = "Error: DeviceChecker failed, "+e4.getMessage();
				}

				// Reached only after one of the catches, which is what signals an error to
				// onPostExecute.
				return null;
			}

			// A null result goes to OnError with the recorded code and message; otherwise
			// OnResponse receives true or false.
			protected void onPostExecute(Boolean res) {
				if (res == null) {
					responseCallback.OnError(errorCode, errorMessage);
				} else {
					responseCallback.OnResponse(res);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * @brief
	 * 서비스를 연결해주는 ServiceConnection 클래스이다.
	 * 연결되면 Device ID를 확인하고, 리스너가 있으면 Check Device 정보를 요청한다.
	 *
	 */
	public class RootServiceConnection implements ServiceConnection {

		/**
		 * @brief
		 * 서비스에 바인딩 됬을때 호출된다.
		 *
		 * @param ComponentName className, IBinder service
		 * @return None
		 */
		public void onServiceConnected(ComponentName className, IBinder service) {

			if (service == null) {
				return;
			}
			// Assigned before GetDeviceID, because GetDeviceID makes its remote call through
			// rootService.
			rootService = RootPAServiceIfc.Stub.asInterface(service);

			if (rootService == null) {
				return;
			}
			else if(GetDeviceID() == null) {
				// With no readable ID, the interface is dropped and the state falls back to
				// partially connected (0). No OnBind is sent.
				rootService   = null;
				return;
			}

			if (TrustZoneConstants.Debug()) {
				SPPALog.i("RootProvisioningDevice", "SerivceEnableConnection:Bind");
			}
			
			
			if(m_RootPADeviceListener != null) {
				m_RootPADeviceListener.OnBind();
			}
			
			// Check Device Info 를 받아오기 위함.
			if (m_RootPADeviceListener != null && !m_szSmCheckDeviceUrl.isEmpty()) {
				// The client and payload are built on the main thread before the task starts, and
				// the task captures them.
				final IClient client = getClient(m_szSmCheckDeviceUrl);
				final byte[] payload = new PhoneInformation(context).Send();

				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {}

					@Override
					protected Boolean doInBackground(Void... params) {
						// A fresh object is created for each request; TUISupport stays false
						// unless the response sets it.
						checkDeviceInfo = new CheckDeviceInfo();
						checkDeviceInfo.TUISupport = false;

						// Returns false if connecting or sending fails. A missing or unparsable
						// response still returns true, leaving checkDeviceInfo with its defaults.
						if (!client.Connect("POST")) {
							return false;
						}

						if (!client.Send(payload)) {
							client.Disconnect();
							return false;
						}

						InputStream stream = client.Receive(null);

						if (stream != null) {
							try {
								checkDeviceInfo.Receive(stream);
							} catch (ServiceProviderProvisioningAgentException e) {
								SPPALog.e(e);
							}
						}

						client.Disconnect();

						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// Runs on the main thread. RequireUpdate becomes true when
						// TAClient.Connect returns a negative value; any exception leaves it
						// untouched and is logged.
						try {
							String suidHex = UUIDUtils.SUIDToHexString(GetDeviceID().suid());

							if (!suidHex.isEmpty()) {
								TAClient ta = new TAClient(context);

								checkDeviceInfo.RequireUpdate = (ta.Connect() < 0) ? true : false;

								if (TrustZoneConstants.Debug()) {
									SPPALog.d("RootProvisioningDevice", "checkDevice " + checkDeviceInfo.RequireUpdate);
								}

								ta.Disconnect();
							}
						} catch(Exception e) {
							SPPALog.e(e);
						}

						// The listener receives the info even when the request failed, in which
						// case the fields hold their defaults.
						m_RootPADeviceListener.OnCheckDeviceSupport(checkDeviceInfo);

						if (!result) {
							SPPALog.e("RootProvisioningDevice", "Error: Get CheckDeviceInfo failed.");
						}
					}
				}.execute();
			}
		}
		
		/**
		 * @brief
		 * 서비스와 연결이 해지됬을때 호출된다.
		 * 
		 * @param className
		 * @return None
		 */
		public void onServiceDisconnected(ComponentName className) {
			// Only rootService is cleared. serviceConnection remains, so IsConnected reports 0 and
			// Connect returns true without binding again, waiting for the system to reconnect the
			// binding.
			rootService       = null;

			if (TrustZoneConstants.Debug()) {
				SPPALog.i("RootProvisioningDevice", "SerivceEnableConnection:Disconnect");
			}
			
			if(m_RootPADeviceListener != null)
				m_RootPADeviceListener.OnUnbind();
		}
	};

	/**
	 * @brief
	 * 생성된 서비스를 동적으로 바인드하는 메소드
	 *
	 * @param needRoot (false이면 SE URL이 유효한지 먼저 확인한다)
	 * @return boolean
	 */
    @Override
    public final boolean BindService(final boolean needRoot) {
		// The URL check applies only when needRoot is false; Connect always passes false.
		if (!needRoot) {
			if (m_szSeUrl == null ||
				m_szSeUrl.length() < 5 ) {
				return false;
			}
		}

		// One connection object is reused, so Disconnect can unbind the same instance that was
		// bound.
		if(serviceConnection == null)
			serviceConnection = new RootServiceConnection();

		// Service binds need an explicit intent on current Android. A null result is reported to
		// the listener as a connect error.
		Intent intent = AndroidUtils.createExplicitFromImplicitIntent(
			GetContext(),
			new Intent("com.gd.mobicore.pa.service.PROVISIONING_SERVICE")
		);
			
		if(intent == null){
			if(m_RootPADeviceListener != null) {
				m_RootPADeviceListener.OnError(-1, "RootPAProvisioning.Service Connect Error");
			}
			return false;
		} else {
			if (TrustZoneConstants.Debug()) {
				SPPALog.i("RootProvisioningDevice", "SE_URL : "+ m_szSeUrl);
			}

			if (m_szSeUrl != null) {
				// The URL is sent as bytes in the platform default charset.
				intent.putExtra("SE", m_szSeUrl.getBytes());
			}

			if (debugLevel == Log.DEBUG) {
				intent.putExtra("LOG", debugLevel);
			}

			// BIND_AUTO_CREATE starts the service if it is not running. The connection callback
			// arrives later on the main thread.
			boolean bRd = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

			if(!bRd) {
				// Clears the connection created above, which also fires OnUnbind before the
				// OnError below.
				Disconnect();
				
				if(m_RootPADeviceListener != null) {
					m_RootPADeviceListener.OnError(-1, "RootPAProvisioning.Service Connect Error");
				}
			}

			return bRd;
		}

	}
	
}
