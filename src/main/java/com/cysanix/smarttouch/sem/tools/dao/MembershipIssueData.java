package com.cysanix.smarttouch.sem.tools.dao;

/**
 * Values of a membership to issue to the Mobile Touch applet: partner code (hex byte, also the
 * record number), franchise service code and track information.
 */
public class MembershipIssueData extends AbstractDao {
	public String ptcode = null;
	public String fsercode = null;
	public String trackinfo = null;

	public String getPtcode() {
		return ptcode;
	}

	public void setPtcode(String ptcode) {
		this.ptcode = ptcode;
	}

	public String getFsercode() {
		return fsercode;
	}

	public void setFsercode(String fsercode) {
		this.fsercode = fsercode;
	}

	public String getTrackinfo() {
		return trackinfo;
	}

	public void setTrackinfo(String trackinfo) {
		this.trackinfo = trackinfo;
	}
}
