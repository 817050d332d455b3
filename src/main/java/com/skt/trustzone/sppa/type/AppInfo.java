/*
 * Holds an application's name, id, SPID and SUID as public fields with matching getters and
 * setters. spid starts at -1, appName and suid start at null, and appId starts at 0.
 */
package com.skt.trustzone.sppa.type;

public class AppInfo
{
	public String appName = null;
	public int appId;
	public int spid = -1;
	public byte[] suid = null;
	
	public int AppId()
	{
		return this.appId;
	}
	
	public String AppName()
	{
		return this.appName;
	}
	
	public int SPID()
	{
		return this.spid;
	}
	
	public byte[] SUID()
	{
		return this.suid;
	}
	
	public void SetAppId(int appId)
	{
		this.appId = appId;
	}
	
	public void SetAppName(String appName)
	{
		this.appName = appName;
	}
	
	public void SetSPID(int spid)
	{
		this.spid = spid;
	}
	
	public void SetSUID(byte[] suid)
	{
		this.suid = suid;
	}
}
