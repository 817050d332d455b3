/*
 * Reports device support to an ISupportMediaCallback: run() passes the model number, firmware
 * version, the value 2, and 'N' below Jelly Bean or 'Y' from Jelly Bean on. No support cache is
 * kept: saving does nothing and loading always reports false.
 */
package com.veltavio.secure.tap;

import android.content.Context;
import android.os.Build;

import com.veltavio.secure.callback.ISupportMediaCallback;
import com.veltavio.secure.media.ISupport;
import com.skt.trustzone.sppa.util.PhoneInformation;

public class TAPSupport implements ISupport {
	public static final String 		TAG = "TAPSupport";
	
	public ISupportMediaCallback	m_Support = null;
	public Context					m_Context = null;
	public ITAPConstants				m_Constants = null;
	public PhoneInformation		m_Phone = null;

	public TAPSupport(Context _context, ITAPConstants _constants){
		m_Context = _context;
		m_Constants = _constants;
		
		m_Phone = new PhoneInformation(m_Context);
	}
	
	@Override
	public void run(ISupportMediaCallback _supportCallback) {
		m_Support = _supportCallback;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 2, 'N');
		else
			m_Support.OnResponse(m_Phone.ModelNo(), m_Phone.FWVersion(), 2, 'Y');
	}

	@Override
	public void saveSupportCache() {
	}

	@Override
	public boolean loadSupportCache() {
		return false;
	}

}
