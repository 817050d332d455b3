/*
 * Mutable holder for one API result delivered to onResultAPI. Both factories build a new object;
 * the three-argument one sets every field at once and is used by Perso's failure path with null
 * data.
 */
package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/** Result of an asynchronous API: its type, result code and data (a tid, a status or a bean). */
public class SEMResultData extends AbstractDao {
	public APITypeCode type = null;
	public APIResultCode resultCode = null;
	/**
	 * Transient: data is left out when the object is serialized, so a deserialized result has null
	 * data.
	 */
	public transient Object data = null;

	public static SEMResultData getInstance() {
		return new SEMResultData();
	}

	public static SEMResultData getInstance(APITypeCode type, APIResultCode resultCode, Object data) {
		SEMResultData result = new SEMResultData();
		result.setType(type);
		result.setResultCode(resultCode);
		result.setData(data);
		return result;
	}

	public APITypeCode getType() {
		return type;
	}

	public void setType(APITypeCode type) {
		this.type = type;
	}

	public APIResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(APIResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
