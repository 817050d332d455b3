package com.cysanix.smarttouch.sem;

import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

/**
 * The client's listener of a component: connection state (50 connected, else a negative state)
 * and the progress and result of its asynchronous APIs, all told on the component's handler.
 */
public interface SEManagerConnection {
	void onServiceConnected(String compId);
	void onServiceDisconnected(String compId, int state);
	void onDispatchAPI(SEMDispatchData dispatchData);
	void onResultAPI(SEMResultData resultData);
}
