package com.cysanix.smarttouch.sem.tools.dao;

import kr.co.cymetor.utils.LOG;

/** Answer of the telco user check: whether the subscriber matches, and the server's code. */
public class STAuthInfo extends AbstractDao {
	public String authYn = null;
	public String resultCode = null;

	public void dump(STAuthInfo info) {
		LOG.info("++ authYn : [%s]", info.authYn);
		LOG.info("++ resultCode : [%s]", info.resultCode);
	}
}
