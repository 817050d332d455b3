/*
 * Pair whose name text is "TIME" and whose value is an eight-byte LongData.
 */
package com.veltavio.secure.channel.command.type;

/**
 * Time Stamp
 */
public class TimeStamp extends StringValueData<LongData> {
	public TimeStamp() {
		super("TimeStamp", new LongData("TimeStamp"));
		GetPairName().Set("TIME");
	}
}
