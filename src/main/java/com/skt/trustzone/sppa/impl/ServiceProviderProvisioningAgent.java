package com.skt.trustzone.sppa.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.veltavio.android.util.SPPALog;
import com.veltavio.http.client.IClient;
import com.veltavio.secure.util.Base64Utils;
import com.veltavio.secure.util.ByteUtils;
import com.gd.mobicore.pa.ifc.CmpCommand;
import com.gd.mobicore.pa.ifc.CmpResponse;
import com.gd.mobicore.pa.ifc.SPContainerStructure;
import com.gd.mobicore.pa.ifc.Version;
import com.skt.trustzone.sppa.ServiceProviderProvisioingAgentListener;
import com.skt.trustzone.sppa.ServiceProviderProvisioningAgentService;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.constant.ExecuteCmpResult;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;
import com.skt.trustzone.sppa.listener.RootProvisioningAgentListener;
import com.skt.trustzone.sppa.listener.RootProvisioningDeviceListener;
import com.skt.trustzone.sppa.request.AbstractRequest;
import com.skt.trustzone.sppa.request.DeviceInformation;
import com.skt.trustzone.sppa.request.RequestCMP;
import com.skt.trustzone.sppa.request.RequestHeader;
import com.skt.trustzone.sppa.request.constant.ErrorCode;
import com.skt.trustzone.sppa.request.constant.RequestCode;
import com.skt.trustzone.sppa.response.Response;
import com.skt.trustzone.sppa.response.constant.ResponseCode;
import com.skt.trustzone.sppa.response.constant.ResponseType;
import com.skt.trustzone.sppa.type.AppInfo;
import com.skt.trustzone.sppa.type.CheckDeviceInfo;
import com.skt.trustzone.sppa.util.TAUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @class Service provisioning agency
 */
