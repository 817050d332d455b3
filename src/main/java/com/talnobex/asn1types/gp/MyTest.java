/*
 * Reads a BER-encoded SecurityContainer from the file named by the first argument, or a fixed
 * default path when none is given. It then prints two hex values from the nested install command:
 * the public key object ID and the authorising SD.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.BERDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MyTest {
	public static void main(String[] args) throws IOException {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream (new File (args.length > 0 ? args[0] : "/home/user/SDK/THP_TAM_SDK-v1.0-beta_lp_working_010916/device/var/db/CN=EXAMPLE_TAMv2_L1SD.SD.cmd")));
		
		BERDecoder der = new BERDecoder(bufferedInputStream);
		
		// The decoder builds the object tree from the annotated classes, starting at
		// SecurityContainer.
		SecurityContainer sec = der.readObject(SecurityContainer.class);
		
		// If any getter along this chain returns null because an element is absent, the call
		// throws NullPointerException.
		System.out.println("Key ID:" + sec.getContainerContent().getCmdReqPayload().getInstallSD().getCryptographicData().getInstallL1SDElements().getPublicKeyObject().getObjID().getValueOctetsAsHexString());
		System.out.println("Authorising SD:" + sec.getContainerContent().getCmdReqPayload().getInstallSD().getSd().getValueOctetsAsHexString());
		
	}
}
