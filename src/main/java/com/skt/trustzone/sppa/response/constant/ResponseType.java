/*
 * Lists the kinds of response content: a CMP command, a TA, continued data, or unknown.
 */
package com.skt.trustzone.sppa.response.constant;

public enum ResponseType
{
	CMP_COMMAND,
	TA,
	DATA_CONT,
	UNKNOWN
}
