/*
 * Encodes Java values as DER tag-length-value bytes. The static entry points all funnel into
 * encode, which picks a ValueEncoder by runtime type and resolves the tag from a forced tag, class
 * annotations or the codec default. It then either returns a computed size, when output is null,
 * or writes tag, length and content to an instance's stream. An instance adds up bytesWritten and
 * skips the stream when it is null. An explicit tag wraps a complete inner encoding, which encode
 * produces by calling itself with no forced tag.
 */
package com.velvefen.pcd.util.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.List;

import unnamed.ByteArrayDERValueEncoder;
import unnamed.IntegerDERValueEncoder;

public final class DEREncoder {

    /**
     * Contract for writing the contents of DER values.
     */
    public static abstract class ValueEncoder {

        /**
         * Writes only the contents octets; encode writes the tag and length around them, so
         * implementations must not write their own header.
         */
        public abstract void writeContent(DEREncoder output, Object o)
                throws IOException;

        /**
         * Must equal the number of bytes writeContent emits, because encode writes this figure as
         * the DER length before the content.
         */
        public abstract int getEncodedLength(Object o) throws IOException;

        /**
         * Returns default tag for this value.
         * @param o the value to encode.
         */
        public abstract ASN1TagValue getDefaultTag(Object o);

        /**
         * Primitive by default; returning true makes writeTag set the constructed bit 0x20.
         */
        public boolean isConstructed(Object o) {
            return false;
        }
    }

