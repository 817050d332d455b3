/*
 * Factory that maps a constants object to the matching connector or support implementation for one
 * of five secure media families. Both methods test the same sub-interfaces in the same order. Each
 * passes the context and the cast constants to the chosen constructor, so one constants object
 * yields a connector and a supporter of the same family.
 */
package com.veltavio.secure.media;

import android.content.Context;

import com.veltavio.secure.constant.ISecureConstants;
import com.veltavio.secure.tap.ITAPConstants;
import com.veltavio.secure.tap.TAPConnector;
import com.veltavio.secure.tap.TAPSupport;
import com.veltavio.secure.tz.ITZConstants;
import com.veltavio.secure.tz.TZConnector;
import com.veltavio.secure.tz.TZSupport;
import com.veltavio.secure.usimkt.IKTUSIMConstants;
import com.veltavio.secure.usimkt.KTUSIMConnector;
import com.veltavio.secure.usimkt.KTUSIMSupport;
import com.veltavio.secure.usimlgu.ILGUUSIMConstans;
import com.veltavio.secure.usimlgu.LGUUSIMConnector;
import com.veltavio.secure.usimlgu.LGUUSIMSupport;
import com.veltavio.secure.usimskt.ISKTUSIMConstants;
import com.veltavio.secure.usimskt.SKTUSIMConnector;
import com.veltavio.secure.usimskt.SKTUSIMSupport;

public class ConnectManager {
	public static final IConnector CreateConnector(Context context, ISecureConstants constants) {
		IConnector connector = null;

		// The first match wins. An object that implements several family interfaces is matched as
		// ISKTUSIMConstants first, then ITZConstants, ILGUUSIMConstans, IKTUSIMConstants and
		// ITAPConstants.
		if(constants instanceof ISKTUSIMConstants)
		{
			connector = new SKTUSIMConnector(context, (ISKTUSIMConstants) constants);
		}
		else if(constants instanceof ITZConstants)
		{
			connector = new TZConnector(context, (ITZConstants) constants);
		}
		else if(constants instanceof ILGUUSIMConstans)
		{
			connector = new LGUUSIMConnector(context, (ILGUUSIMConstans) constants);
		}
		else if(constants instanceof IKTUSIMConstants)
		{
			connector = new KTUSIMConnector(context, (IKTUSIMConstants) constants);
		}
		else if(constants instanceof ITAPConstants)
		{
			connector = new TAPConnector(context, (ITAPConstants) constants);
		}
		
		// This stays null when the object implements none of the five interfaces, so callers must
		// handle a null connector.
		return connector;
	}
	
	/**
	 * Keep this chain in the same order as CreateConnector so both factories pick the same family
	 * for one object.
	 */
	public static final ISupport CreateSupporter(Context context, ISecureConstants constants) {
		ISupport supporter = null;

		if(constants instanceof ISKTUSIMConstants)
		{
			supporter = new SKTUSIMSupport(context, (ISKTUSIMConstants) constants);
		}
		else if(constants instanceof ITZConstants)
		{
			supporter = new TZSupport(context, (ITZConstants) constants);
		}
		else if(constants instanceof ILGUUSIMConstans)
		{
			supporter = new LGUUSIMSupport(context, (ILGUUSIMConstans) constants);
		}
		else if(constants instanceof IKTUSIMConstants)
		{
			supporter = new KTUSIMSupport(context, (IKTUSIMConstants) constants);
		}
		else if(constants instanceof ITAPConstants)
		{
			supporter = new TAPSupport(context, (ITAPConstants) constants);
		}
		
		return supporter;
	}
}
