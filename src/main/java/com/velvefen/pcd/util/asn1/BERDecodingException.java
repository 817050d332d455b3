/*
 * An IOException that records the decoder's offset when it is created and adds it to the message,
 * pointing to where decoding failed.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;

/**
 * Decoding exception with a byte-based location
 */
public class BERDecodingException extends IOException
{

    public long offset;

    public BERDecodingException(BERDecoder decoder, String message)
    {
	super(message);
	this.offset = decoder.getCurrentOffset();
    }

    @Override
    public String getMessage()
    {
	return super.getMessage() + " (offset " + offset + ")";
    }
}
