/*
 * Decodes BER from a stream by moving a cursor through tag, length and content. getTagOptional
 * parses one header and caches it in currentTag; openContent pushes a ContentFrame that bounds
 * later reads to that content; closeContent skips any unread bytes and pops back to the parent
 * frame. readValue picks a decoding from the expected tag, the expected Java type, a choice class
 * or, failing those, the actual universal tag, and hands off to readContent. readContent maps the
 * type to a primitive reader or fills a sequence, wrapper or list reflectively. getTagOptional
 * must come before isConstructed, getLength or openContent, and each openContent needs a matching
 * closeContent.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;
import unnamed.OctetStringDecoder;
import unnamed.UnknownValue;

/**
 * Basic Encoding Rules (BER) decoder.
 * <p>
 * Only the definite-length encoding is supported.
 */
public final class BERDecoder
{

    /**
     * Start offset and expected length of an opened content.
     */
    public static class ContentFrame
    {
	/**
	 * Frame to restore when this one is closed; null for an outermost frame.
	 */
	public ContentFrame parent;
	/**
	 * Value of offset at the first content byte, right after the header.
	 */
	public long start;
	/**
	 * Content size in bytes, so the frame ends at offset start + length.
	 */
	public int length;
    }

    /**
     * Decoding steps are traced at FINEST, and only when that level is enabled.
     */
    public static final Logger logger = Logger.getLogger(BERDecoder.class.getName());

    /*
     * Current state !
     */
    public InputStream input;
    /**
     * Counts bytes consumed from the stream, skipped bytes included; frame bounds and error
     * locations are measured against it.
     */
    public long offset;
    /**
     * Innermost open content; null at top level, where reads are bounded only by the stream.
     */
    public ContentFrame frame;
    /**
     * Header parsed but not yet opened; while non-null, getTagOptional returns it without reading.
     * openContent and closeContent clear it.
     */
    public ASN1TagValue currentTag;
    /**
     * contentLength and constructed describe currentTag and are only meaningful while it is set.
     */
    public int contentLength;
    public boolean constructed;

