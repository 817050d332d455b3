/*
 * Turns a MobiCore version object into strings and writes them as XML. The constructor copies the
 * product id and reads eight integer components from the version's Bundle, converting each with
 * String.valueOf. VersionTag then writes each component through Tag as a Version element, with a
 * name attribute and the value as text.
 */
package com.skt.trustzone.sppa.type;

import android.os.Bundle;

import com.veltavio.util.xml.AbstractSerializer;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Version
{
	public static final String NAME = "name";

	// Building blocks
	public String productId;
	public String mci;             // MobiCore Image
	public String so;              // Secure Objects
	public String mclf;            // MobiCore Loadable Format
	public String container;       // MobiCore Container
	public String mcConfig;        // MobiCore Configuration
	public String tlApi;           // MobiCore Trustlet API
	public String drApi;           // MobiCore Driver API
	public String cmp;             // Content Management Protocol
	
	public Version(com.gd.mobicore.pa.ifc.Version version)
	{
		productId 		= version.productId();
		
		Bundle bundle = version.version();

		mci 			= String.valueOf(bundle.getInt("MCI"));
		so				= String.valueOf(bundle.getInt("SO"));
		mclf			= String.valueOf(bundle.getInt("MCLF"));
		container		= String.valueOf(bundle.getInt("CONT"));
		mcConfig		= String.valueOf(bundle.getInt("MCCONF"));
		tlApi			= String.valueOf(bundle.getInt("TLAPI"));
		drApi			= String.valueOf(bundle.getInt("DRAPI"));
		cmp				= String.valueOf(bundle.getInt("CMP"));
	}
	
	public String ProductId()
	{
		return productId;
	}
	
	/**
	 * Writes one element of the form <Version name=attribute>value</Version> with an empty
	 * namespace. The serializer's output must already be set.
	 */
	public void Tag(XmlSerializer xml, String attribute, String value) throws IOException
	{
		AbstractSerializer.StartTag(xml, "", "Version");
		AbstractSerializer.Attribute(xml, "", NAME, attribute);
		AbstractSerializer.Text(xml, value);
		AbstractSerializer.EndTag(xml, "", "Version");
	}
	
	public String VersionCmp()
	{
		return cmp;
	}
	
	public String VersionContainer()
	{
		return container;
	}
	
	public String VersionDrApi()
	{
		return drApi;
	}
	
	public String VersionMcConfig()
	{
		return mcConfig;
	}
	
	public String VersionMci()
	{
		return mci;
	}
	
	public String VersionMclf()
	{
		return mclf;
	}
	
	public String VersionSo()
	{
		return so;
	}

	/**
	 * The call order fixes the element order: Mci, So, Mclf, Container, McConfig, TlApi, DrApi,
	 * Cmp. productId is not written.
	 */
	public void VersionTag(XmlSerializer xml) throws IOException
	{
		Tag(xml, "Mci", VersionMci());
		Tag(xml, "So", VersionSo());
		Tag(xml, "Mclf", VersionMclf());
		Tag(xml, "Container", VersionContainer());
		Tag(xml, "McConfig", VersionMcConfig());
		Tag(xml, "TlApi", VersionTlApi());
		Tag(xml, "DrApi", VersionDrApi());
		Tag(xml, "Cmp", VersionCmp());
	}
	
	public String VersionTlApi()
	{
		return tlApi;
	}
}
