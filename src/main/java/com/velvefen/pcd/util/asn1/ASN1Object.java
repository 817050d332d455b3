/*
 * Renders objects of the ASN.1 model as value notation and provides the reflection helpers that
 * the DER value encoders share. toString dispatches on the runtime type. Built-in numbers, OIDs
 * and NULL print themselves, and byte arrays and bit strings are wrapped in quotes. Classes marked
 * ASN1Sequence or ASN1Type are walked field by field through fieldsOf, recursing into each value.
 * toStringIndented re-flows that one-line text into nested lines, and collectFields fixes the
 * field order that the encoders follow too.
 */
package com.velvefen.pcd.util.asn1;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import unnamed.TaggedObject;

/*
 * Static utilities for displaying objects in the ASN.1 AST.
 */
public abstract class ASN1Object
{
	/** ASN.1 NULL */
	public static final ASN1NULL NULL = new ASN1NULL();
	
	/**
	 * An ASN1Name annotation takes precedence over the Java name. Without one, a Class gives its
	 * simple name and a Field its field name. Any other object, or an annotated element of another
	 * kind, gives null.
	 */
	public static String nameOf(Object obj)
	{
		if (obj instanceof AnnotatedElement) // Class or Field
		{
			AnnotatedElement annB = (AnnotatedElement) obj;
			ASN1Name asn1Name = annB.getAnnotation(ASN1Name.class);
			if (asn1Name != null)
				return asn1Name.value();
		}
		if (obj instanceof Class)
			return ((Class<?>) obj).getSimpleName();
		if (obj instanceof Field)
			return ((Field) obj).getName();
		return null;
	}
	
	/**
	 * Counts only the fields that collectFields keeps, so static, transient or ASN1Transient
	 * extras don't matter. Zero or two kept fields throw IllegalArgumentException.
	 */
	public static Field getOnlyField(Class<?> cls)
	{
		Field result = null;
		for(Field f: fieldsOf(cls))
		{
			if (result != null)
				throw new IllegalArgumentException(String.format("Class %s has more than one field", cls));
			result = f;
		}
		if (result == null)
			throw new IllegalArgumentException(String.format("Class %s has no field", cls));
		return result;
	}
	
	public static boolean equals(Object left, Object right)
	{
		throw new UnsupportedOperationException();
	}
	
	public static int hashCode(Object obj)
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns a readable ASN.1 value notation of the object.
	 */
	public static String toString(Object obj)
	{
		if (obj == null)
			return "null";
		
		final Class<?> cls = obj.getClass();
		if (obj instanceof BigInteger || obj instanceof Integer || obj instanceof Long
				|| obj instanceof Short || obj instanceof Byte
				|| obj instanceof ASN1Oid || obj instanceof ASN1NULL)
			return obj.toString();
		// Each byte is masked to 0..255 before formatting, so {0x0A, (byte) 0xFF} prints as
		// '0AFF'H with no sign extension.
		if (obj instanceof byte[])
		{
			StringBuilder hex = new StringBuilder("'");
			for(byte b: (byte[]) obj)
				hex.append(String.format("%02X", b & 0xff));
			return hex.append("'H").toString();
		}
		if (obj instanceof ASN1BitString)
			return '\'' + obj.toString() + "'B"; 
		if (obj instanceof TaggedObject)
		{
			TaggedObject ex = (TaggedObject) obj;
			return ex.tag.toStringWithExplicit() + " " + toString(ex.object);
		}
		
		// The class-level tag, if any, prefixes whatever form follows, as in "[1] IMPLICIT Foo
		// {...}" for a context-class tag.
		ASN1TagValue cTag = ASN1TagValue.fromAnnotations(cls);
		StringBuilder sb = new StringBuilder();
		if (cTag != null)
			sb.append(cTag.toStringWithExplicit()).append(' ');
		
		// For a class marked ASN1Option, the superclass name and a dot are written first, as in
		// Parent.Child.
		if (cls.isAnnotationPresent(ASN1Option.class))
		{
			sb.append(nameOf(cls.getSuperclass())).append('.');
		}
		
		if (cls.isAnnotationPresent(ASN1Sequence.class))
		{
			// SEQUENCE
			sb.append(nameOf(cls)).append(" {");
			boolean first = true;
			for(Field field: fieldsOf(cls))
			{
				// A null optional field is left out entirely, but a null mandatory field still
				// prints as "null". With a = 1 and optional b = null, a sequence class Foo prints
				// as "Foo {a 1}".
				final boolean isOptional = field.isAnnotationPresent(ASN1Optional.class);
				final Object fieldValue = getFieldValue(obj, field);
				if (fieldValue == null && isOptional)
					continue;
				if (! first)
					sb.append("; ");
				else
					first = false;
				
				sb.append(nameOf(field));
				ASN1TagValue fTag = ASN1TagValue.fromAnnotations(field);
				if (fTag != null)
					sb.append(" ").append(fTag.toStringWithExplicit());
				sb.append(" ").append(toString(fieldValue));
			}
			sb.append("}");
		}
		else if (cls.isAnnotationPresent(ASN1Type.class))
		{
			sb.append(nameOf(cls));
			// An ASN1Type class wraps exactly one value, and getOnlyField throws when the filtered
			// field count is not one.
			Field field = getOnlyField(cls);
			final Object fieldValue = getFieldValue(obj, field);
			ASN1TagValue fTag = ASN1TagValue.fromAnnotations(field);
			if (fTag != null)
				sb.append(" ").append(fTag.toStringWithExplicit());
			
			sb.append(" ").append(toString(fieldValue));
		}
		else if (obj instanceof List)
		{
			sb.append("SEQUENCE { ");
			List<?> list = (List<?>) obj;
			boolean first = true;
			for(final Object item: list)
			{
				if (first)
					first = false;
				else
					sb.append("; ");
				sb.append(toString(item));
			}
			sb.append("}");
		}
		else
		{
			sb.append(String.format("Non-ASN1(class=%s, content=%s)", obj.getClass(), obj));
		}
		
		return sb.toString();
	}
	
