package com.cysanix.smarttouch.sem.tools.dao;

/** Life cycle of an applet on the card as the USP server knows it: NONE, INSTALLED, LOCKED, BLOCKED or DELETED. */
public class STAppletStatus extends AbstractDao {
	public String appletLifeCycle = null;

	public STAppletStatus(String appletLifeCycle) {
		this.appletLifeCycle = appletLifeCycle;
	}

	public String getAppletLifeCycle() {
		return appletLifeCycle;
	}

	@Override
	public String toString() {
		return appletLifeCycle;
	}
}