public class ServiceProviderProvisioningAgent extends
		RootProvisioningAgent implements
		ServiceProviderProvisioningAgentService,
		RootProvisioningAgentListener {
	
	//====================================
	// Fields
	public AppInfo appInfo = new AppInfo();

	//SM url
	public String smUrl = null;
	
	//Service info to be appended to HTTP Header
	public String subscriberId = null;
	public String subscriberName = null;
	public ArrayList<String> subscriberInfoList = null;
	public String providerServiceUrl = null;
	
	//callback pointer
	public ServiceProviderProvisioingAgentListener listener = null;

	/**
	 * doInstall tests and clears this value under the agent's lock to decide whether an install is still owed.
	 */
	public Boolean installPending = false;
	public String packageName = null;
	public boolean overwriteExisting = false;
	public boolean forceInstall = false;
	public boolean retried = false;

	//====================================
	// Constructors
	/**
	 * @brief Constructor
	 * @param context SE context
	 */
	public ServiceProviderProvisioningAgent(Context context) {
		this(context, TrustZoneConstants.SPID());
	}
	
	/**
	 * @brief SE Provider Provisioning Agent Class Constructor
	 * @param context SE context.
	 * @param spid SP ID.
	 */
	public ServiceProviderProvisioningAgent(Context context, int spid) {
		this(context, TrustZoneConstants.SE_URL(),
				TrustZoneConstants.SM_URL(), spid);
	}
	
	/**
	 * @brief SE Provider Provisioning Agent Class Constructor
	 * @param context  SE context.
	 * @param service_url SE service url.
	 * @param smUrl SM url.
	 * @param spid SP ID.
	 */
	public ServiceProviderProvisioningAgent(Context context, String service_url, String smUrl,
			int spid) {
		super(context, service_url, "");
		
		if (TrustZoneConstants.Debug()) {
			SPPALog.i("ServiceProviderProvisioningAgent",
					"ServiceProviderProvisioningAgent(" + service_url + "," + smUrl + "," + spid + ")");
		}
		
		// appInfo is created at field initialization, so it exists before the application info and
		// SPID are set below.
		this.smUrl = smUrl;
		
		//initialize application information
		SetApplicationInfo();
		
		//initialize SPID
		SetSPID(spid);
	}
	
	//====================================
	// Public Methods
	/**
	 * @brief return Service Container ID.
	 */
	@Override
	public final int GetSPID() {
		return this.appInfo.SPID();
	}
	
	/**
	 * @brief set SPID.
	 */
	@Override
	public final void SetSPID(int spid) {
		this.appInfo.SetSPID(spid);
	}

	/**
	 * @brief set Subscriber Info
	 */
	@Override
	public final void SetServiceInfo(String name, String id, ArrayList<String> list) {
		this.subscriberName = name;
		this.subscriberId = id;
		this.subscriberInfoList = list;
	}
	
	/**
	 * @brief set Service Provider App Url
	 */
	@Override
	public final void SetProvideServiceUrl(String url) {
		this.providerServiceUrl = url;
	}
	
	/**
	 * @brief Connect to SE(Secure Element).
	 * @return true-Success, false-Fail.
	 */
	@Override
	public final boolean Connect() {
		boolean ret = super.Connect();

		// Provisioning starts only after a successful connection.
		if(ret)
			DoServiceProviderProvisioning();

		return ret;
	}
	
	/**
	 * @brief Do Provision.
	 */
	@Override
	public final void DoServiceProviderProvisioning() {
		DoServiceProviderProvisioning(false);
	}

	/**
	 * @brief undo Provision.
	 */
	@Override
	@Deprecated
	public final void UndoServiceProviderProvisioning() {
		if (!IsServiceContainerRegistered()) {
			return;
		}
		
		if(!DestroyContainer(appInfo.SPID())){
			SPPALog.e("ServiceProviderProvisioningAgent", "Error: UndoServiceProviderProvisioning failed.");
		}
		
		OnError(-1,
				"UndoServiceProviderProvisioning failed");
	}
	
	/**
	 * @brief is Service Container.
	 * @return true-Yes, false-No.
	 */
	@Override
	public final boolean IsServiceContainerRegistered() {
		return IsSPContainerRegistered(GetSPID());
	}
	
	/**
	 * @brief Get SP Container Structure from the device.
	 * @return SP Container.
	 */
	public final SPContainerStructure GetSPContainerStructure() {
		return GetSPContainerStructure(GetSPID());
	}
	
	/**
	 * @brief query TA of the device.
	 * @return AppInfo
	 */
	@Override
	public final AppInfo QueryAppInfo() {
		// The SUID is filled in once, the first time a device id is available, and kept after
		// that.
		if (GetDeviceID() != null && this.appInfo.SUID() == null)
			this.appInfo.SetSUID(GetDeviceID().suid());
		
		return this.appInfo;
	}
	
	/**
	 * @brief Install TA.
	 * @param packageName package including TA.
	 * @param overwriteExisting overwriting existing TA.
	 * @param forceInstall forced installation.
	 */
	@Override
	public final void Install(String packageName, boolean overwriteExisting, boolean forceInstall) {
		if(TrustZoneConstants.Debug()){
			SPPALog.d("ServiceProviderProvisioningAgent", "Install TA(" + packageName + ")");
		}
		
		if (packageName == null || packageName.isEmpty()) {
			SPPALog.d("ServiceProviderProvisioningAgent",
					"Install TA and container of application " + appInfo.AppName() +" for SP container " + appInfo.SPID());
		} else {
			SPPALog.d("ServiceProviderProvisioningAgent",
					"Install TA and container of package " + packageName +" for SP container " + appInfo.SPID());
		}		
		
		// The install arguments are kept in fields because the install may run later, from
		// OnFinish, after provisioning completes.
		synchronized(this) {
			this.installPending = true;
			this.packageName = packageName;
			this.overwriteExisting = overwriteExisting;
			this.forceInstall = forceInstall;
		}
		
		// Without a container, provisioning runs first. Its OnFinish sees installPending and
		// starts doInstall.
		if (!IsServiceContainerRegistered()) {
			if (TrustZoneConstants.Debug()) {
				SPPALog.d("ServiceProviderProvisioningAgent", "Install : create container of package " + this.packageName);
			}

			DoServiceProviderProvisioning();
			
			return;
		}
		
		if (TrustZoneConstants.Debug()) {
			SPPALog.d("ServiceProviderProvisioningAgent", "Install : previous created container of package " + this.packageName);
		}
		
		if (TrustZoneConstants.Debug()) {
			SPPALog.d("ServiceProviderProvisioningAgent", "Request Install");
		}

		// The network exchange runs on the shared thread pool instead of the calling thread. The
		// pool also keeps it from queueing behind serial AsyncTasks.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			public void onPreExecute() {
			}
			@Override
			public Boolean doInBackground(final Void... params) {
				doInstall();
				return true;
			}
			@Override
			public void onPostExecute(Boolean result) {
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * @deprecated
	 * @brief Uninstall TA.
	 * @param packageName package name
	 */
	@Override
	@Deprecated
	public final void Uninstall(String packageName) {

		if(TrustZoneConstants.Debug()){
			SPPALog.d("ServiceProviderProvisioningAgent", "UninstallTA(" + packageName + ")");
		}
		
		if (packageName == null || packageName.isEmpty()) {
			SPPALog.d("ServiceProviderProvisioningAgent",
					"Uninstall TA and container of application " + appInfo.AppName() +" for SP container " + appInfo.SPID());
		} else {
			SPPALog.d("ServiceProviderProvisioningAgent",
					"Uninstall TA and container of package " + packageName +" for SP container " + appInfo.SPID());
		}
		
		// For an unregistered container, no uninstall is attempted and no callback is made.
		if (!IsServiceContainerRegistered()) {
			return;
		}
		
		try {
			if (!uninstallTrustedApp(packageName)) {
				SPPALog.e("ServiceProviderProvisioningAgent", "Error: Unprovision TA Containers failed.");
				OnError(-268369920, "Unprovision TA Containers failed");
			}
		} catch (ServiceProviderProvisioningAgentException e) {
			OnError(e.GetErrorCode(), e.getMessage());
		}
	}	
	
	public final void SetApplicationInfo() {
		this.appInfo.SetAppName(GetPackageName());	/**< set application name.*/
		this.appInfo.SetAppId(GetApplicationId());		/**< set application id.*/
	}
	
	/**
	 * @brief Do Provision.
	 */
	public final void DoServiceProviderProvisioning(boolean forced) {
		// When not connected, the method returns without any callback.
		if (IsConnected() == 0) {
			return;
		}

		// An already registered container finishes with false without contacting the server. A
		// pending install still starts from OnFinish.
		if (IsServiceContainerRegistered() && !forced) {
			OnFinish(false);
			
			return;
		}
		
		DoProvisioning(this.appInfo.AppId(), GetSPID());
	}

	/**
	 * @brief Override to call do bind service
	 */
	@Override
	public void  OnBind() {
		if (listener != null) {
			listener.OnBind();
		}
		
		// Binding completes the cycle either way. A registered container finishes at once;
		// otherwise provisioning runs and finishes through its own callback.
		if (IsServiceContainerRegistered()) {
			OnFinish(true);
		} else {
			DoServiceProviderProvisioning();
		}
	}
	

	/**
	 * @brief Override to call unbind service
	 */
	@Override
	public void  OnUnbind() {
		if (listener != null) {
			listener.OnUnbind();
		}
	}

	
	/**
	 * @brief Override to call on finishing provision
	 */
	@Override
	public void OnFinish(boolean registered) {
		// The listener hears about the finish first; the pending install then runs in the
		// background.
		if (installPending) {
			if(listener != null){
				listener.OnFinish(registered);
			}

			new AsyncTask<Void, Void, Boolean>() {
				@Override
				public void onPreExecute() {
				}
				@Override
				public Boolean doInBackground(final Void... params) {
					doInstall();
					return true;
				}
				@Override
				public void onPostExecute(Boolean result) {
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			if(listener != null){
				listener.OnFinish(registered);
			}
		}
	}

	/**
	 * @brief Override to call on error
	 */
	@Override
	public void OnError(int errorCode, String errorMessage) {
		if (listener != null) {
			listener.OnError(errorCode, errorMessage);
		}
	}
	
	/**
	 * @brief Override to call on creating SE root container
	 */
	@Override
	public void OnCreateRootContainer() {
		if (listener != null) {
			listener.OnCreateRootContainer();
		}
	}
	
	/**
	 * @brief Override to call on Authentication Root
	 */
	@Override
	public void OnAuthenticatingRoot() {
		if (listener != null) {
			listener.OnAuthenticatingRoot();
		}
	}
	
	/**
	 * @brief Override to call on creating Service container
	 */
	@Override
	public void OnCreateServiceProviderContainer(long spid) {
		if (listener != null) {
			listener.OnCreateServiceProviderContainer(spid);
		}
	}
	
	/**
	 * @brief Override to call on destroying Service container
	 */
	@Override
	public void OnDestroyServiceProviderContainer(long spid) {
		if (listener != null) {
			listener.OnDestroyServiceProviderContainer(spid);
		}
	}
	
	/**
	 * @brief Override to call on device support
	 */
	@Override
	public void OnCheckDeviceSupport(CheckDeviceInfo deviceInfo) {
	}
	
	/**
	 * @brief Provision corresponding to Access event from SE(Secure Element).
	 */
	@Override
	public void OnConnectingSE() {
		
		if (listener != null) {
			listener.OnConnectingSE();
		}
	}
	
	/**
	 * @brief Provision corresponding to Access event from SM(Service Manager).
	 */
	@Override
	public void OnAuthenticatingSOC() {
			
		if (listener != null) {
			listener.OnAuthenticatingSOC();
		}
	}
	
	/**
	 * @brief set SP Container listener
	 * @param listener callback pointer of service provisioning
	 */
	@Override
	public final void SetListener(ServiceProviderProvisioingAgentListener listener) {
		// Registering this object with the base class routes its events through the overrides
		// here, which forward them to the given listener.
		super.SetListener(this);
		
		this.listener = listener;
	}

	/**
	 * @brief unlock.
	 * @param szErrorMsg error message
	 * @return true-Success, false-Fail.
	 */
	public final boolean unlock(String szErrorMsg) {
		if(TrustZoneConstants.Debug()){
			SPPALog.i("ServiceProviderProvisioningAgent", "Unlock: " + szErrorMsg);
		}

		if (this.Unlock(appInfo.AppId())) {
			return true;
		}
		
		SPPALog.e("ServiceProviderProvisioningAgent", "Error: " + szErrorMsg + " releaseLock failed");
		return false;
	}
	
	/**
	 * @brief Install Trusted App.
	 * @param packageName package including TA
	 * @param overwriteExisting overwriting existing TA or not
	 * @param forceInstall forced installation or not
	 * @return true-Success, false-Fail.
	 * @throws ServiceProviderProvisioningAgentException
	 */
	public final boolean installTrustedApp(String packageName, boolean overwriteExisting, boolean forceInstall)
			throws ServiceProviderProvisioningAgentException {
		String jobid = null;
		
		IClient client = getClient(this.smUrl);
		if (!sendDeviceInformation(client, true, packageName, overwriteExisting, forceInstall)) {
			return false;
		}

		
		// indicate that one cmp command processing step got passed,
		// in that case, the lock needs to be removed
		boolean isLocked = false;
		
		int requestAttemptIdx = 1;
		boolean isLastMessage = false;
		while (!isLastMessage) {
			if (TrustZoneConstants.Debug()) {
				SPPALog.d("ServiceProviderProvisioningAgent", "doInstallTA() Waiting SM response.");
			}

			// A fresh Response is used each pass, so nothing parsed from an earlier message
			// carries over.
			Response response = new Response();
			
			ExecuteCmpResult execute_status = receiveResponse(
					client,
					response,
					jobid,
					requestAttemptIdx,
					"installTa"
					);
			
			if (execute_status == ExecuteCmpResult.ABORT) {
				// only remove the lock if the TAC was triggeres
				// hence the CMP lock was set
				if(isLocked)
					unlock("installTa");
				return false;
			}
			
			if (execute_status == ExecuteCmpResult.CONTINUE) {
				requestAttemptIdx++;
				continue;
			}
			
			// Every step below refers to the job id of the current response.
			jobid = response.ResponseHeader().JobId();
			
			if (TrustZoneConstants.Debug()) {
				SPPALog.d("ServiceProviderProvisioningAgent",
						"doInstallTA() response type : "
						+ response.Commands().Type().toString()
						);		
			}
			if (TrustZoneConstants.Debug()) {
				SPPALog.d(
						"ServiceProviderProvisioningAgent",
						"doInstallTA() cmpcommand type : "
						+ response.Commands().CMPCommand().GetCmpId()
						);
			}
			
			// notify the listener of the step the CMP command stands for
	        if (listener != null)
	        switch(response.Commands().CMPCommand().GetCmpId())
	        {
	            case 0:
	        		listener.OnAuthenticatingSP(GetSPID());
	        		break;
	        		
	            case 3:
	        		listener.OnConnectTAM();
	        		break;
	        		
	            case 12:
	        		listener.OnSPContActivate(GetSPID());
	        		break;
	        		
	            case 15:
	        		listener.OnTAContRegister(GetSPID(), this.packageName);
	        		break;
	        		
	            case 20:
	        		listener.OnTAContActivate(GetSPID(), this.packageName);
	        		break;
	        		
	            case 22:
	        		listener.OnTAContPersonalize(GetSPID(), this.packageName);
	        		break;
	        		
	            case 23:
	        		listener.OnTAContRegister(GetSPID(), this.packageName);
	        		break;
	        		
	            case 24:
	        		listener.OnTAContRegisterActivate(GetSPID(), this.packageName);
	        		break;
	        		
	            default:break;
	        }			
			
			//save trusted application if nedded
			if (response.Commands().Type() != ResponseType.TA && response.Commands().HasTrustlet()) {
				// The return value is ignored, so a failed save of an attached trustlet does not
				// stop the loop.
				saveTrustedApp(client, response, null, "installTa");
			}
			
			//save personalization data if needed
			if (response.Commands().Type() != ResponseType.DATA_CONT && response.Commands().HasPersoData()) {
				// The return value is ignored here as well.
				savePersoData(client, response, null, "installTa");
			}
			
			RequestCMP request = null;
			
			if (response.Commands().Type() == ResponseType.CMP_COMMAND) {
				request = new RequestCMP();

				/*
				 * acquire lock
				 */
				if (!isLocked) {
					// On ABORT nothing is unlocked, because the lock was never taken.
					execute_status = acquireLock(client, request, jobid, "installTa");
					if (execute_status == ExecuteCmpResult.ABORT) {
						return false;
					} else if (execute_status == ExecuteCmpResult.CONTINUE) {
						continue;
					}
				}
				
				// The lock is held by this point, so an abort must release it unconditionally.
				execute_status = executeCmpCommand(client, response, request, "installTa");
				if (execute_status == ExecuteCmpResult.ABORT) {
					unlock("installTa");
					
					return false;
				} else if (execute_status == ExecuteCmpResult.CONTINUE) {
					// now CMPcommand was passed, hence the next step
					// will trigger locks
					isLocked = true;
					// The command failed but the lock was acquired above, so it is marked held to
					// be released on any later exit.
					continue;
				}
				
				// flag the CMP command as processed
				isLocked = true;
				
				// Personalization data is stored from the CMP response the device just produced,
				// not from the server message. The result is then sent back to the server as
				// usual.
				if (response.Commands().HasPersoData()) {
					if (TrustZoneConstants.Debug()) {
						SPPALog.d("ServiceProviderProvisioningAgent",
								"doInstallTA() PERSO RSP : " +
								response.Commands().CMPCommand().toString()
								);
					}
					
					if (TrustZoneConstants.Debug()) {
						SPPALog.d(
								"ServiceProviderProvisioningAgent",
								"doInstallTA() PERSO REQ : " + request.CMP()
								);
					}
					
					if (savePersonalizationData(
							response.Commands().PersoData().UUID(),
							response.Commands().PersoData().PID(),
							Base64Utils.DecodeByte(request.CMP())) != 0) {
						unlock("installTa");
						client.Disconnect();
						
						return false;
					}
				}
				
			} else if (response.Commands().Type() == ResponseType.TA) {
				execute_status = saveTrustedApp(client, response, null, "installTa");
				if (execute_status == ExecuteCmpResult.ABORT) {
					// only remove the lock if the TAC was triggeres
					// hence the CMP lock was set
					if(isLocked)
						unlock("installTa");
					
					return false;
				} else if (execute_status == ExecuteCmpResult.CONTINUE) {
					continue;
				}
				request = new RequestCMP();
				request.SetRequestCode(RequestCode.SUCCESS);
				
			} else if (response.Commands().Type() == ResponseType.DATA_CONT) {
				execute_status = savePersoData(client, response, null, "installTa");
				if (execute_status == ExecuteCmpResult.ABORT) {
					// only remove the lock if the TAC was triggeres
					// hence the CMP lock was set
					if(isLocked)
						unlock("installTa");
					
					return false;
				} else if (execute_status == ExecuteCmpResult.CONTINUE) {
					continue;
				}
				request = new RequestCMP();
				request.SetRequestCode(RequestCode.SUCCESS);
			} else {
				SPPALog.e("ServiceProviderProvisioningAgent",
						"Error: installTa, SM response is not supported.");
				
				if (!sendErrorResponse(client, null, jobid,
						ErrorCode.ROOT_ERROR, "Failed to handle response, not supported.")) {
					// only remove the lock if the TAC was triggeres
					// hence the CMP lock was set
					if(isLocked)
						unlock("installTa");
					return false;
				}
				continue;
			}

			if(TrustZoneConstants.Debug()){
				SPPALog.d("ServiceProviderProvisioningAgent", "doInstallTA() sendCmpResponse");
			}

			// Subscriber details and the provider URL go into every CMP request, as they do into
			// the initial device information.
			request.RequestHeader().SetSubscriberInfo(subscriberName, subscriberId, subscriberInfoList);
			request.RequestHeader().SetSPUrl(providerServiceUrl);
			
			if (!sendCmpRequest(client, request, jobid)) {
				// only remove the lock if the TAC was triggeres
				// hence the CMP lock was set
				if(isLocked)
					unlock("installTa");
				
				return false;
			}

			// IsLast is checked only after the reply has been sent, so the server's final message
			// still gets its response.
			isLastMessage = response.ResponseHeader().IsLast();
			if (isLastMessage) {
				// only remove the lock if the TAC was triggeres
				// hence the CMP lock was set
				if(isLocked) {
					// Failing to release the lock turns an otherwise complete exchange into a
					// failure.
					if (!unlock("installTa")) {
						client.Disconnect();
						
						return false;
					}
				}
				
				if (TrustZoneConstants.Debug()) {
					SPPALog.d("ServiceProviderProvisioningAgent", "Last message, closing connection.");
				}
			}
		}

		// Closing here is reached only through the normal end of the loop.
		client.Disconnect();
		
		return true;
	}
	
	/**
	 * @deprecated
	 * @brief Uninstall Trusted App.
	 * @param packageName package name
	 * @return true-Success, false-Fail.
	 * @throws ServiceProviderProvisioningAgentException
	 */
	@Deprecated
	public final boolean uninstallTrustedApp(String packageName)
			throws ServiceProviderProvisioningAgentException {		
		IClient client = getClient(this.smUrl);
		// Uninstall uses the same message loop as installTrustedApp, but starts with a device
		// information request carrying no package name.
		if (!sendDeviceInformation(client, false, null, false, false)) {
			return false;
		}		
		
		// indicate that one cmp command processing step got passed,
		// in that case, the lock needs to be removed
		boolean isLocked = false;
		
		Response response = new Response();
		int requestAttemptIdx = 1;
		boolean isLastMessage = false;
		String jobid = null;
		RequestCMP request = null;
		while (!isLastMessage) {
			if(TrustZoneConstants.Debug()){
				SPPALog.d("ServiceProviderProvisioningAgent", "Waiting SM response.");
			}
			
			response = new Response();
			
			ExecuteCmpResult execute_status = receiveResponse(client, response, jobid, requestAttemptIdx, "uninstallTa");
			if (execute_status == ExecuteCmpResult.ABORT) {
				if(isLocked)
					unlock("uninstallTa");
				
				return false;
			} else if (execute_status == ExecuteCmpResult.CONTINUE) {
				requestAttemptIdx++;
				continue;
			}
			
			jobid = response.ResponseHeader().JobId();
			
			if (response.Commands().Type() == ResponseType.CMP_COMMAND) {
				request = new RequestCMP();

				if (!isLocked) {
					execute_status = acquireLock(client, request, jobid, "uninstallTa");
					if (execute_status == ExecuteCmpResult.ABORT) {
						return false;
					} else if (execute_status == ExecuteCmpResult.CONTINUE) {
						continue;
					}
				}
				
				execute_status = executeCmpCommand(client, response, request, "uninstallTa");
				if (execute_status == ExecuteCmpResult.ABORT) {
					unlock("uninstallTa");
					
					return false;
				} else if (execute_status == ExecuteCmpResult.CONTINUE) {
					isLocked = true; //mark CMP command was executed
					continue;
				}
				
				isLocked = true; //mark CMP command was executed
			} else if (response.Commands().Type() == ResponseType.TA) {
				// A TA response during uninstall only acknowledges the step; deleteTrustedApp
				// removes nothing on the device.
				if (request == null)
					request = new RequestCMP();
				execute_status = deleteTrustedApp(client, response, request, "uninstallTa");
				if (execute_status == ExecuteCmpResult.ABORT) {
					if(isLocked)
						unlock("uninstallTa");
					
					return false;
				} else if (execute_status == ExecuteCmpResult.CONTINUE) {
					continue;
				}
			} else if (response.Commands().Type() == ResponseType.DATA_CONT) {
				if (request == null)
					request = new RequestCMP();
				execute_status = deleteDataContainer(client, response, request, "uninstallTa");
				if (execute_status == ExecuteCmpResult.ABORT) {
					if(isLocked)
						unlock("uninstallTa");
					
					return false;
				} else if (execute_status == ExecuteCmpResult.CONTINUE) {
					continue;
				}
			} else {
				SPPALog.e("ServiceProviderProvisioningAgent",
						"Error: uninstallTa, SM response is not supported.");
				
				if (!sendErrorResponse(client, request, jobid, ErrorCode.ROOT_ERROR,
						"Failed to handle response, not supported.")) {
					if (isLocked) {
						unlock("uninstallTa");
					}
					
					return false;
				}
				
				continue;
			}
			
			if (!sendCmpRequest(client, request, jobid)) {
				if(isLocked)
					unlock("uninstallTa");
				
				return false;
			}

			isLastMessage = response.ResponseHeader().IsLast();
			if (isLastMessage) {
				if (isLocked) {
					if (!unlock("uninstallTa")) {
						client.Disconnect();
						return false;
					}
				}
				
				if (TrustZoneConstants.Debug()) {
					SPPALog.d("ServiceProviderProvisioningAgent", "Last message, closing connection.");
				}
			}
		}

		client.Disconnect();
		return true;
	}
    	
	/**
	 * @brief Destroy device container. 
	 * @param spid SP ID.
	 * @return true-Success, false-Fail.
	 */
	@Deprecated
	public final boolean DestroyContainer(long spid) {
		//Destroy operation is not provided
		
		return true;
	}
	
	/**
	 * @brief save PersonalizationData.
	 * @param uuid UUID.
	 * @param pid PID.
	 * @param data TA data.
	 * @return 0 on success, otherwise an error code.
	 */
	public final int savePersonalizationData(String uuid, int pid, byte[] data) {
		// With no listener the data has nowhere to go, and 0 is returned so the caller treats the
		// step as done.
		if (listener == null) {
			return 0;
		}
		
		int iErrorCode;
		
		// The buffer needs at least 8 bytes for the error code read at offset 4.
		if (data == null || data.length < 8) {
			return -1;
		}
		
		// get error code
		iErrorCode = ByteUtils.ByteArray2Integer(data, 4);
		// A non-zero embedded error code is passed straight back to the caller as the result.
		if (iErrorCode != 0) {
			return iErrorCode;
		}

		// The container length is read at offset 16 and the payload starts at offset 20. For a
		// 30-byte buffer with length 10, the payload is bytes 20 to 29.
		int iOffset	= 16;
		
		if (data.length < iOffset + 4) {
			return -1;
		}
		
		// get length of data container
		int iDataLength = ByteUtils.ByteArray2IntegerL(data, iOffset);

		iOffset	+= 4;
		
		// Negative lengths, and lengths running past the end of the buffer, are rejected with -1.
		// In the example, 10 <= 30 - 20 passes and 11 fails.
		if (iDataLength < 0 || iDataLength > data.length - iOffset) {
			return -1;
		}
		

		// get data container
		byte[] tempData = new byte[iDataLength];
		System.arraycopy(data, iOffset, tempData, 0, iDataLength);
		
		return listener.SavePersonalizationData(uuid, pid, tempData);
	}
	
	/**
	 * @brief execute CMP command.
	 * @param client HTTP client.
	 * @param response response containing CMP commands.
	 * @param request cmp request.
	 * @param szErrorMsg error message.
	 * @return ExecuteCmpResult SUCCESS CONTINUE ABORT.
	 */
	public final ExecuteCmpResult executeCmpCommand(IClient client, Response response,
			RequestCMP request, String szErrorMsg) {
		
		String jobid = response.ResponseHeader().JobId();

		try {
			CmpCommand cmpCmd = response.Commands().CMPCommand()
					.CmpCommand();
			
			// The cmpcommand id determines which kind of response is used
			
			int cmpCmdId = cmpCmd.commandId();
			
			List<CmpResponse> cmpRspList = new ArrayList<CmpResponse>();

			
			if(TrustZoneConstants.Debug()){
				SPPALog.d("ServiceProviderProvisioningAgent", "executeCmpCommand() cmpCmdId: " + cmpCmdId);
			}
	
			// If the call succeeds but returns an empty list, cmpRspList.get(0) below throws. The
			// catch then reports CMP_FAILED to the server.
			if (!ExecuteCmpCommand(cmpCmd, cmpRspList, appInfo.AppId())) {
				SPPALog.e("ServiceProviderProvisioningAgent", "Error: " + szErrorMsg + ", CMP execute command failed");

				
				if(!sendErrorResponse(client, request, jobid, ErrorCode.CMP_FAILED,
					"Failed to execute Cmp command in jobid " + jobid)){
					return ExecuteCmpResult.ABORT;
				}
				else{
					return ExecuteCmpResult.CONTINUE;
				}
			}
	
			// only the first CmpResponse is verified and used
	
			if (!RootProvisioningDevice.VerifyCmpResponse(cmpRspList.get(0),  cmpCmdId)) {
				SPPALog.e(
						"ServiceProviderProvisioningAgent",
						"Error: " + szErrorMsg + ", CMP execute command failed."
						);				
	
				if(!sendErrorResponse(client, request, jobid, ErrorCode.ROOT_ERROR,
						"Failed to process Cmp command response in jobid "
								+ jobid + "response.")){
					return ExecuteCmpResult.ABORT;
				}
				else{
					return ExecuteCmpResult.CONTINUE;
				}
			}
	
			// Only the first response goes back to the server; any others in the list are dropped.
			request.SetCmpResponse(cmpRspList.get(0));
			request.SetRequestCode(RequestCode.SUCCESS);
			
			
			return ExecuteCmpResult.SUCCESS;
		} catch (Exception e) {
			
			SPPALog.e("ServiceProviderProvisioningAgent", "Error: " + szErrorMsg + " failed, " + e);

			
			if(!sendErrorResponse(client, request, jobid, ErrorCode.CMP_FAILED,
						"Failed to execute Cmp command in jobid " + jobid + "response, " + e)){
				return ExecuteCmpResult.ABORT;
			}
			else{
				return ExecuteCmpResult.CONTINUE;
			}
		}
	}
	
	/**
	 * @brief Send device information.
	 * @param client HTTP client.
	 * @param isInstall boolean : Is Install or Uninstall.
	 * @param packageName package name.
	 * @param overwriteExisting overwrite existing TA
	 * @param forceInstall force to install TA
	 * @return true-Success, false-Fail.
	 */
	public final boolean sendDeviceInformation(IClient client, boolean isInstall, String packageName, boolean overwriteExisting, boolean forceInstall) {
		/*
		 * get device information
		 */
		Version			version	= GetVersion();
		SPContainerStructure containerstruct = GetSPContainerStructure();
		
		RequestHeader header = new RequestHeader(
				GetDeviceID(), // SUID
				appInfo.SPID(), // SPID
				appInfo.AppName(), // App Name
				appInfo.AppId(),
				packageName
				);
		
		header.SetSubscriberInfo(subscriberName, subscriberId, subscriberInfoList);
		header.SetSPUrl(providerServiceUrl);

		DeviceInformation deviceInfo = new DeviceInformation(GetContext(),
				version,
				header,
				containerstruct);
		
		// Serialization happens before connecting, so a null result returns false without opening
		// a connection.
		byte[] bData = deviceInfo.Send(isInstall, packageName, overwriteExisting, forceInstall);
		if(bData == null){
			return false;
		}
		
		// The connection is left open on success, because the first server response is read from
		// it.
		if(!client.Connect("POST")){
			return false;
		}
		
		if(!client.Send(bData)){
			client.Disconnect();
			
			return false;
		}

		return true;
	}
	
	/**
	 * @brief Send CMP request.
	 * @param client HTTP client.
	 * @param request send cmp request.
	 * @param jobid job id.
	 * @return true success false failed.
	 */
	public final boolean sendCmpRequest(IClient client, RequestCMP request, String jobid){
		request.SetJobid(jobid);
		request.RequestHeader().SetSUID(GetDeviceID());
		request.RequestHeader().SetSPID(appInfo.SPID());
		request.RequestHeader().SetAppName(appInfo.AppName());
		request.RequestHeader().SetAppId(appInfo.AppId());
		
		byte[] bData = request.Send();
		// When the request cannot be serialized, an error response is sent instead. Returning true
		// then lets the caller read the server's reply to that error.
		if(bData == null){
			if(!sendErrorResponse(client, request, jobid, ErrorCode.ROOT_ERROR,
					"Failed to serialize " + jobid + "request.")){
				return false;
			}
			else{
				return true;
			}
		}
		
		client.Disconnect();
		if(!client.Connect("POST")){
			return false;
		}
		
		if(!client.Send(bData)){
			client.Disconnect();

			return false;
		}
		
		return true;
	}
	
	/**
	 * @brief save trustedApplication.
	 * @param client HTTP client.
	 * @param response response.
	 * @param request cmp request.
	 * @param szErrorMsg error message.
	 * @return SUCCESS CONTINUE ABORT.
	 */
	public final ExecuteCmpResult saveTrustedApp(IClient client, Response response, RequestCMP request, String szErrorMsg){
		String jobid = response.ResponseHeader().JobId();
		// With no request, nothing is sent to the server, and the step is skipped as CONTINUE.
		if (listener == null) {
			SPPALog.e("ServiceProviderProvisioningAgent", "Error: " + szErrorMsg + ", save TA command failed, SPapp callback is invalid.");
			if(request != null){
				if(!sendErrorResponse(client, request,
					jobid, ErrorCode.ROOT_ERROR,
					"Failed to save TA in jobid " + jobid + " response, SPApp callback is invalid.")){
					return ExecuteCmpResult.ABORT;
				}
				else{
					return ExecuteCmpResult.CONTINUE;
				}
			}

			return ExecuteCmpResult.CONTINUE;
		}
		
		int res = listener.SaveTrustedApplicationBinary(response.Commands().Trustlet().UUID(), response.Commands().Trustlet().TA());
		// A non-zero result from the listener aborts the session. This happens whether or not the
		// error response could be sent.
		if(res != 0){
			SPPALog.e("ServiceProviderProvisioningAgent", "Error: " + szErrorMsg + " failed");
			sendErrorResponse(client, request,
					jobid, ErrorCode.CMP_FAILED,
					"Failed to save TA in jobid " + jobid + "response");
			
			return ExecuteCmpResult.ABORT;
		}
		
		if(request != null)
			request.SetRequestCode(RequestCode.SUCCESS);
		
		return ExecuteCmpResult.SUCCESS;
	}
	
	/**
	 * @deprecated
	 * @brief deleteTrustedApplication.
	 * @param client HTTP client.
	 * @param response response.
	 * @param request cmp request.
	 * @param szErrorMsg error message.
	 * @return SUCCESS CONTINUE ABORT.
	 */
	@Deprecated
	public final ExecuteCmpResult deleteTrustedApp(IClient client, Response response, RequestCMP request, String szErrorMsg){
		String jobid = response.ResponseHeader().JobId();
		
		if (listener == null) {
			SPPALog.e("ServiceProviderProvisioningAgent", "Error: " + szErrorMsg + ", delete TA command failed, SPapp callback is invalid.");
			if(!sendErrorResponse(client, request,
				jobid, ErrorCode.ROOT_ERROR,
				"Failed to delete TA in jobid " + jobid + " response, SPApp callback is invalid.")){
				return ExecuteCmpResult.ABORT;
			}
			else{
				return ExecuteCmpResult.CONTINUE;
			}
		}

		// Nothing is deleted here. The request is only marked successful, so the server sees the
		// step acknowledged.
		request.SetRequestCode(RequestCode.SUCCESS);
		
		return ExecuteCmpResult.SUCCESS;
	}
	
	/**
	 * @brief savePersoData.
	 * @param client HTTP client.
	 * @param response response.
	 * @param request cmp request.
	 * @param szErrorMsg error message.
	 * @return SUCCESS CONTINUE ABORT.
	 */
	public final ExecuteCmpResult savePersoData(IClient client, Response response, RequestCMP request, String szErrorMsg){
		if (TrustZoneConstants.Debug()) {
			SPPALog.d("ServiceProviderProvisioningAgent", "savePersoData()");
		}
		
		String jobid = response.ResponseHeader().JobId();
		if (listener == null) {
			SPPALog.e("ServiceProviderProvisioningAgent", "Error: "+ szErrorMsg + ", save Data container command failed, SPapp callback is invalid.");
			
			if(request != null){
				if(!sendErrorResponse(client, request,
						jobid, ErrorCode.ROOT_ERROR,
						"Failed to save Data container in jobid " + jobid + " response, SPApp callback is invalid.")){
					return ExecuteCmpResult.ABORT;
				}
				else{
					return ExecuteCmpResult.CONTINUE;
				}
			}
			
			return ExecuteCmpResult.CONTINUE;
		}

		// No data is stored here. Storing happens in savePersonalizationData after a CMP command.
		if(request != null)		
			request.SetRequestCode(RequestCode.SUCCESS);
		
		return ExecuteCmpResult.SUCCESS;
	}
	
	/**
	 * @brief deleteDataContainer.
	 * @param client HTTP client.
	 * @param response response.
	 * @param request cmp request.
	 * @param szErrorMsg error message.
	 * @return SUCCESS CONTINUE ABORT.
	 */
	@Deprecated
	public final ExecuteCmpResult deleteDataContainer(IClient client, Response response, RequestCMP request, String szErrorMsg){
		String jobid = null;

		if (TrustZoneConstants.Debug()) {
			SPPALog.d("ServiceProviderProvisioningAgent", "deletePersoData()");
		}
		
		jobid = response.ResponseHeader().JobId();
		if (listener == null) {
			SPPALog.e("ServiceProviderProvisioningAgent", "Error: " + szErrorMsg + ", delete Data container command failed, SPapp callback is invalid.");
			
			if(!sendErrorResponse(client, request,
					jobid, ErrorCode.ROOT_ERROR,
					"Failed to delete Data container TA in jobid " + jobid + " response, SPApp callback is invalid.")){
				return ExecuteCmpResult.ABORT;
			}
			else{
				return ExecuteCmpResult.CONTINUE;
			}
		}

		// As in deleteTrustedApp, the step is only acknowledged to the server.
		request.SetRequestCode(RequestCode.SUCCESS);		
		
		return ExecuteCmpResult.SUCCESS;
	}
	
	/**
	 * @brief acquire lock.
	 * @param client HTTP client.
	 * @param request cmp request.
	 * @param jobid job id.
	 * @param szErrorMsg error message.
	 * @return SUCCESS CONTINUE ABORT.
	 */
	public final ExecuteCmpResult acquireLock(IClient client, AbstractRequest request, String jobid, String szErrorMsg){
		// The lock is keyed on the application id. unlock releases it with the same id.
		if (!this.Lock(appInfo.AppId())) {
			if(!sendErrorResponse(client, request,
					jobid, ErrorCode.ACQUIRE_LOCK_FAILED,
					"Failed to acquire lock in jobid " + jobid + ", szErrorMsg :" + szErrorMsg)){
				return ExecuteCmpResult.ABORT;
			}
			else{
				return ExecuteCmpResult.CONTINUE;
			}
		}
		
		if (TrustZoneConstants.Debug()) {
			SPPALog.i("ServiceProviderProvisioningAgent", "lock: " + szErrorMsg);			
		}
		
		return ExecuteCmpResult.SUCCESS;
	}
	
	/**
	 * @brief receive respsone.
	 * @param client HTTP client.
	 * @param response response.
	 * @param jobid job id.
	 * @param requestAttemptIdx request attempt.
	 * @param szErrorMsg error message.
	 * @return SUCCESS CONTINUE ABORT.
	 * @throws ServiceProviderProvisioningAgentException 
	 */
	public final ExecuteCmpResult receiveResponse(IClient client, Response response, String jobid,
			int requestAttemptIdx, String szErrorMsg) throws ServiceProviderProvisioningAgentException{
		InputStream inputStream = client.Receive(null /*url*/);
		if (inputStream == null) {
			// Only the first two attempts, with requestAttemptIdx 1 and 2, send an error response
			// and ask the caller to read again. The caller bumps the index on CONTINUE, so a third
			// missing stream aborts. On the first read of a session jobid is still null, so
			// sendErrorResponse returns false and a missing stream aborts at once.
			if (requestAttemptIdx < 3) {
				if(!sendErrorResponse(client, null,
						jobid, ErrorCode.ROOT_ERROR,
						"Failed to receive SM response to previous request")){
					return ExecuteCmpResult.ABORT;
				}
				else{
					return ExecuteCmpResult.CONTINUE;
				}
			}
			
			client.Disconnect();
			return ExecuteCmpResult.ABORT;
		}
		
		if (!response.Receive(inputStream)) {
			if(!sendErrorResponse(client, null,
					jobid, ErrorCode.ROOT_ERROR,
					"Failed to parse SM response to previous request")){
					return ExecuteCmpResult.ABORT;
			}
			else{
				return ExecuteCmpResult.CONTINUE;
			}
		}
		
		// A server-side FAILURE ends the session without sending an error response back; only the
		// connection is closed.
		if (response.ResponseHeader().CommandCode().equals(String.valueOf(ResponseCode.FAILURE))){
			SPPALog.e("ServiceProviderProvisioningAgent", "Error: " + szErrorMsg + ", SM responded error " + response.ResponseHeader().ErrorMessage() + ".");
			
			client.Disconnect();
			return ExecuteCmpResult.ABORT;
		}
		
		// The first response of a session fixes the job id. Every later response must carry the
		// same one.
		if(jobid == null)
			jobid = response.ResponseHeader().JobId(); // Loads the jobid
		
		// If the response carries no job id, this check fails with jobid still null, and the error
		// send then aborts.
		if(!(jobid != null && jobid.equals(response.ResponseHeader().JobId()))){
			SPPALog.e("ServiceProviderProvisioningAgent", "Error: " + szErrorMsg + ", jobid " + jobid + " failed.");

			if(!sendErrorResponse(client, null,
					jobid, ErrorCode.ROOT_ERROR,
					"Failed to use expected jobid " + jobid + " in " +
					response.Commands().Type() + " response, received jobid " + response.ResponseHeader().JobId() + ".")){
				return ExecuteCmpResult.ABORT;
			}
			else{
				return ExecuteCmpResult.CONTINUE;
			}
		}
		
		return ExecuteCmpResult.SUCCESS;
	}
	
	/**
	 * @brief send error response.
	 * @param client HTTP client.
	 * @param request request.
	 * @param jobid job id.
	 * @param errorCode error code.
	 * @param errorMessage error message.
	 * @return true-Success,false-Fail.
	 */
	public final boolean sendErrorResponse(IClient client, AbstractRequest request, String jobid, ErrorCode errorCode, String errorMessage){
		AbstractRequest httpRequest = null;

		// Without a job id the error cannot be tied to a server job. The connection is dropped and
		// false is returned, which every caller turns into ABORT.
		if(jobid == null) {
			client.Disconnect();
			
			return false;
		}
		
		// With no request at hand, a fresh RequestCMP carries the error code and detail.
		if(request == null) {
			httpRequest = new RequestCMP();
		} else {
			httpRequest = request;
		}
		
		httpRequest.RequestHeader().SetJobId(jobid);
		httpRequest.RequestHeader().SetSUID(GetDeviceID()); // SUID
		httpRequest.RequestHeader().SetSPID(appInfo.SPID());
		httpRequest.RequestHeader().SetAppName(appInfo.AppName()); // App name
		
		httpRequest.SetErrorCode(errorCode);
		httpRequest.SetErrorDetail(errorMessage);
		
		byte[] bData = httpRequest.Send();
		if(bData == null) {
			client.Disconnect();
		
			return false;
		}
		
		// Each message to the server goes out on a new POST connection. The old one is closed
		// first, and the next receiveResponse reads from this new one.
		client.Disconnect();
		if(!client.Connect("POST")){
			return false;
		}
		
		if(!client.Send(bData)){
			client.Disconnect();

			return false;
		}

		return true;
	}
	
	/**
	 * @brief do Install.
	 */
	public final void doInstall() {
		try {
			// installPending is tested and cleared in one step before the long network exchange. A
			// second doInstall, from either Install or OnFinish, then returns without installing
			// unless the flag is set again.
			synchronized(this) {
				if(!installPending) {
					if (TrustZoneConstants.Debug()) {
						SPPALog.d("ServiceProviderProvisioningAgent", "DoInstall call onFinish container of package " + packageName);
					}
					
					return;
				}

				if (TrustZoneConstants.Debug()) {
					SPPALog.d("ServiceProviderProvisioningAgent", "DoInstall TA and container of package " + packageName);
				}
				
				installPending = false;
			}

			// A failed install is reported, but the method goes on. The container check below
			// still runs, so one failure can raise two OnError calls.
			if (!installTrustedApp(packageName, overwriteExisting, forceInstall)) {
				SPPALog.e("ServiceProviderProvisioningAgent", "Error: Provision TA Containers failed.");
				OnError(-268368880,
						"Install TA Failed");
			}
			
			// A missing container is reported and the method returns before the listener's
			// OnFinish for the package.
			if(!TAUtils.ExistTLTContainer(appInfo.SPID(), packageName)){
                OnError(-268369920,
                        "Create TLT Failed");
                
				return;
            }

			// A non-zero result from the listener's OnFinish is reported as an error.
			if(listener != null && listener.OnFinish(packageName, true) != 0){
				OnError(-268368128,
						"Load TA Failed");
            }
		} catch (ServiceProviderProvisioningAgentException e) {
			// unlock is called here whether or not the lock was taken during the exchange.
			unlock("installTA error : " + e.getMessage());

			// The retry happens at most once per agent: retried is set below and never cleared in
			// this class. It applies only when the exception message contains this exact text.
			if (!retried &&
				e.getMessage().indexOf("BEGIN_SP_AUTHENTIFICATION failed : Referenced Container is not available on the device") >= 0) {

				SPPALog.e_f("ServiceProviderProvisioningAgent", "Error: Provision TA Containers failed. %s", e.getMessage());
				
				retried = true;
				// Setting installPending again makes OnFinish start doInstall once the forced
				// provisioning completes.
				synchronized(this) {
					installPending = true;
				}

				// Forced, so the container is provisioned again even though it is reported as
				// registered.
				DoServiceProviderProvisioning(true);
			} else {
				OnError(e.GetErrorCode(), e.getMessage());
			}
		}
	}    
}
