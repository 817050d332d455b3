/*
 * Models an object identifier as a chain of arcs, where each node holds its parent, an optional
 * display name and a non-negative arc value. dot interns nodes in oidRegistry so that equal paths
 * share one instance. registerOIDs records names that toString shows. The DER content methods
 * merge the first two arcs into one subidentifier, and decode rebuilds a chain from those octets
 * through the same dot calls.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object identifiers, with static fields for standard identifiers.
 */
@SuppressWarnings("javadoc")
public final class ASN1Oid
{
	public static final BigInteger TWO = BigInteger.valueOf(2);
	public static final BigInteger FORTY = BigInteger.valueOf(40);
	public static final BigInteger EIGHTY = BigInteger.valueOf(80);
	/**
	 * Plugs OIDs into DEREncoder, with the universal OBJECT IDENTIFIER tag as the default and
	 * length and content delegated to the instance methods below.
	 */
	public static final DEREncoder.ValueEncoder OID_ENCODER = new DEREncoder.ValueEncoder()
	{
		@Override
		public ASN1TagValue getDefaultTag(Object obj)
		{
			return ASN1TagValue.OBJECT_IDENTIFIER;
		}
		
		@Override
		public int getEncodedLength(Object obj)
		{
			return ((ASN1Oid) obj).encodedLength();
		}
		
		@Override
		public void writeContent(DEREncoder dst, Object obj) throws IOException
		{
			((ASN1Oid) obj).encodeTo(dst);
		}
	};
	
	public ASN1Oid parent;
	public String name;
	public BigInteger value;
	/**
	 * Depth is 0 for a root arc and the parent's depth plus one otherwise.
	 */
	public int depth;
	
	/**
	 * Arc values must be non-negative. A root arc must be 0, 1 or 2. Under roots 0 and 1, the
	 * second arc must be below 40.
	 */
	public ASN1Oid(ASN1Oid parent, String name, BigInteger value)
	{
		if (value.signum() < 0)
			throw new IllegalArgumentException();
		if (parent == null && value.compareTo(TWO) > 0)
			throw new IllegalArgumentException();
		// Applies only when the parent is itu-t or iso. Under joint-iso-itu-t the second arc is
		// unbounded, since decode maps every first subidentifier of 80 or more to that root.
		if (parent != null && parent.parent == null
				&& ! parent.value.equals(TWO) && value
					.compareTo(FORTY) >= 0)
			throw new IllegalArgumentException();
		this.parent = parent;
		this.name = name;
		this.value = value;
		this.depth = parent == null ? 0 : parent.depth + 1;
	}
	
	/**
	 * These maps are declared before the constants below, so they already exist when the
	 * constants' dot calls run during class initialization. Declared after the constants, they
	 * would still be null at that point.
	 */
	public static ConcurrentHashMap<ASN1Oid, String> oidNames = new ConcurrentHashMap<ASN1Oid, String>();
	public static ConcurrentHashMap<ASN1Oid, ASN1Oid> oidRegistry = new ConcurrentHashMap<ASN1Oid, ASN1Oid>();
	
	/**
	 * Registers only static final fields of type ASN1Oid. The name is stored for the
	 * leaf only, but every ancestor is interned.
	 */
	public static synchronized void registerOIDs(Class<?> cls)
	{
		// getFields sees only public fields, inherited ones included. Each leaf's name comes from
		// nameOf, which is an ASN1Name annotation or else the field name, such as
		// "sha1WithRSAEncryption".
		for(Field field: cls.getFields())
		{
			if (! (Modifier.isFinal(field.getModifiers())
					&& Modifier.isStatic(field.getModifiers())))
				continue;
			if (field.getType() != ASN1Oid.class)
				continue;
			ASN1Oid oid = (ASN1Oid) ASN1Object.getFieldValue(null, field);
			oidNames.put(oid, ASN1Object.nameOf(field));
			while (oid != null)
			{
				// Walking up the parent chain interns the ancestors too, so a later dot on an
				// equal path returns these instances.
				if (! oidRegistry.containsKey(oid))
					oidRegistry.put(oid, oid);
				oid = oid.parent;
			}
		}
	}
	
