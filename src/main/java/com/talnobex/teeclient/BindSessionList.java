/*
 * Keeps at most one BindSession per target name. Both methods hold the list's lock, so a bind and
 * an unbind on the same list do not interleave.
 */
package com.talnobex.teeclient;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The bound target services by name; a target already bound is reported as OVERLOAD.
 */
public class BindSessionList {

	public final Map<String, BindSession> sessions = new HashMap<String, BindSession>();

	public synchronized BindSession.BindReturnCode bind(Context context, String target) {
		if (sessions.containsKey(target))
			return BindSession.BindReturnCode.OVERLOAD;
		BindSession session = new BindSession(target);
		BindSession.BindReturnCode ret = session.bind(context);
		// Only an OK bind is stored, so a target that failed can be tried again. A second bind of
		// a stored target returns OVERLOAD without calling the system.
		if (ret == BindSession.BindReturnCode.OK)
			sessions.put(target, session);
		return ret;
	}

	public synchronized BindSession.BindReturnCode unbind(String target) {
		BindSession session = sessions.remove(target);
		// An unknown target gives ERROR. A known target is removed from the map before its unbind
		// runs.
		return session == null ? BindSession.BindReturnCode.ERROR : session.unbind();
	}
}