    /**
     * Produces the full tag, length and content, taking the tag from the value's class annotations
     * or its codec default; the checked IOException is rethrown unchecked.
     */
    public static byte[] getDEREncoded(Object data) {
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            DEREncoder output = new DEREncoder(result);
            output.writeObject(null, data);
            return result.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts content bytes only; for an explicit tag the content is the whole inner encoding, tag
     * and length included.
     */
    public static int getContentLength(ASN1TagValue tag, Object data) {
        try {
            return encode(null, true, tag, data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One leading byte plus one byte per 7-bit group of a high tag number. Example: 74 needs one
     * group, giving 2; 200 shifts twice to zero, giving 3.
     */
    public static int getTagLength(ASN1TagValue tag) {
        int tagNumber = tag.getNumber();
        if (tagNumber < 0x1F) {
            return 1;
        }

        int encodedTagLength = 1;
        while (tagNumber != 0) {
            ++encodedTagLength;
            tagNumber = tagNumber >>> 7;
        }

        return encodedTagLength;
    }

    /**
     * Short form up to 127 takes one byte; longer lengths take a prefix byte plus their big-endian
     * byte count. Example: 300 shifts to 1 then 0, so l is 2 and the result is 3.
     */
    public static int getLengthLength(int length) {
        if (length < 0) {
            throw new NegativeArraySizeException();

        } else if (length <= 127) {
            return 1;

        } else {
            int l = 0;
            while (length != 0) {
                ++l;
                length = length >>> 8;
            }
            return l + 1;
        }
    }

    public static int getObjectLength(ASN1TagValue tag, Object data) {
        try {
            return encode(null, false, tag, data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extract 'raw' DER-like value encoding (without the tag+length encoding).
     */
    public static byte[] getValueOctets(Object data) {
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            DEREncoder output = new DEREncoder(result);
            output.writeValue(null, data);
            return result.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static ValueEncoder getValueEncoder(Object data) {

        if (data == null) {
            return ASN1NULL.nullCodec;

        } else {
            final Class dataClass = data.getClass();

            if (data instanceof Integer
                    || data instanceof BigInteger
                    || data instanceof Byte
                    || data instanceof Long
                    || data instanceof Short) {
                return IntegerDERValueEncoder.INSTANCE;

            } else if (data instanceof byte[]) {
                return ByteArrayDERValueEncoder.INSTANCE;

            } else if (data instanceof ASN1BitString) {
                return ASN1BitString.bitStringCodec;

            } else if (data instanceof Boolean) {
                return ASN1Boolean.booleanCodec;

            } else if (data instanceof ASN1Oid) {
                return ASN1Oid.OID_ENCODER;

            } else if (data instanceof ASN1NULL) {
                return ASN1NULL.nullCodec;

            } else if (dataClass.isAnnotationPresent(ASN1Sequence.class)) {
                return ASN1SequenceDERValueEncoder.INSTANCE;

            } else if (dataClass.isAnnotationPresent(ASN1Set.class)) {
                return ASN1SetDERValueEncoder.INSTANCE;

            } else if (dataClass.isAnnotationPresent(ASN1Type.class)) {
                return ASN1TypeDERValueEncoder.instance;

            } else if (data instanceof List
                    || data instanceof Object[]) {
                return ASN1SequenceListDERValueEncoder.INSTANCE;

            } else {
                throw new IllegalArgumentException(String.format(
                        "Unsupported type: cannot be encoded: %s", dataClass));
            }
        }
    }

    /**
     * Without output it returns a byte count, either contents only or full; with output it writes
     * and returns 0. The tag comes from tagToForce, then the class annotations of data, then the
     * codec default.
     */
    public static int encode(DEREncoder output, boolean contentsOnly,
            ASN1TagValue tagToForce, Object data) throws IOException {
        // Only a caller-supplied tag is checked; a UNIVERSAL tag read from annotations afterwards,
        // as on UTF8String, passes.
        if (tagToForce != null
                && tagToForce.getASN1Class() == ASN1Class.UNIVERSAL) {
            throw new IllegalArgumentException(String.format(
                    "Invalid tag, can't be UNIVERSAL: %s", tagToForce));
        }

        if (tagToForce == null && data != null) {
            tagToForce = ASN1TagValue.fromAnnotations(
                    data.getClass());
        }

        // find appropriate codec for the value
        final DEREncoder.ValueEncoder valueEncoder = getValueEncoder(data);
        final boolean constructed = valueEncoder.isConstructed(data);

        // get tag for the value
        ASN1TagValue asn1Tag = tagToForce;
        if (asn1Tag == null) {
            asn1Tag = valueEncoder.getDefaultTag(data);
        }

        // no output: only compute the length
        if (output == null) {
            // An explicit tag wraps a complete inner encoding, so its content length is that
            // encoding's full size from a recursive call with no forced tag; an implicit tag
            // counts only the codec's bytes.
            final int valueLength = !asn1Tag.explicit ? (valueEncoder
                    .getEncodedLength(data))
                    : encode(null, false, null, data);

            if (contentsOnly) {
                return valueLength;

            } else {
                // Example: implicit APPLICATION 74 over 10 content bytes gives 2 + 1 + 10 = 13.
                return DEREncoder.getTagLength(asn1Tag)
                        + DEREncoder.getLengthLength(valueLength) + valueLength;
            }

        } else {
            if (contentsOnly) {

                // print contents (no tag, no length)
                if (!asn1Tag.explicit) {
                    valueEncoder.writeContent(output, data);
                } else {
                    encode(output, false, null, data);
                }
                return 0;

            } else {
                // expected length
                int length = !asn1Tag.explicit ? valueEncoder
                        .getEncodedLength(data) : encode(null, false, null, data);

                // print tag
                output.writeTag(constructed || asn1Tag.explicit, asn1Tag);

                // print length
                output.writeLength(length);

                // print content
                if (!asn1Tag.explicit) {
                    valueEncoder.writeContent(output, data);
                } else {
                    encode(output, false, null, data);
                }

                return 0;
            }
        }
    }

    /**
     * May be null; writeBytes then only advances bytesWritten.
     */
    public OutputStream output;

    /**
     * Counts every byte passed to writeBytes, whether or not a stream is attached.
     */
    public int bytesWritten;

    public DEREncoder(final OutputStream output) {
        this.output = output;
    }

    public int getLength() {
        return this.bytesWritten;
    }

    /**
     * The cast keeps the low 8 bits, which writeLength relies on when it passes shifted values.
     */
    public void writeByte(final int b) throws IOException {
        this.writeBytes(new byte[] {
            (byte) b
        }, 0, 1);
    }

    public void writeBytes(final byte[] data) throws IOException {
        writeBytes(data, 0, data.length);
    }

    /**
     * A non-positive len writes nothing, even when start is out of range; otherwise start and len
     * must lie within data.
     */
    public void writeBytes(final byte[] data, final int start, final int len)
            throws IOException {
        final int dataLen = data.length;

        if (len > 0) {
            if (start >= dataLen || len > dataLen - start) {
                throw new ArrayIndexOutOfBoundsException();
            } else {
                this.bytesWritten += len;

                if (output != null) {
                    output.write(data, start, len);
                }
            }
        }
    }

    /**
     * Example: 5 becomes the single byte 05; 300 needs two bytes, so it writes 82 then 01 2C, the
     * 0x80 bit marking the long form.
     */
    public void writeLength(int length) throws IOException {
        if (length < 0) {
            throw new NegativeArraySizeException();
        } else if (length <= 127) {
            this.writeByte(length);
        } else {
            // calc length length
            int l = 0;
            int i = length;
            while (i != 0) {
                l++;
                i = i >>> 8;
            }

            // print length length
            this.writeByte(l | 0x80);
            for (; l != 0; l--) {
                int j = (l - 1) * 8;
                this.writeByte(length >> j);
            }
        }
    }

    public void writeObject(final ASN1TagValue overridingTag, final Object data)
            throws IOException {
        encode(this, false, overridingTag, data);
    }

    /**
     * Example: constructed APPLICATION 74 gives flags 0x20 | 0x40 = 0x60 and a first byte 0x7F,
     * since 74 is at least 31, followed by 0x4A.
     */
    public final void writeTag(final boolean constructed,
            final ASN1TagValue asn1Tag) throws IOException {
        int flags = constructed ? 0x20 : 0x00;
        int tagNumber = asn1Tag.getNumber();

        // set the class
        final ASN1Class asn1Class = asn1Tag.getASN1Class();
        switch (asn1Class) {
            case APPLICATION:
                flags = flags | 0x40;
                break;
            case CONTEXT:
                flags = flags | 0x80;
                break;
            case PRIVATE:
                flags = flags | 0xC0;
                break;
            default:
                break;
        }
        // the object class UNIVERSAL is set when flags==0

        // encode the number
        if (tagNumber < 0x1F) {
            this.writeByte(flags | tagNumber);
        } else {
            // detect how many bytes are required to encode tag number
            final int l = getTagLength(asn1Tag);

            // first byte is different
            this.writeByte(flags | 0x1F);

            // encode the number in base 128, high bit set on all but the last digit
            for (int i = l - 2; i >= 0; --i) {
                // Example: tag 200 with l = 3 writes 0x81 for i = 1 and then 0x48 for i = 0.
                final int d = tagNumber >> (i * 7);
                final int v = d & 0x7F | (i == 0 ? 0 : 0x80);

                this.writeByte(v);
            }
        }
    }

    /**
     * Extract 'raw' DER-like value encoding (without the tag+length encoding).
     */
    public void writeValue(final ASN1TagValue overridingTag,
            final Object data) throws IOException {
        encode(this, true, overridingTag, data);
    }

}
