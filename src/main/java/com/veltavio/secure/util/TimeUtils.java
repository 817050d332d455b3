/*
 * Prefixes byte payloads with the current time in milliseconds, written as decimal ASCII and
 * followed by a '|' delimiter, and later checks and strips that prefix. AddTime builds the stamped
 * array. RemoveTime parses the stamp, rejects it through IsValid when it falls outside the window,
 * and returns the rest.
 */
package com.veltavio.secure.util;

import com.veltavio.secure.exception.SecureException;

public class TimeUtils {
      public static final char TIME_DELIMETER = '|';
      /**
       * Default validity window: 600000 ms, which is ten minutes.
       */
      public static final long EXPIRE_TIME = 600000;

      public static long GetTime() {
	  return System.currentTimeMillis();
      }

     public static byte[] GetTimeBytes() {
	  return ByteUtils.ByteArray(GetTime());
     }

     public static byte[] GetTimeString() {
	  return String.valueOf(GetTime()).getBytes();
     }

     public static byte[] GetTimeString(long time) {
	  return String.valueOf(time).getBytes();
     }

     
	public static byte[] AddTime(String value) {
	        return AddTime(value.getBytes());
	}

	public static byte[] AddTime(byte[] value, byte[] timeString) {
           if (timeString == null || timeString.length == 0)
		   return AddTime(value,GetTimeString());
	   // The layout is stamp, delimiter, payload: stamp "12345" with value "abc" gives
	   // "12345|abc", nine bytes.
	   byte[] newValue = new byte[value.length + timeString.length + 1];
           System.arraycopy(timeString,0,newValue,0, timeString.length);
	   newValue[timeString.length] = (byte)TIME_DELIMETER;
	   if (value.length != 0)
		   System.arraycopy(value, 0, newValue,timeString.length+1,value.length);
	   return newValue;
	}


	public static byte[] AddTime(byte[] value) {
	      return AddTime(value,GetTimeString());
	}

         public static boolean IsValid(long timeString,long expireTime) {
	     // Because the difference is absolute, future stamps are judged like past ones: now
	     // 1000000 against stamp 300000 differs by 700000, which exceeds 600000, so the result is
	     // false.
	     return (Math.abs(GetTime() - timeString) > expireTime) ? false : true;
	 }

	 public static boolean IsValid(long timeString) {
	     return IsValid(timeString,EXPIRE_TIME);
	 }
     
    
	public static byte[] RemoveTime(byte[] value,long expireTime) throws SecureException {
		byte[] timeString = new byte[20];  // should be long enough
		int i;
		for(i = 0; i < 20;) {
		      if (i >= value.length)
			     throw new SecureException("Delimeter Not Found");
		      if (value[i] == TIME_DELIMETER) {
		            break;
                      }
		     timeString[i] = value[i];
		     i++;
	      }
	      // The stamp must end within the first 20 bytes; a delimiter at index 20 or later is
	      // rejected like a missing one.
	      if (i == 20)
		    throw new SecureException("Delimeter Not Found");
	      // Non-digit stamp bytes make Long.valueOf throw NumberFormatException, which is not
	      // wrapped in SecureException.
	      long getTime = (Long.valueOf(new String(timeString,0,i))).longValue();
	      if (!IsValid(getTime,expireTime))
		     throw new SecureException("Valid Response Time Exceeded");
	      byte[] newValue = new byte[value.length - (i+1)];
	      System.arraycopy(value,i+1,newValue,0,value.length - (i+1));
	      return newValue;
    	}

	 
}