	/**
	 * A String argument is taken as text already rendered by toString and is only re-flowed. Each
	 * '{' opens a level and breaks the line, each '}' closes one on a fresh line, and each ';'
	 * ends a line. Spaces right after those breaks are dropped. For example, "A {x 1; y 2}"
	 * becomes "A {", "   x 1;", "   y 2", "}" on four lines.
	 */
	public static String toStringIndented(Object obj)
	{
		String str = null;
		if (obj instanceof String)
			str = (String) obj;
		else
			str = toString(obj);

		StringBuilder sb = new StringBuilder();
		int indent = 0;
		// spaces are dropped at the start and after a line break
		boolean skipSpaces = true;
		for(int chi = 0; chi < str.length(); ++chi)
		{
			char ch = str.charAt(chi);
			if (ch == '{')
			{
				sb.append(ch);
				++indent;
				sb.append('\n');
				appendIndent(sb, indent);
			} else if (ch == '}')
			{
				--indent;
				sb.append('\n');
				appendIndent(sb, indent);
				sb.append(ch);
			} else if (ch == ';') {
				sb.append(ch);
				sb.append('\n');
				appendIndent(sb, indent);
			} else {
				if (ch == ' ' && skipSpaces)
					continue; // skip it.
				sb.append(ch);
				skipSpaces = false;
				continue;
			}
			skipSpaces = true;
		}
		return sb.toString();
	}
	
	/**
	 * Appends the fields to encode to dest, with superclass fields first, recursing upward until
	 * ASN1Encodable or the top of the hierarchy. Static, transient and ASN1Transient fields are
	 * skipped. When cls carries Explicit, only its fields marked Encode are kept.
	 */
	public static void collectFields(List<Field> dest, Class<?> cls)
	{
		final boolean needEncodeAnno = cls.isAnnotationPresent(Explicit.class);
		
		// Position-annotated fields are slotted by their index and appended after the unpositioned
		// fields of the same class. An index must therefore be below the number of fields the
		// class declares.
		Field[] posFields = new Field[cls.getDeclaredFields().length];
		final Class<?> superCls = cls.getSuperclass();
		
		if (superCls != null && superCls != ASN1Encodable.class)
			collectFields(dest, superCls);

		loop:
		for (Field field: cls.getDeclaredFields())
		{
			if (Modifier.isStatic(field.getModifiers()))
				continue loop;
			if (Modifier.isTransient(field.getModifiers()) ||
					field.isAnnotationPresent(ASN1Transient.class))
				continue loop;
			if (needEncodeAnno && ! field.isAnnotationPresent(Encode.class))
				continue loop;
			if (field.isAnnotationPresent(Position.class))
			{
				Position pos = field.getAnnotation(Position.class);
				posFields[pos.i()] = field;
			} else {
				dest.add(field);
			}
			// Kept fields are made accessible here so that getFieldValue and the encoders can read
			// private fields.
			field.setAccessible(true);
		}
		for(Field field: posFields)
			if (field != null)
				dest.add(field);
	}
	
	public static Iterable<Field> fieldsOf(Class<?> cls)
	{
		List<Field> list = new ArrayList<Field>();
		collectFields(list, cls);
		return list;
	}
	
	/**
	 * Checked access failures become unchecked RuntimeException, so toString and the encoders need
	 * not declare them.
	 */
	public static Object getFieldValue(Object datum, Field f)
	{
		try {
			return f.get(datum);
		} catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Adds three spaces per level; an indent of zero adds nothing.
	 */
	public static void appendIndent(StringBuilder sb, int indent)
	{
		while (indent != 0)
		{
			sb.append("   ");
			--indent;
		}
	}
}
