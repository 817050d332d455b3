/*
 * Remembers whether the device's current MDN matches the one stored last time. saveSupportCache
 * writes m_Phone.MDN() to the private SmartOnePass preferences under the UserData key.
 * loadSupportCache returns true only when that stored value is non-empty and equal to the current
 * MDN.
 */
package com.veltavio.secure.media.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.callback.ISupportMediaCallback;
import com.veltavio.secure.media.ISupport;
import com.skt.trustzone.sppa.util.PhoneInformation;

/**
 * Support
 * SE Card에 대한 정보를 제공한다.
 */
public abstract class ATSupport implements ISupport {
	
	public static String TAG 					= "ATSupport";
	
	public Context 	m_Context 				= null;
	
	public PhoneInformation m_Phone 			= null;
	
	public SharedPreferences mPreferences 	= null;
	
	public final String PREF_KEY_USER_DATA 	= "UserData";	//전화번호
	public final String SHARED_PREF_NAME 		= "SmartOnePass";
	
	public ISupportMediaCallback m_Support 	= null;
	
	/**
	 * Constructor 
	 * 
	 * @param context
	 */
	public ATSupport(Context context) {
		
		this.m_Context = context;
		
		m_Phone = new PhoneInformation(m_Context);
		
		mPreferences = m_Context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.veltavio.secure.media.ISupport#loadSupportCache()
	 */
	@Override
	public final boolean loadSupportCache() {
		
		// A missing key yields an empty string, so before any save this method returns false.
		String savedData 	= mPreferences.getString(PREF_KEY_USER_DATA, "");
		String savedMdn 	= m_Phone.MDN();
		
		ATLog.d_f(TAG, "savedData[%s]", savedData);
	
		if (savedData.length() > 0) {
		
			ATLog.d_f(TAG, "savedMdn[%s]", savedData);
			
			// An empty current MDN also returns false. Example: stored 01012345678 and current
			// 01012345678 gives true, while any difference or an empty MDN gives false.
			if (TextUtils.isEmpty(savedData) 
					|| TextUtils.isEmpty(savedMdn)) {
				
				return false;
				
			} else if (savedData.equals(savedMdn)) {
				
				ATLog.d_f(TAG, "savedMdn[%s], currentMdn[%s]", savedData, savedMdn);
				
				ATLog.d(TAG, "Use Caching Data!!!");
				
				return true;
			}		
		}
		
		return false;
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.veltavio.secure.media.ISupport#saveSupportCache()
	 */
	@Override
	public final void saveSupportCache() {
		
		String savedMdn = m_Phone.MDN();
		
		ATLog.d_f(TAG, "SaveUserData[%s]", savedMdn);
		
		// commit writes to storage synchronously before the method returns.
		mPreferences.edit().putString(PREF_KEY_USER_DATA, savedMdn).commit();
		
	}
	
}
