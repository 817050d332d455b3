/*
 * Contract for values that read themselves from an ATByteArrayInputStream and write into an
 * ATByteArrayOutputStream; Write returns the stream it was given so calls can be chained.
 */
package com.veltavio.secure.channel;

import com.veltavio.secure.channel.io.ATByteArrayInputStream;
import com.veltavio.secure.channel.io.ATByteArrayOutputStream;
import com.veltavio.secure.exception.SecureException;

import java.io.IOException;

public interface IDataType {
	public abstract void Read(ATByteArrayInputStream in) throws SecureException,IOException;
	public abstract ATByteArrayOutputStream Write(ATByteArrayOutputStream out) throws SecureException,IOException;
}
