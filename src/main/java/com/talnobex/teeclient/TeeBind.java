/*
 * Exposes static bind and unbind calls that forward a target name to one shared BindSessionList
 * and turn its BindReturnCode into an int: OK gives 0, OVERLOAD gives 1, any other code gives 2.
 */
package com.talnobex.teeclient;

import android.content.Context;
import android.util.Log;

public class TeeBind
{
	public static Context cont_;
	public static final String LOG_TAG = TeeBind.class.getSimpleName() + "_JAVA";
	public static BindSessionList session_list_ = new BindSessionList();


	public static int bind(String target)
	{
		Log.i(LOG_TAG, "bind");
		Log.d(LOG_TAG, "    Target : "+target);



		// Passes the context stored by registerContext; until that runs, cont_ is null.
		BindSession.BindReturnCode eval = session_list_.bind(cont_, target);

		switch(eval)
		{
		default:
			return(2);
		case OVERLOAD:
			return(1);
		case OK:
			return (0);
		}
	}

	public static void registerContext(Context cont)
	{
		Log.i(LOG_TAG, "registerContext");

		cont_ = cont.getApplicationContext();
	}

	public static int unbind(String target)
	{
		Log.i(LOG_TAG, "unbind");
		Log.d(LOG_TAG, "    Target : "+target);

		// Unlike bind, no context is passed here.
		BindSession.BindReturnCode eval = session_list_.unbind(target);
		switch(eval)
		{
		default:
			return(2);
		case OVERLOAD:
			return(1);
		case OK:
			return (0);
		}
	}




}
