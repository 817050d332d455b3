/*
 * Carries one ticket issue record as thirteen public string fields, each starting as null, with
 * one getter and one setter per field that only read or assign that same field.
 */
package com.cysanix.smarttouch.sem.tools.dao;

public class TicketIssueData extends AbstractDao {

	/**
	 * No field is validated, trimmed or converted here, so any getter returns null until its
	 * setter runs or the public field is assigned directly; both routes touch the same variable.
	 */
	public String ptcode = null;
	public String fsercode = null;
	public String fseecode = null;
	public String bookingno = null;
	public String title = null;
	public String pavilion = null;
	public String runningtime = null;
	public String type = null;
	public String seatno = null;
	public String ticketid = null;
	public String authcode = null;
	public String status = null;
	public String expinfo = null;
	
	
	/**
	 * Getters hand back the stored reference unchanged, so callers must handle null for any field
	 * that was never set.
	 */
	public String getAuthcode() {
		return authcode;
	}
	public String getBookingno() {
		return bookingno;
	}
	public String getExpinfo() {
		return expinfo;
	}
	public String getFseecode() {
		return fseecode;
	}
	public String getFsercode() {
		return fsercode;
	}
	public String getPavilion() {
		return pavilion;
	}
	public String getPtcode() {
		return ptcode;
	}
	public String getRunningtime() {
		return runningtime;
	}
	public String getSeatno() {
		return seatno;
	}
	public String getStatus() {
		return status;
	}
	public String getTicketid() {
		return ticketid;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	/**
	 * Setters accept null and overwrite the earlier value without any check, so the last
	 * assignment wins.
	 */
	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}
	public void setBookingno(String bookingno) {
		this.bookingno = bookingno;
	}
	public void setExpinfo(String expinfo) {
		this.expinfo = expinfo;
	}
	public void setFseecode(String fseecode) {
		this.fseecode = fseecode;
	}
	public void setFsercode(String fsercode) {
		this.fsercode = fsercode;
	}
	public void setPavilion(String pavilion) {
		this.pavilion = pavilion;
	}
	public void setPtcode(String ptcode) {
		this.ptcode = ptcode;
	}
	public void setRunningtime(String runningtime) {
		this.runningtime = runningtime;
	}
	public void setSeatno(String seatno) {
		this.seatno = seatno;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTicketid(String ticketid) {
		this.ticketid = ticketid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