    public BERDecoder(InputStream inputStream)
    {
	this.input = inputStream;
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, so this loops; a call that makes no
     * progress is treated as truncated input.
     */
    public void skipBytes(long numberOfBytes) throws IOException
    {
	while (numberOfBytes > 0)
	{
	    long skipped = input.skip(numberOfBytes);
	    if (skipped == 0)
		throw new BERDecodingException(this, String.format(
			"Truncated input while trying to skip %d bytes",
			numberOfBytes));
	    numberOfBytes -= skipped;
	    offset += skipped;
	}
    }

    public boolean atContentEnd()
    {
	// Always false at top level, so it is only useful between openContent and closeContent.
	return frame == null ? false : offset - frame.start >= frame.length;
    }

    public boolean isConstructed()
    {
	if (currentTag == null)
	    throw new IllegalStateException(
		    "DERDecoder.isConstructed called before getTag");
	return constructed;
    }

    /**
     * The new frame starts at the current offset, just after the header. Clearing currentTag makes
     * the next getTagOptional read the first child header instead of returning this one again.
     */
    public void openContent()
    {
	if (currentTag == null)
	    throw new IllegalStateException(
		    "DERDecoder.openContent called before getTag");
	ContentFrame newFrame = new ContentFrame();
	newFrame.parent = frame;
	newFrame.start = offset;
	newFrame.length = contentLength;
	frame = newFrame;
	currentTag = null;
    }

    public long getCurrentOffset()
    {
	return offset;
    }

    public int getLength()
    {
	if (currentTag == null)
	    throw new IllegalStateException(
		    "DERDecoder.getLength called before getTag");
	return contentLength;
    }

    /**
     * Reads an ASN.1 tag and length. Returns null if we are at the end of the
     * current content frame or end of the stream.
     */
    public ASN1TagValue getTagOptional() throws IOException
    {
	if (currentTag != null)
	{
	    // Repeated calls return the same header without reading, so callers such as choice
	    // matching can test a header several times at no cost.
	    return currentTag;
	}

	// At the end of the current frame, or at end of stream at top level, there is no header to
	// read and null is returned.
	int c = readByteOptional();
	if (c < 0)
	    return null;

	// ASN.1 Class Tag:
	ASN1Class cls;
	// The top two bits give the class. For example, 0x30 gives universal, constructed, tag 16, and
	// 0xA0 gives context, constructed, tag 0.
	switch (c & 0xC0)
	{
	case 0x00:
	    cls = ASN1Class.UNIVERSAL;
	    break;
	case 0x80:
	    cls = ASN1Class.CONTEXT;
	    break;
	case 0x40:
	    cls = ASN1Class.APPLICATION;
	    break;
	case 0xC0:
	    cls = ASN1Class.PRIVATE;
	    break;
	default:
	    // should not really happen!
	    cls = ASN1Class.UNIVERSAL;
	}

	// Constructed/Primitive flag:
	constructed = ((c & 0x20) != 0);

	// tag number:
	int tagNumber = c & 0x1F;
	// Five low bits all set mean the number follows in base-128 bytes with the high bit marking
	// continuation; 0x1F 0x81 0x00 gives (1 << 7) | 0 = 128.
	if (tagNumber == 0x1F)
	{
	    // Long-form encoding:
	    tagNumber = 0;
	    do
	    {
		// Checked before the 7-bit shift: if bits 24 to 30 are clear, the value is below 2^24 and
		// the shifted result stays below 2^31.
		if ((tagNumber & 0x7F000000) != 0)
		{
		    throw new BERDecodingException(this,
			    "Tag number overflows a 32-bit signed int");
		}

		c = readByte();
		tagNumber = (tagNumber << 7) | (c & 0x7F);
	    } while ((c & 0x80) != 0);
	}
	currentTag = new ASN1TagValue(cls, tagNumber, false);

	// Length:
	c = readByte();
	// High bit clear means short form, where the byte itself is the length (0 to 127). Otherwise
	// the low seven bits count the big-endian length bytes that follow; 0x82 0x01 0x00 gives 256.
	if ((c & 0x80) == 0)
	{
	    // Short-form encoding
	    contentLength = c;
	}
	else
	{
	    // Long-form encoding
	    int length = 0;
	    int octetCount = (c & 0x7F);
	    for (; octetCount != 0; --octetCount)
	    {
		// Checked before each 8-bit shift so the result stays below 2^31; readByte returns 0 to
		// 255, so the OR only sets the low byte.
		if ((length & 0x7F800000) != 0)
		{
		    throw new BERDecodingException(this,
			    "Length overflows a 32-bit signed int");
		}
		c = readByte();
		length = (length << 8) | c;
	    }
	    contentLength = length;
	}

	// Check that the content isn't larger than the current frame:
	if (frame != null && offset - frame.start > frame.length
		- contentLength)
	{
	    // Reached when offset + contentLength passes the frame end. For example, with start 10,
	    // length 20, offset 25 and content 6: 15 > 14, so the content would run one byte past the
	    // frame.
	    throw new BERDecodingException(this, String.format("At offset %d, "
		    + "length %d overflows current content "
		    + "(start offset=%d, length=%d)", offset, contentLength,
		    frame.start, frame.length));
	}

	return currentTag;
    }

    public int readByte() throws IOException
    {
	// Unlike readByteOptional, running out here is always an error, since header bytes after the
	// first one are mandatory.
	int b = readByteOptional();
	if (b < 0)
	    throw new BERDecodingException(this, "Truncated input");
	return b;
    }

    public int readByteOptional() throws IOException
    {
	// At the frame end no stream read is made, so parsing never runs into a sibling's bytes.
	if (frame != null && offset - frame.start >= frame.length)
	    return -1;

	int b = input.read();
	// Inside a frame the content length promises more bytes, so end of stream there means
	// truncation; at top level -1 is passed back to the caller.
	if (b < 0 && frame != null)
	{
	    // Not reached when no content is expected
	    throw new BERDecodingException(this, "Truncated input");
	}

	offset += 1;
	return b;
    }

    public <T> T readObject(Class<T> objectClass) throws IOException {
        // No expected tag and not optional, so the tag comes from tagFor(objectClass), or from the
        // actual header when the class is Object.
        Object o = readValue(null, false, objectClass);
        return objectClass.cast(o);
    }

    public static int readInt(BERDecoder decoder) throws IOException
    {
	BigInteger bigInt = readBigInteger(decoder);
	// bitLength leaves out the sign bit, so a value below 32 means the value fits an int: 2^31 has
	// bitLength 32 and is rejected, while -2^31 has 31 and is accepted.
	if (bigInt.bitLength() >= 32)
	    throw new BERDecodingException(decoder, String.format(
		    "Integer cannot be represented with 32 bits: %s", bigInt));
	return bigInt.intValue();
    }

    public static long readLong(BERDecoder decoder) throws IOException
    {
	BigInteger bigInt = readBigInteger(decoder);
	// Same rule as readInt with 64 bits: 2^63 is rejected, while -2^63 is accepted.
	if (bigInt.bitLength() >= 64)
	    throw new BERDecodingException(decoder, String.format(
		    "Long cannot be represented with 64 bits: %s", bigInt));
	return bigInt.longValue();
    }

    /**
     * SneakyThrows lets BERDecodingException and stream IOExceptions escape even though none is
     * declared.
     */
    @SneakyThrows
    public void readFully(byte b[], int off, int len)
    {
	// Written as off > b.length - len so that off + len cannot overflow.
	if (len < 0 || off > b.length - len)
	    throw new ArrayIndexOutOfBoundsException();

	// Same bound as the header check: the whole read must fit before the frame end.
	if (frame != null && offset - frame.start > frame.length - len)
	{
	    throw new BERDecodingException(this, "Truncated input");
	}

	// A single read may return fewer bytes than asked, so this loops until len reaches zero.
	while (len != 0)
	{
	    int n = input.read(b, off, len);
	    if (n < 0)
	    {
		throw new BERDecodingException(this, "Truncated input");
	    }
	    off += n;
	    len -= n;
	    offset += n;
	}
    }

    @SuppressWarnings("unchecked")
    public static <T> T readWrapped(BERDecoder decoder, Class<T> expectedType)
	    throws IOException
    {
	// Creates the wrapper, then decodes its single field from the header that readValue already
	// matched.
	if (logger.isLoggable(Level.FINEST))
	{
	    logger.finest("Decoding ASN.1 sequence as "
		    + expectedType.getName());
	}
	try
	{
	    // Instantiate initial result object:
	    Object result;
	    if (logger.isLoggable(Level.FINEST))
	    {
		logger.finest("looking for " + expectedType.getName()
			+ " default constructor");
	    }
	    // A non-static inner class needs an enclosing instance, which is built first with its own
	    // no-argument constructor.
	    if (expectedType.isMemberClass()
		    && !Modifier.isStatic(expectedType.getModifiers()))
	    {
		Constructor<T> memberTypeConstructor = expectedType
			.getDeclaredConstructor(expectedType.getEnclosingClass());
		memberTypeConstructor.setAccessible(true);
		Constructor<?> enclosingTypeConstructor = expectedType
			.getEnclosingClass().getDeclaredConstructor();
		enclosingTypeConstructor.setAccessible(true);
		result = memberTypeConstructor
			.newInstance(enclosingTypeConstructor.newInstance());
	    }
	    else
	    {
		Constructor<T> expectedConstructor = expectedType
			.getDeclaredConstructor();
		expectedConstructor.setAccessible(true);
		result = expectedConstructor.newInstance();
	    }

	    // Read content:
	    Field field = ASN1Object.getOnlyField(result.getClass());
	    Type fieldType = field.getGenericType();
	    // No frame is opened here: the cached header belongs to the field itself, so readContent
	    // consumes it directly using the field's annotated tag.
	    Object value = decoder.readContent(ASN1TagValue.fromAnnotations(field),
		    fieldType);
	    // A null value leaves the field at whatever the constructor set.
	    if (value != null)
	    {
		field.set(result, value);
	    }
	    return (T) result;
	}
	catch (IllegalAccessException e)
	{
	    // Every reflective failure is rethrown unchecked, so callers only see IOException for
	    // malformed input.
	    throw new RuntimeException(e);
	}
	catch (InstantiationException e)
	{
	    throw new RuntimeException(e);
	}
	catch (SecurityException e)
	{
	    throw new RuntimeException(e);
	}
	catch (NoSuchMethodException e)
	{
	    throw new RuntimeException(e);
	}
	catch (IllegalArgumentException e)
	{
	    throw new RuntimeException(e);
	}
	catch (InvocationTargetException e)
	{
	    // Constructor failed
	    throw new RuntimeException(e);
	}
    }

    public void readFully(byte b[])
    {
	readFully(b, 0, b.length);
    }

    public void closeContent() throws IOException
    {
	if (frame == null)
	    throw new IllegalStateException(
		    "DERDecoder.closeContent called at top-level");

	// Skip padding (extra content):
	long padding = frame.start + frame.length - offset;
	// Unread bytes are skipped so the parent continues right after this content. For example,
	// start 10, length 5 and offset 12 skip 3; a zero or negative count skips nothing.
	skipBytes(padding);

	// Go back to parent scope:
	frame = frame.parent;
	// Cleared so the next getTagOptional reads the following sibling header.
	currentTag = null;
    }

    /* Primitive value decoders */

    public static BigInteger readBigInteger(BERDecoder decoder) throws IOException {
	// Needs the header from getTagOptional; the content is read whole, then the frame is closed.
	if (decoder.isConstructed())
	    throw new BERDecodingException(decoder,
		    "Constructed octet strings are not supported");
	final byte[] b = new byte[decoder.getLength()];
	decoder.openContent();
	decoder.readFully(b);
	decoder.closeContent();
	// Big-endian two's complement: 0x00 0xFF gives 255, 0xFF gives -1. Empty content makes this
	// constructor throw NumberFormatException.
	return new BigInteger(b);
    }

    /**
     * Decodes a constructed value into a new instance of the given class,
     * field by field.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readSequence(BERDecoder derDecoder, Class<T> expectedClass)
	    throws IOException
    {
	// Fails before the try block, so no frame is opened or closed for a primitive header.
	if (!derDecoder.isConstructed())
	    throw new BERDecodingException(derDecoder, "SEQUENCE not constructed");

	Object result;
	try
	{
	    // Fields are read in the order fieldsOf returns them, each through readValue with its own
	    // tag and optional flag.
	    derDecoder.openContent();
	    // Load sequence:
	    Constructor<T> expectedConstructor = expectedClass
		    .getDeclaredConstructor();
	    expectedConstructor.setAccessible(true);
	    result = expectedConstructor.newInstance();
	    
	    for (Field field : ASN1Object.fieldsOf(expectedClass))
	    {
		Type fieldType = field.getGenericType();
		boolean optional = field.getAnnotation(ASN1Optional.class) != null;
		ASN1TagValue actualTag = ASN1TagValue.fromAnnotations(field);

		if (fieldType == Object.class)
		{
		    ASN1DefinedBy definedBy = field.getAnnotation(ASN1DefinedBy.class);
		    if (definedBy != null) {
			// The definer receives the partly filled result, so the fields it uses to choose a
			// type must come earlier in the field order.
			Constructor<? extends ASN1Definer> definerCons =
			    definedBy.value().getDeclaredConstructor(expectedClass);
			definerCons.setAccessible(true);
			ASN1Definer definer = definerCons.newInstance(result);
			Type type = definer.getFieldType(field);
			if (type != null) {
			    fieldType = type;
			}
		    }
		}
		
		Object value = derDecoder.readValue(actualTag, optional,
			fieldType);
		// An absent optional field reads as null and keeps its constructor default.
		if (value != null)
		{
		    field.set(result, value);
		}
	    }
	}
	catch (IllegalAccessException e)
	{
	    throw new RuntimeException(e);
	}
	catch (InstantiationException e)
	{
	    throw new RuntimeException(e);
	}
	catch (SecurityException e)
	{
	    throw new RuntimeException(e);
	}
	catch (NoSuchMethodException e)
	{
	    throw new RuntimeException(e);
	}
	catch (IllegalArgumentException e)
	{
	    throw new RuntimeException(e);
	}
	catch (InvocationTargetException e)
	{
	    // Constructor failed
	    throw new RuntimeException(e);
	}
	finally
	{
	    // Runs on failure too, so the frame is always popped and any remaining content skipped.
	    derDecoder.closeContent();
	}
	return (T) result;
    }

    public static Class<?> rawClass(Type type)
    {
	// Returns null for type variables, wildcards and generic arrays, which callers treat as having
	// no class information.
	if (type instanceof Class<?>)
	    return (Class<?>) type;
	else if (type instanceof ParameterizedType)
	    return (Class<?>) ((ParameterizedType) type).getRawType();
	else
	    return null;
    }

    public static List<Object> readSequenceOf(BERDecoder derDecoder,
	    Type expectedElementType) throws IOException
    {
	List<Object> result = new ArrayList<Object>();
	if (!derDecoder.isConstructed())
	    throw new BERDecodingException(derDecoder, "SEQUENCE not constructed");
	derDecoder.openContent();
	// Elements are read until the frame is used up, so empty content gives an empty list. With no
	// expected tag, each element's tag comes from the element type, or from the actual header for
	// Object.
	while (!derDecoder.atContentEnd())
	{
	    result.add(derDecoder.readValue(null, false, expectedElementType));
	}
	derDecoder.closeContent();
	return result;
    }

    public static ASN1TagValue tagFor(Type expectedType)
    {
	// A null result means no tag is required, and readValue then decodes from the actual header.
	if (expectedType == Object.class)
	    return null;
	else if (expectedType == null)
	    return null;
	else if (expectedType == int.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == Integer.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == Long.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == long.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == Short.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == short.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == Byte.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == byte.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == Character.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == char.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == BigInteger.class)
	    return ASN1TagValue.INTEGER;
	else if (expectedType == ASN1NULL.class)
	    return ASN1TagValue.NULL_TAG;
	else if (expectedType == ASN1Oid.class)
	    return ASN1TagValue.OBJECT_IDENTIFIER;
	else if (expectedType == byte[].class)
	    return ASN1TagValue.OCTET_STRING;
	else if (expectedType == ASN1BitString.class)
	    return ASN1TagValue.BIT_STRING;
	else
	{
	    // A tag annotation on the class wins over the Sequence, Set and Type annotations checked
	    // after it.
	    Class<?> cls = rawClass(expectedType);
	    if (cls != null)
	    {
		ASN1TagValue tag = ASN1TagValue.fromAnnotations(cls);
		if (tag != null)
		{
		    return tag;
		}
		else if (cls.isAnnotationPresent(ASN1Sequence.class))
		{
		    return ASN1TagValue.SEQUENCE;
		}
		else if (cls.isAnnotationPresent(ASN1Set.class))
		{
		    return ASN1TagValue.SET;
		}
		else if (cls.isAnnotationPresent(ASN1Type.class))
		{
		    // A wrapper uses its field's annotated tag, or else the tag of the field's type, found
		    // by recursion.
		    Field field = ASN1Object.getOnlyField(cls);
		    ASN1TagValue explicitTag = ASN1TagValue.fromAnnotations(field);
		    if (explicitTag != null)
			return explicitTag;
		    return tagFor(field.getGenericType());
		}
		else if (List.class.isAssignableFrom(cls))
		{
		    return ASN1TagValue.SEQUENCE;
		}
	    }
	}
	// Any other type, including a class with none of these annotations, is rejected here.
	throw new RuntimeException(String.format("Unsupported type: %s",
		expectedType));
    }

    public Object readContent(ASN1TagValue expectedTag, Type expectedType)
	    throws IOException
    {
	// Expects the header to be cached already; readValue only calls this once that header matches
	// the expected tag.
	if (logger.isLoggable(Level.FINEST))
	    logger.finest("Reading content, expected to conform to "
		    + expectedType.toString());
	// With no tag or an implicit tag, the cached header is the value's own, so the type decides
	// how its content is read.
	if (expectedTag == null || !expectedTag.explicit)
	{
	    if (expectedType == int.class)
		return readInt(this);
	    else if (expectedType == Integer.class)
		return readInt(this);
	    else if (expectedType == Long.class)
		return readLong(this);
	    else if (expectedType == long.class)
		return readLong(this);
	    else if (expectedType == Short.class || expectedType == short.class)
		return readBigInteger(this).shortValueExact();
	    else if (expectedType == Byte.class || expectedType == byte.class)
		return readBigInteger(this).byteValueExact();
	    else if (expectedType == BigInteger.class)
		return readBigInteger(this);
	    else if (expectedType == ASN1NULL.class)
		return ASN1NULL.readBER(this);
	    else if (expectedType == ASN1Oid.class)
		return ASN1Oid.decode(this);
	    else if (expectedType == byte[].class)
		return OctetStringDecoder.readOctets(this);
	    else if (expectedType == ASN1BitString.class)
		return ASN1BitString.readBitString(this);

	    Class<?> expectedClass = null;
	    if (expectedType instanceof Class<?>)
	    {
		expectedClass = (Class<?>) expectedType;
	    }
	    else if (expectedType instanceof ParameterizedType)
	    {
		expectedClass = (Class<?>) ((ParameterizedType) expectedType)
			.getRawType();
	    }

	    // Sequence-based types:
	    if (expectedClass != null)
	    {
		if (expectedClass.isAnnotationPresent(ASN1Sequence.class)
			|| expectedClass.isAnnotationPresent(ASN1Set.class))
		{
		    return readSequence(this, expectedClass);
		}
		if (expectedClass.isAnnotationPresent(ASN1Type.class))
		{
		    return readWrapped(this, expectedClass);
		}
		else if (List.class.isAssignableFrom(expectedClass))
		{
		    // A raw List has no element type, so each element is decoded from its actual header.
		    Type elementType = Object.class;
		    if (expectedType instanceof ParameterizedType)
		    {
			Type[] types = ((ParameterizedType) expectedType)
				.getActualTypeArguments();
			if (types != null && types.length != 0)
			    elementType = types[0];
		    }
		    return readSequenceOf(this, elementType);
		}
	    }
	}
	else if (expectedTag.explicit)
	{
	    // An explicit tag wraps a complete inner value. For example, with A0 03 02 01 05 the A0
	    // frame is opened, the inner INTEGER header 02 is read, 5 is decoded and the frame is
	    // closed.
	    if (!isConstructed())
		throw new BERDecodingException(this,
			"EXPLICIT tag not constructed");
	    openContent();
	    Object value = readValue(null, false, expectedType);
	    closeContent();
	    return value;
	}
	throw new RuntimeException(String.format("Unsupported expectedType: %s",
		expectedType));
    }

    public Iterable<Class<?>> choiceOptions(Class<?> choice)
    {
	// The choice's alternatives are the classes declared inside it.
	Class<?>[] declaredClasses = choice.getDeclaredClasses();
	return Arrays.asList(declaredClasses);
    }

    /**
     * Heuristic for value decoding: reads the next value, using the expected
     * tag or type when given, or the actual tag otherwise.
     */
    public Object readValue(ASN1TagValue expectedTag, boolean optional,
	    Type expectedType) throws IOException
    {
	// Reading the header first caches it, so the choice options and the tag check below all test
	// the same header.
	ASN1TagValue actualTag = getTagOptional();
	if (expectedTag == null && expectedType != null)
	{
	    Class<?> cls = rawClass(expectedType);
	    if (cls != null
		    && cls.isAnnotationPresent(ASN1Choice.class))
	    {
		for (Class<?> opt : choiceOptions(cls))
		{
		    // Each option is tried as optional; a mismatch consumes nothing because the header
		    // stays cached, so the next option sees the same bytes.
		    Object v = readValue(null, true, opt);
		    if (v != null)
		    {
			return v;
		    }
		}
		if (optional)
		    return null;
		throw new BERDecodingException(this, String.format(
			"No option of choice %s matches the actualTag %s",
			cls, actualTag));
	    }
	}
	if (expectedTag == null && expectedType != null)
	    expectedTag = tagFor(expectedType);
	// Reached when the type gives no tag, such as Object or null; the decoding then follows the
	// actual header.
	if (expectedTag == null && actualTag != null)
	{
	    if (actualTag.getASN1Class() == ASN1Class.UNIVERSAL)
	    {
		// Universal class (hardcoded) type mapping:
		if (actualTag.equals(ASN1TagValue.INTEGER))
		{
		    return readBigInteger(this);
		}
		else if (actualTag.equals(ASN1TagValue.NULL_TAG))
		{
		    return ASN1NULL.readBER(this);
		}
		else if (actualTag.equals(ASN1TagValue.OCTET_STRING))
		{
		    return OctetStringDecoder.readOctets(this);
		}
		else if (actualTag.equals(ASN1TagValue.BIT_STRING))
		{
		    return ASN1BitString.readBitString(this);
		}
		else if (actualTag.equals(ASN1TagValue.OBJECT_IDENTIFIER))
		{
		    return ASN1Oid.decode(this);
		}
		else if (actualTag.equals(ASN1TagValue.SEQUENCE) ||
		         actualTag.equals(ASN1TagValue.SET))
		{
		    return readSequenceOf(this, Object.class);
		}
		throw new BERDecodingException(this, String.format(
		"Unsupported universal tag: %s", actualTag));
	    }
	    // A non-universal tag with no expected type is kept as an UnknownValue, holding its
	    // children or its raw octets.
	    if (isConstructed())
	    {
		return new UnknownValue(actualTag, readSequenceOf(this,
			Object.class));
	    }
	    else
	    {
		return new UnknownValue(actualTag,
			OctetStringDecoder.readOctets(this));
	    }
	}

	// Tag correspondance check:
	if (expectedTag != null && expectedTag.equals(actualTag))
	{
	    // The header matches, so its content is decoded according to the expected type.
	    return readContent(expectedTag, expectedType);
	}
	if (!optional)
	{
	    throw new BERDecodingException(this, String.format(
		    "Expected tag %s, found %s while processing type %s",
		    expectedTag, actualTag, expectedType.toString()));
	}
	// An absent optional value consumes nothing; the header stays cached for the next field or
	// choice option.
	return null;
    }

}
