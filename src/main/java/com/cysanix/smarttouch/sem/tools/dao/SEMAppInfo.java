package com.cysanix.smarttouch.sem.tools.dao;

/** A component right of the calling app, as the right check returned it. */
public class SEMAppInfo extends AbstractDao {
	public String compId = null;
	public String pkgName = null;

	public SEMAppInfo(String compId, String pkgName) {
		this.compId = compId;
		this.pkgName = pkgName;
	}

	public String getPkgName() {
		return pkgName;
	}
}
