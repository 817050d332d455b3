/*
 * 'P' pair with a StringData value. The pair name's text is set to strName, so that name is
 * written on the wire.
 */
package com.veltavio.secure.channel.command.type;

public class StringStringValueData extends StringValueData<StringData> {
	public StringStringValueData(String strName) {
		super(strName, new StringData(strName));
		GetPairName().Set(strName);
	}
}
