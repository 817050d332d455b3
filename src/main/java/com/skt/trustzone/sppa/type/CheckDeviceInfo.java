/*
 * Reads a device-information XML response into public fields. Receive may first buffer and log the
 * raw stream, then sets up a pull parser with namespaces off and parses the stream. parse() walks
 * the children of the Response element and fills ModelName, ModelNo, TUISupport and TZSupport.
 * Pull-parser and I/O failures are rethrown as ServiceProviderProvisioningAgentException with
 * distinct codes, and the parsed stream is closed once parsing ends.
 */
package com.skt.trustzone.sppa.type;

import android.util.Xml;

import com.veltavio.android.util.SPPALog;
import com.veltavio.util.xml.AbstractParser;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckDeviceInfo extends AbstractParser
{
	public static final String RESPONSE = "Response";
	
	public String ModelName;
	public String ModelNo;
	public boolean RequireUpdate = true;
	public String SUID;
	public boolean TUISupport = false;
	public boolean TZSupport = false;
	public String TlVersion = "1.14";
			
	public boolean Receive(InputStream Istream) throws ServiceProviderProvisioningAgentException
	{
		InputStream StreamByte = Istream;

		// At log level 3 or below, the whole stream is read into memory so it can be logged and
		// then re-read from a ByteArrayInputStream. The caller's stream is closed here, and a read
		// error is reported as a receive failure.
		if (TrustZoneConstants.ROOT_PA_LOG_LEVEL <= 3)
		{
			ByteArrayOutputStream strResult = new ByteArrayOutputStream();
			try
			{
				int data = 0;
				while ((data = Istream.read()) != -1)
					strResult.write(data);

				Istream.close();
				
			}
			catch (IOException e)
			{
				throw new ServiceProviderProvisioningAgentException(-268368639, "Response : Receive Failed. (DEBUG)");
			}
			
			if (TrustZoneConstants.Debug()) 
				SPPALog.d("CheckDeviceInfo", "SM CMP response (SPPA <- SM): " + strResult.toString());
			StreamByte = new ByteArrayInputStream(strResult.toByteArray());
		}

		boolean parseResult = true;
		SetParser(Xml.newPullParser());
		try
		{
			// With namespace processing off, element names are matched as plain names.
			SetFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			SetInput(StreamByte, null);
			parseResult = Parse(Parser());
		}
		catch (XmlPullParserException e)
		{
			throw new ServiceProviderProvisioningAgentException(-268368638, "Response : Receive Failed" + e.getMessage());
		}
		finally
		{
			// The stream being parsed, whether the buffered copy or the original, is closed even
			// when parsing throws, and any close error is ignored.
			try
			{
				StreamByte.close();
			}
			catch (IOException ignored) {}
		}
		
		// This is the same as returning parseResult.
		return (!parseResult)? false : true;
	}

	@Override
	public boolean parse() throws ServiceProviderProvisioningAgentException
	{
		try
		{
			// Advances to the first start tag and requires it to be Response; otherwise the
			// XmlPullParserException becomes the exception below.
			NextTag();
			Require(XmlPullParser.START_TAG, null, RESPONSE);
			// Reads the Response element's children until Next returns an END_TAG. Events that are
			// not start tags are passed over, and unknown elements are skipped whole.
			while (Next() != XmlPullParser.END_TAG)
			{
				if (GetEventType() != XmlPullParser.START_TAG) 
					continue;

				String name = GetName();
				
				if (name.equals("ModelName"))
				{
					ModelName = ParseValue("ModelName");
				}
				else if (name.equals("ModelNo"))
				{
					ModelNo = ParseValue("ModelNo");
				}
				else if (name.equals("TuiSupport"))
				{
					// A value of "Y", in any case, sets the flag to true; any other value sets it
					// to false.
					TUISupport = ParseValue("TuiSupport").equalsIgnoreCase("Y");
				}
				else if (name.equals("TzSupport"))
				{
					TZSupport = ParseValue("TzSupport").equalsIgnoreCase("Y");
				}
				else if (name.equals("CheckDeviceInfo"))
				{
					// The CheckDeviceInfo element is entered rather than skipped, so its children
					// are read by this same loop.
					Require(XmlPullParser.START_TAG, null, "CheckDeviceInfo");
				}
				else
				{
					Skip();
				}
			}
		}
		catch (XmlPullParserException pullException)
		{
			throw new ServiceProviderProvisioningAgentException(-268368638, RESPONSE + " : " + pullException.getMessage());
		}
		catch (IOException ioExcept)
		{
			throw new ServiceProviderProvisioningAgentException(-268368639, RESPONSE + " : " + ioExcept.getMessage());
		}
		
		return true;
	}
}
