package com.cysanix.smarttouch.sem;

/**
 * A component as GlobalRepository sees it: told the outcome of its right check and of the agent's
 * connection (50 connected, else a negative state).
 */
public interface USPObserver {
	void update(int state);
}
