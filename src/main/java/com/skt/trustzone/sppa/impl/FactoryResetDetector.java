/*
 * Detects whether the device's root container is missing, which it treats as a factory reset, and
 * if so clears the device's record on the server. detectFactoryReset queries the Root.PA service
 * through detectRootContainer. Only when the container is absent does it call informFRDetected,
 * informSEConnected and cleanSEContainers, and it always runs informSEDisconnected afterwards.
 * cleanSEContainers sends an HTTPS DELETE for the device URL. If the answer carries a Link header,
 * it then POSTs a fixed content-management response to the linked URL.
 */
package com.skt.trustzone.sppa.impl;

import android.os.RemoteException;

import com.veltavio.android.util.SPPALog;
import com.gd.mobicore.pa.ifc.CmpCommand;
import com.gd.mobicore.pa.ifc.CmpResponse;
import com.gd.mobicore.pa.ifc.CommandResult;
import com.gd.mobicore.pa.ifc.RootPAServiceIfc;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.constant.ClientKey;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class FactoryResetDetector extends SEAgent {

    public final RootPAServiceIfc root_pa_svc;

    public FactoryResetDetector(String se_url_prefix, String suid, RootPAServiceIfc pa_service) throws URISyntaxException {
        super(se_url_prefix, suid);
        // Rejecting null at construction lets detectRootContainer call the service without checks.
        if (pa_service == null) {
            throw new IllegalArgumentException("Root.PA service interface must be specified");
        }
        root_pa_svc = pa_service;
    }

    /**
     * Every exit disconnects the connection it opened before returning or throwing. A 404 returns
     * quietly, and any status other than 204 throws IOException. A 204 without Link returns, while
     * a 204 with Link leads to a second request, which must also answer 204 or an IOException is
     * thrown.
     */
    public void cleanSEContainers() throws IOException {
        URL checkDeviceUrlLink = new URL(se_url_prefix + suid);
        if(TrustZoneConstants.Debug()) {
            SPPALog.d_f("FactoryResetDetector","Connecting enrollment URL %s", checkDeviceUrlLink.toString());
        }
        HttpsURLConnection urlConnection = connect(ClientKey.SE_CA_KEY(),
                "DELETE", checkDeviceUrlLink, null);
        final int resp_code = urlConnection.getResponseCode();

        if (404 == resp_code) {
            // device HTTP resource not found on server - presume this is a first time enrollment
            if(TrustZoneConstants.Debug()) {
                SPPALog.w("FactoryResetDetector","Device not found by SE - ignoring");
            }
            urlConnection.disconnect();
            return;
        }

        if(204 != resp_code) {
            urlConnection.disconnect();
            throw new IOException("Return code ("+resp_code+") from enrollment not expected");
        }

        // get cmd url from http headers
        String link = urlConnection.getHeaderField("Link");

        if (link == null) {
            // presume the device is brand new
            if(TrustZoneConstants.Debug()) {
                SPPALog.d("FactoryResetDetector", "No Link header in response - presuming the device is brand new");
            }
            urlConnection.disconnect();
            return;
        }

        // Keeps the text between the first '<' and the first '>', so "<abc>; rel=next" yields
        // "abc". A missing '<' starts at index 0, and a missing '>' makes substring throw
        // StringIndexOutOfBoundsException.
        link = link.substring(link.indexOf("<") + 1, link.indexOf(">"));

        if(TrustZoneConstants.Debug()) {
            SPPALog.d("FactoryResetDetector","Disconnecting URL");
        }
        // The first connection is closed before the linked one is opened, so only one is open at a
        // time.
        urlConnection.disconnect();

        if(TrustZoneConstants.Debug()) {
            SPPALog.d("FactoryResetDetector","Connecting linked URL");
        }
        URL linkedUrl = new URL(link);
        // The fixed body reports command 4 as failed with REGISTRY_OBJECT_NOT_AVAILABLE, and
        // nothing from the device is inserted into it.
        String response = "<ContentManagementResponse xmlns=\"http://www.mcore.gi-de.com/2012/04/schema/EnrollmentService\">\n" +
                "                <commandResultList>\n" +
                "                                <commandResult id=\"4\">\n" +
                "                                                <resultError errorCode=\"REGISTRY_OBJECT_NOT_AVAILABLE\" errorDetail=\"-536870832\">\n" +
                "                                                </resultError>\n" +
                "                                </commandResult>\n" +
                "                </commandResultList>\n" +
                "</ContentManagementResponse>";

        final HttpsURLConnection linkUrlConnection = connect(ClientKey.SE_CA_KEY(), "POST", linkedUrl, response.getBytes());
        final int linked_resp_code = linkUrlConnection.getResponseCode();

        if (204 == linked_resp_code) {
            if(TrustZoneConstants.Debug()) {
                SPPALog.d("FactoryResetDetector","Disconnecting URL");
            }
            linkUrlConnection.disconnect();
        }
        else {
            linkUrlConnection.disconnect();
            throw new IOException("Unexpected HTTP response code ("+linked_resp_code+") from missing Container POST");
        }
    }

    public void informFRDetected() {
        if(TrustZoneConstants.Debug()) {
            SPPALog.i("FactoryResetDetector","Factory Reset detected.");
        }
    }

    public void detectFactoryReset() throws RemoteException, IOException {
        if(TrustZoneConstants.Debug()) {
            SPPALog.d("FactoryResetDetector","Detecting Factory Reset...");
        }
        // informSEDisconnected sits in finally, so it runs even if informSEConnected or
        // cleanSEContainers throws. A RemoteException from detectRootContainer propagates before
        // any of these calls.
        if (!detectRootContainer()) {
            try {
                informFRDetected();
                informSEConnected();

                cleanSEContainers();
            }
            finally {
                informSEDisconnected();
            }
        }
        else {
            if(TrustZoneConstants.Debug()) {
                SPPALog.d("FactoryResetDetector","Factory Reset not detected");
            }
        }

        if(TrustZoneConstants.Debug()) {
            SPPALog.d("FactoryResetDetector","Factory Reset detection completed");
        }
    }

    /**
     * Sends one CMP command built from a fixed 12-byte array and classifies the result. isOk means
     * the container is present (true), and result 11 is treated as absent (false). Any other code
     * throws IllegalStateException, which is unchecked and so propagates through
     * detectFactoryReset.
     */
    public boolean detectRootContainer() throws RemoteException {
        List<CmpCommand> cmpcmdlist = new ArrayList<CmpCommand>();
        cmpcmdlist.add(new CmpCommand(new byte[]{1, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0}));
        cmpcmdlist.get(0).commandId();
        cmpcmdlist.get(0).setIgnoreError(false);
        ArrayList<CmpResponse> response = new ArrayList<CmpResponse>();
        CommandResult cmdResult;

        if(TrustZoneConstants.Debug()) {
            SPPALog.d("FactoryResetDetector","Sending CMP command");
        }
        cmdResult = root_pa_svc.executeCmpCommands(0, cmpcmdlist, response);
        if(TrustZoneConstants.Debug()) {
            SPPALog.d("FactoryResetDetector","CMP command complete");
        }

        if (cmdResult.isOk()) {
            if(TrustZoneConstants.Debug()) {
                SPPALog.d("FactoryResetDetector","RootCont present");
            }
            return true;
        }
        else if (cmdResult.result() == 11) {
            if(TrustZoneConstants.Debug()) {
                SPPALog.d("FactoryResetDetector","RootCont not present");
            }
            return false;
        }
        else {
            throw new IllegalStateException("Unexpected error ("+cmdResult.result()+") returned from CMP BeginRootAuth inquiry");
        }
    }
}
