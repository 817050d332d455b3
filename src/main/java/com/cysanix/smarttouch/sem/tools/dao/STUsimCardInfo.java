package com.cysanix.smarttouch.sem.tools.dao;

/** The USIM as the USP server describes it. */
public class STUsimCardInfo extends AbstractDao {
	public String cardId = null;
	public String cardType = null;
	public String[] applets = null;

	@Override
	public String toString() {
		return "cardId[" + cardId + "] cardType[" + cardType + "] applets[" + (applets == null ? 0 : applets.length) + "]";
	}
}