	/**
	 * Writes arcs root first, each as name(value) or as a bare value, for example "iso(1)
	 * member-body(2) us(840) rsadsi(113549) pkcs(1) 1".
	 */
	public final void appendTo(StringBuilder sb)
	{
		final ASN1Oid parent = this.parent;
		if (parent != null)
		{
			parent.appendTo(sb);
			sb.append(' ');
		}
		
		final String name = this.name;
		if (name != null)
		{
			sb.append(name).append('(').append(this.value).append(')');
		} else
			sb.append(this.value);
	}
	
	/**
	 * Computes OID value as a BigInteger.
	 * @return OID value as a BigInteger.
	 */
	public final BigInteger getEffectiveValue()
	{
		ASN1Oid parent = this.parent;
		if (parent == null)
			return this.value;
		
		// For member-body(2) under iso(1), this gives 1 * 40 + 2 = 42.
		if (parent.parent == null) // parent is a root arc: the first two arcs are combined.
			return parent.value.multiply(FORTY).add(this.value);
		
		return this.value;
	}
	
	/**
	 * The node is built first so that the constructor's checks run. The registry keys nodes by
	 * value and parent chain, ignoring names, so an equal node already registered is returned with
	 * its own name.
	 */
	public ASN1Oid dot(String name, BigInteger value)
	{
		final ASN1Oid oid = new ASN1Oid(this, name, value);
		ASN1Oid oid2 = oidRegistry.get(oid);
		if (oid2 != null)
			return oid2;
		// not atomic: a concurrent caller may register an equal instance.
		oidRegistry.put(oid, oid);
		return oid;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Names play no part in equality. Two nodes are equal when their values match and their
		// parent chains are equal all the way to a root.
		if (! (obj instanceof ASN1Oid))
			return false;
		final ASN1Oid oid = (ASN1Oid) obj;
		if (this.parent == null)
			return oid.parent == null && this.value.equals(oid.value);
		if (oid.parent == null)
			return false;
		if (! this.value.equals(oid.value))
			return false;
		return this.parent.equals(oid.parent);
	}
	
	@Override
	public int hashCode()
	{
		int result = 1193046;
		if (this.parent != null)
			result = result + this.parent.hashCode() * 31;
		result += this.value.hashCode(); // existence of parent effect result.
		return result;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Only leaves recorded by registerOIDs get the name comment, as in "OBJECT IDENTIFIER --
		// rsa -- { iso(1) member-body(2) us(840) rsadsi(113549)}".
		String name = oidNames.get(this);
		sb.append("OBJECT IDENTIFIER ");
		if (name != null)
			sb.append("-- " + name + " --");
		sb.append(" { ");
		appendTo(sb);
		sb.append("}");
		return sb.toString();
	}
	
	public ASN1Oid dot(String name, long value)
	{
		return dot(name, BigInteger.valueOf(value));
	}
	
	public ASN1Oid dot(long value)
	{
		return dot(null, value);
	}
	
	public ASN1Oid dot(BigInteger value)
	{
		return dot(null, value);
	}
	
	public static final ASN1Oid itu_t = new ASN1Oid(null, "itu-t", BigInteger.ZERO);
	public static final ASN1Oid iso = new ASN1Oid(null, "iso", BigInteger.ONE);
	public static final ASN1Oid joint_iso_itu_t = new ASN1Oid(null, "joint-iso-itu-t", TWO);
	
	public static final ASN1Oid rsa = iso.dot("member-body", 2).dot("us", 840).dot("rsadsi", 113549);
	/*         -- Signature Algorithms
         sha1WithRSAEncryption OBJECT IDENTIFIER ::= {pkcs-1 5} */

	public static final ASN1Oid pkcs = rsa.dot("pkcs", 1);
	public static final ASN1Oid pkcs1 = pkcs.dot(1);
	public static final ASN1Oid rsaEncryption = pkcs1.dot(1);
	public static final ASN1Oid md2WithRSAEncryption = pkcs1.dot(2);
	public static final ASN1Oid md5WithRSAEncryption = pkcs1.dot(4);
	public static final ASN1Oid sha1WithRSAEncryption = pkcs1.dot(5);
	public static final ASN1Oid id_RSAES_OAEP = pkcs1.dot(7);
	public static final ASN1Oid id_mgf1 = pkcs1.dot(8);
	public static final ASN1Oid id_RSASSA_PSS = pkcs1.dot(10);
	
