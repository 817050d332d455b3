/*
 * Lists the three outcomes a response can report: more commands follow, close, or failure.
 */
package com.skt.trustzone.sppa.response.constant;

public enum ResponseCode
{
	COMMANDS_FOLLOWING,
	CLOSE,
	FAILURE
}
