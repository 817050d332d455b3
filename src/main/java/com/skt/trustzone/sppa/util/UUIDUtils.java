/*
 * Converts between byte arrays and hex strings for SUIDs and UUIDs. Each byte becomes two
 * lowercase hex digits, with a leading zero below 0x10, and the formatters differ only in their
 * separators. The parsers read pairs of hex digits back into bytes.
 */
package com.skt.trustzone.sppa.util;

public class UUIDUtils
{
	public static enum StringType
	{
		SUID,
		DEBUG,
		NAME
	}
	
	public static String BytesToString(byte[] SUID)
	{
		return BytesToString(SUID, StringType.NAME);
	}
	
	/**
	 * Plain hex with no separators: {0x0a, 0xff} gives "0aff", and a null array gives "null".
	 */
	public static String SUIDToHexString(byte[] SUID)
	{
		if (SUID == null) return "null";
		
		StringBuffer buffer = new StringBuffer(SUID.length * 4);
		
		for (int i = 0; i < SUID.length; i++)
		{
			buffer.append((0xff & SUID[i]) > 0xf ? "" : "0");
			buffer.append(Integer.toHexString(SUID[i] & 0xff));
		}
		
		return buffer.toString();
	}

	public static String SUIDToString(byte[] SUID)
	{
		if (SUID == null) return "null";
		
		StringBuffer buffer = new StringBuffer(SUID.length * 4);
		
		for (int i = 0; i < SUID.length; i++)
		{
			buffer.append((0xff & SUID[i]) > 0xf ? "" : "0");
			buffer.append(Integer.toHexString(SUID[i] & 0xff));
			// A dash follows bytes 3 and 7, and a space follows every other byte except the last.
			// Bytes 00 to 09 give "00 01 02 03-04 05 06 07-08 09".
			if (i == 3 || i == 7)
				buffer.append("-");
			else if (i < (SUID.length - 1))
				buffer.append(" ");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Needs at least 32 characters, or it returns null. It reads length/2 hex pairs, so a trailing
	 * odd character is ignored, and a pair that is not hex throws NumberFormatException.
	 */
	public static byte[] UUIDResourceToBytes(String UUID)
	{
		if (UUID == null || UUID.length() < 32)
			return null;
		
		byte[] SUID = new byte[UUID.length() / 2];
		int start = 0;
		int end = 2;
		for (int i = 0; i < UUID.length()/2; i++)
		{
			SUID[i] = (byte) Integer.parseInt(UUID.substring(start, end), 16);
			start += 2;
			end   += 2;
		}
		return SUID;
	}
	
	/**
	 * A 36-character string is parsed with its dashes skipped, giving 16 bytes for the 8-4-4-4-12
	 * layout. A string of any other length goes to UUIDResourceToBytes only if it has no dash;
	 * otherwise null is returned.
	 */
	public static byte[] UUIDStringToBytes(String UUID)
	{
		if (UUID == null)
			return null;
		
		if (UUID.length() != 36)
		{
			if (UUID.indexOf("-") < 0)
			{
				return UUIDResourceToBytes(UUID);
			}
		}
		else
		{
			byte[] SUID = new byte[16];
			int SUID_index = 0;
			int start = 0;
			int end = 2;
			for (int i = 0; i < UUID.length();)
			{
				if (UUID.charAt(i) == '-')
				{
					i += 1;
					start += 1;
					end += 1;
				}
				else 
				{
					SUID[SUID_index] = (byte) Integer.parseInt(UUID.substring(start, end), 16);
					SUID_index += 1;
					start 	   += 2;
					end        += 2;
					i += 2;
				}
			}
			return SUID;
		}
		
		return null;
	}
	
	/**
	 * Like SUIDToString but without spaces, so 16 bytes give 8 hex digits, a dash, 8 digits, a
	 * dash, then 16 digits.
	 */
	public static String UUIDToString(byte[] UUID)
	{
		if (UUID == null) return "null";
		
		StringBuffer buffer = new StringBuffer(UUID.length * 4);
		
		for (int i = 0; i < UUID.length; i++)
		{
			buffer.append((0xff & UUID[i]) > 0xf ? "" : "0");
			buffer.append(Integer.toHexString(UUID[i] & 0xff));
			if (i == 3 || i == 7)
				buffer.append("-");
		}
		
		return buffer.toString();
	}
	
	/**
	 * SUID adds dashes after bytes 3 and 7, DEBUG puts spaces between bytes, and NAME adds no
	 * separators.
	 */
	public static String BytesToString(byte[] byteArray, StringType type)
	{
		if (byteArray == null) return "null";
		
		StringBuffer buffer = new StringBuffer(byteArray.length * 4);
		
		for (int i = 0; i < byteArray.length; i++)
		{
			buffer.append((0xff & byteArray[i]) > 0xf ? "" : "0");
			buffer.append(Integer.toHexString(byteArray[i] & 0xff));
			if (type == StringType.SUID)
			{
				if (i == 3 || i == 7)
					buffer.append("-");
			}
			else if (i < (byteArray.length - 1) && type == StringType.DEBUG)
				buffer.append(" ");
		}
		
		return buffer.toString();
	}
}
