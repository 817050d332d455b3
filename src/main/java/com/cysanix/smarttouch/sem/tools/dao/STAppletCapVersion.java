package com.cysanix.smarttouch.sem.tools.dao;

/** The CAP file versions of an applet: the one the server can install and the one on the card. */
public class STAppletCapVersion extends AbstractDao {
	public String installableAppletCapVersion = null;
	public String installedAppletCapVersion = null;

	public void setInstallableAppletCapVersion(String version) {
		this.installableAppletCapVersion = version;
	}

	public void setInstalledAppletCapVersion(String version) {
		this.installedAppletCapVersion = version;
	}

	@Override
	public String toString() {
		return "installable[" + installableAppletCapVersion + "] installed[" + installedAppletCapVersion + "]";
	}
}
