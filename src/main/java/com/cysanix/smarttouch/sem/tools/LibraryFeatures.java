/*
 * Keeps process-wide mode flags and the version string in static fields; server mode wins, so
 * while realServer is true, release stays true.
 */
package com.cysanix.smarttouch.sem.tools;

public class LibraryFeatures {
	//RELEASE Mode
	public static boolean release = true;

	//Server Mode
	public static boolean realServer = true;

	//SemVersion
	public final static String SEM_VERSION = "2.3";

	public static boolean isREAL_SERVER(){
		return realServer;
	}

	public static boolean isRELEASE(){
		return release;
	}
	
	public static void setREAL_SERVER(boolean realServer){
		LibraryFeatures.realServer = realServer;
		
		if(LibraryFeatures.realServer)
			release = true;
	}

	public static void setRELEASE(boolean release){
		LibraryFeatures.release = release;
		
		// Checked after the assignment, so setRELEASE(false) has no effect while realServer is
		// true.
		if(LibraryFeatures.realServer)
			LibraryFeatures.release = true;
	}
	
	public static String getSemVersion(){
		return "2.3";
	}
}
