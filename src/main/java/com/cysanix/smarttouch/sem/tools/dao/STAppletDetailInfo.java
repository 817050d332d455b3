package com.cysanix.smarttouch.sem.tools.dao;

/** An applet as the USP server describes it. */
public class STAppletDetailInfo extends AbstractDao {
	public String aid = null;
	public String name = null;
	public String version = null;
	public String lifeCycle = null;

	@Override
	public String toString() {
		return "aid[" + aid + "] name[" + name + "] version[" + version + "] lifeCycle[" + lifeCycle + "]";
	}
}
