/*
 * Plain holder for two USIM identifiers; dump logs the fields of its argument, not of this object.
 */
package com.cysanix.smarttouch.sem.tools.dao;

import kr.co.cymetor.utils.LOG;

/** ICCID and IMSI of the USIM. */
public class STUSIMInfo extends AbstractDao {
	public String iccid = null;
	public String imsi = null;

	public void dump(STUSIMInfo info) {
		LOG.info("++ iccid : [%s]", info.iccid);
		LOG.info("++ imsi : [%s]", info.imsi);
	}
}
