/*
 * Binds the app to the single service that answers the target action, and holds that service's
 * binder while it is connected. bind turns the action into an explicit intent through AndroidUtils
 * and asks the system to bind with auto-create. It also keeps the context that unbind later uses.
 * The binder itself arrives later through onServiceConnected, and is cleared on disconnect or
 * unbind.
 */
package com.talnobex.teeclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.veltavio.android.util.AndroidUtils;

/**
 * One binding of the TEE client library to a target service, named by its action.
 */
public class BindSession implements ServiceConnection {

	public enum BindReturnCode { OK, OVERLOAD, ERROR }

	public final String target;
	public Context context;
	/**
	 * This stays null after bind returns OK until the system delivers onServiceConnected, so
	 * callers cannot count on it right after binding.
	 */
	public IBinder binder;

	public BindSession(String target) {
		this.target = target;
	}

	public BindReturnCode bind(Context context) {
		if (context == null || target == null)
			return BindReturnCode.ERROR;
		Intent intent = AndroidUtils.createExplicitFromImplicitIntent(context, new Intent(target));
		if (intent == null || !context.bindService(intent, this, Context.BIND_AUTO_CREATE))
			return BindReturnCode.ERROR;
		this.context = context;
		return BindReturnCode.OK;
	}

	public BindReturnCode unbind() {
		context.unbindService(this);
		binder = null;
		return BindReturnCode.OK;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		binder = service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		binder = null;
	}
}
