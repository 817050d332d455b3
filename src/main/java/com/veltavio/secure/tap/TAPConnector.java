/*
 * Adapts TAPClient to the ATConnector interface. initialize() creates the client, starts TA
 * installation and then waits for the connection status to reach 6. onInstallTACompleted() opens
 * the trustlet and reports storage loading when the install succeeds. transmit() forwards commands
 * to the open trustlet, and Disconnect() closes it and drops the client.
 */
package com.veltavio.secure.tap;

import android.content.Context;

import com.veltavio.android.util.ATLog;
import com.veltavio.android.util.SPPALog;
import com.veltavio.secure.media.impl.ATConnector;
import com.skt.trustzone.sppa.exception.TAException;
import com.talnobex.components.thpagent.event.Outcome;
import com.talnobex.components.thpagent.listener.InstallTAListener;

import java.io.IOException;

public class TAPConnector extends ATConnector implements InstallTAListener {
	public static final String TAG = "TAPConnector";
	
	public TAPClient	m_Client = null;
	public ITAPConstants	m_TAPConstant = null;
	
	public TAPConnector(Context _context, ITAPConstants _constants){
		super(_context, _constants, 2);
		
		m_Context = _context;
		m_TAPConstant = _constants;
	}
	
	/**
	 * A private overload, not Object.finalize(); it is reached only through _finalize().
	 */
	private void finalize(boolean _bCallFromDestroy) {
		Disconnect();
	}
	
	@Override
	public int Connect() {
		// Does nothing and reports 1; connecting happens in initialize().
		return 1;
		}
	
	@Override
	public int Disconnect() {
		// CloseTrustlet() runs first, so the client's own Disconnect() finds no UUID recorded and
		// closes the device only if it is still flagged open.
		if(m_Client != null){
			m_Client.CloseTrustlet(m_TAPConstant.GetUUID());
			m_Client.Disconnect();
			
			m_Client = null;
			setConnectionStatus(0);
		}
		
		return 0;
	}
	
	@Override
	public void _finalize() {
		finalize(false);
	}
	
	@Override
	public int initialize() {
		int nConnectionStatus = -1;
		
		nConnectionStatus = ConnectionStatus();
		// Status -1 fails at once, and 6 means storage is already ready. 0 creates the client if
		// needed and starts the connect, and any other value falls through to the waiting below.
		switch(nConnectionStatus){
			case -1:
				OnError(-268435454, "Failed Initialize");
				return -268435454;
			case 6:
				OnLoadStorage(false);
				return 0;
			case 0:
				if(m_Client == null){
					m_Client = new TAPClient(m_Context, m_TAPConstant, this);
				}
				initialize(false);
				break;
		}
		
		// With a storage callback set there is one check and no polling: any status other than 6
		// returns the failure code.
		if(m_StorageLoaderCallback != null){
			nConnectionStatus = ConnectionStatus();
			if(nConnectionStatus == 6){
				OnLoadStorage(false);
				return 0;
			}
			else{
				return -268435454;
			}
		}
		
		// Poll the connection status for up to 10 seconds
		for(int nIdx = 0 ; nIdx < 10 ; ++nIdx){
			nConnectionStatus = ConnectionStatus();
			switch(nConnectionStatus){
				case -1:
					OnLoadStorage(false);
					return -268435454;
				case 6:
					OnLoadStorage(false);
					return 0;
			}
			
			// An interrupted sleep is logged and polling goes on; after ten rounds without -1 or 6
			// the method returns 1.
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException _e) {
				ATLog.e(_e);
			}
		}
		
		return 1;
	}

	@Override
	public int initializeStatus() {
		int nConnectionStatus = -1;
		
		nConnectionStatus = ConnectionStatus();
		switch(nConnectionStatus){
			case -1:
				OnError(-268435454, "Failed Initialize");
				return -268435454;
			case 6:
				OnLoadStorage(false);
				return 0;
			case 0:
				if(m_Client == null){
					m_Client = new TAPClient(m_Context, m_TAPConstant, this);
				}
				initialize(false);
				break;
		}
		
		if(m_StorageLoaderCallback != null){
			nConnectionStatus = ConnectionStatus();
			if(nConnectionStatus == 6){
				OnLoadStorage(false);
				return 0;
			}
			else{
				return -268435454;
			}
		}
		
		// Poll the connection status for up to 10 seconds
		for(int nIdx = 0 ; nIdx < 10 ; ++nIdx){
			nConnectionStatus = ConnectionStatus();
			switch(nConnectionStatus){
				case -1:
					OnLoadStorage(false);
					return -268435454;
				case 6:
					OnLoadStorage(false);
					return 0;
			}
			
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException _e) {
				ATLog.e(_e);
			}
		}
		
		return 1;
	}	
	
	@Override
	public byte[] transmit(byte _cla, byte _instruction, byte _p1, byte _p2, byte[] _command_data, int _n_max) throws IOException{
		// Without a client open on the configured UUID, returns an empty array instead of
		// throwing.
		if(m_Client != null && m_Client.IsOpenTrustlet(m_TAPConstant.GetUUID()) == true){
			try{
				m_Request = ATConnector.MakeRequest(_cla, _instruction, _p1, _p2, _command_data);
				// Goes through the five-argument Execute(), so the response buffer is always 4096
				// bytes; the reply ends with the two status bytes.
				return m_Client.Execute(_cla, _instruction, _p1, _p2, _command_data);
			}
			catch(TAException _exception){
				ATLog.e(_exception);
				// TAException is turned into IOException carrying its message, matching this
				// method's throws clause.
				throw new IOException("TAException : "+_exception.getMessage());
			}
		}
		
		return new byte[0];
	}
	
	private void initialize(boolean _bForce) {
		OnProgress(41, 4);
		
		try {
			// Status 2 is set once the install request is issued; the session itself is opened
			// later in onInstallTACompleted().
			m_Client.Connect();
			setConnectionStatus(2);
		}
		catch (TAException _exception) {
			setConnectionStatus(-1);
			
			OnError(-1048573, "TAClient connect failed");
		}
	}
	
	public final void OnServiceStart(){
			OnLoadStorage(true);
		}
	
	public final void OnServiceStop(int _errorCode, String _errorMessage){
			OnError(_errorCode, _errorMessage);
			Disconnect();
			
			ATLog.e(TAG, _errorMessage);		
		}

	/**
	 * @category InstallTAListener Implementation
	 */
	@Override
	public void onInstallTACompleted(Outcome _outcome) {
		switch (_outcome.getEventType()) {
			case SUCCESSFUL:
				
				SPPALog.d(TAPConnector.TAG, "onInstallTACompleted::SUCCESSFUL");
				
				// The trustlet is opened before OnServiceStart() reports storage loading with
				// true.
				m_Client.OpenTrustlet(m_TAPConstant.GetUUID());
				OnServiceStart();
				
				break;
			case ERROR:
				// An install error stops the service, so the storage callback hears of it.
				SPPALog.e(TAPConnector.TAG, "onInstallTACompleted::ERROR");
				OnServiceStop(-1048573, "TA install failed");
				break;
			default :
				break;
		}
	}
}