	public static final ASN1Oid sha256WithRSAEncryption = pkcs1.dot(11);
	public static final ASN1Oid sha384WithRSAEncryption = pkcs1.dot(12);
	public static final ASN1Oid sha512WithRSAEncryption = pkcs1.dot(13);
	
	public static final ASN1Oid nistalgorithms = joint_iso_itu_t.dot("country", 16).dot("us", 840).dot("organization", 1).dot("gov", 101).dot("csor", 3).dot("nistalgorithms", 4);
	public static final ASN1Oid id_sha256 = nistalgorithms.dot("hashalgs", 2).dot(1);
	
	public static final ASN1Oid id_sha1 = iso.dot("identified-organization", 3).dot("oiw", 14).dot("secsig", 3).dot("algorithms", 2).dot(26);
	
	/**
	 * This block is placed after every constant because static initializers run in text order, and
	 * a constant declared below it would still be null when scanned.
	 */
	static // register the names of the standard identifiers above
	{
		registerOIDs(ASN1Oid.class);
	}
	
	/**
	 * Counts the base-128 bytes for this arc plus, recursively, those of the arcs above it down to
	 * the combined first one. For us(840) under member-body, 840 has 10 bits, giving (10 + 6) / 7
	 * = 2 bytes, plus 1 for the combined 42, for a total of 3.
	 */
	public int encodedLength()
	{
		final BigInteger value = getEffectiveValue();
		int numBytes = (value.bitLength() + 6) / 7;
		// Value zero has a bit length of 0 but still takes one byte.
		if (numBytes == 0)
			numBytes = 1;
		
		final ASN1Oid parent = this.parent;
		if (parent != null && parent.parent != null)
			numBytes += parent.encodedLength();
		
		return numBytes;
	}
	
	public void encodeTo(DEREncoder dst) throws IOException
	{
		final BigInteger value = getEffectiveValue();
		
		final ASN1Oid parent = this.parent;
		// Ancestors are written first so that arcs come out root to leaf. The arc just below the
		// root ends the recursion, because it already folds the root into its value.
		if (parent != null && parent.parent != null)
			parent.encodeTo(dst);
		
		int numBytes = (value.bitLength() + 6) / 7;
		if (numBytes == 0)
			numBytes = 1;
		
		// Writes seven bits at a time, most significant first, with the high bit set on all but
		// the last byte, so 840 gives 0x86 then 0x48.
		while (numBytes != 0)
		{
			--numBytes;
			final int b = value.shiftRight(numBytes * 7).intValue() & 0x7f;
			dst.writeByte(numBytes == 0 ? b : b | 0x80);
		}
	}
	
	/**
	 * Empty content leaves oid null, and that null is returned.
	 */
	public static ASN1Oid decode(BERDecoder src) throws IOException
	{
		if (src.isConstructed())
			throw new BERDecodingException(src,
					"OBJECT IDENTIFIER cannot be constructed");
		
		ASN1Oid oid = null;
		
		src.openContent();
		
		while (! src.atContentEnd())
		{
			BigInteger value = BigInteger.ZERO;
			while (true)
			{
				final int b = src.readByte();
				value = value.shiftLeft(7).add(BigInteger.valueOf(b & 0x7f));
				
				if ((b & 0x80) == 0)
					break;
			}
			
			// The first subidentifier carries two arcs. For example, 42 falls in 40..79, so it
			// decodes as iso and arc 2.
			if (oid == null)
			{
				if (value.compareTo(EIGHTY) >= 0)
				{
					oid = joint_iso_itu_t;
					value = value.subtract(EIGHTY);
				} else if (value.compareTo(FORTY) >= 0)
				{
					oid = iso;
					value = value.subtract(FORTY);
				} else
					oid = itu_t;
			}
			
			// Going through dot interns each decoded node, so an OID equal to a constant comes
			// back as that constant's instance, with its name.
			oid = oid.dot(value);
		}
		
		src.closeContent();
		
		return oid;
	}
}
