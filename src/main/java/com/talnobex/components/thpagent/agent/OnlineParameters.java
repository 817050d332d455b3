/*
 * Holds the identifiers and encoded request that OnlineHelper puts into URLs and JSON bodies,
 * filled by one of three constructors. Values are kept as strings: the TA version as a decimal
 * string or empty, the otahandler response as unwrapped Base64.
 */
package com.talnobex.components.thpagent.agent;

import android.util.Base64;

import com.talnobex.asn1types.gp.UnblockSDRequest;

/**
 * This class stores the variables required by the OnlineHelper class
 *
 * @see OnlineHelper
 */
public class OnlineParameters {
    public String suid;
    public String sdUUID;
    public String otahandlerResponse;
    public String taVersion;
    public String taUUID;


    public OnlineParameters(byte[] byteArrayData, String suid, String sdUUID, String taUUID, Long taVersion) {
        this.suid = suid;
        this.sdUUID = sdUUID;
        this.taUUID = taUUID;
        // A null version becomes "" instead of null, so it is sent as an empty string.
        this.taVersion = taVersion == null ? "" : Long.toString(taVersion);
        this.otahandlerResponse = Base64.encodeToString(byteArrayData,
                Base64.NO_WRAP);
    }

    public String getOtahandlerResponse() {
        return otahandlerResponse;
    }

    public String getSdUUID() {
        return sdUUID;
    }

    public String getSuid() {
        return suid;
    }

    public String getTaUUID() {
        return taUUID;
    }

    public String getTaVersion() {
        return taVersion;
    }

    public void setTaUUID(String taUUID){
        this.taUUID = taUUID;
    }

    @Override
    public String toString() {
        return "OnlineParameters{" +
                "suid='" + suid + '\'' +
                ", sdUUID='" + sdUUID + '\'' +
                ", otahandlerResponse='" + otahandlerResponse + '\'' +
                ", taVersion='" + taVersion + '\'' +
                ", taUUID='" + taUUID + '\'' +
                '}';
    }

    public OnlineParameters(UnblockSDRequest request, Long taVersion, String externalUUID){
        // SUID and SD UUID are taken as hex strings from the unblock response crypto data inside
        // the request; the whole encoded request becomes the otahandler response.
        this.suid = request.getContainerContent().getCmdRespPayload().getCryptoData().getUnblockSDResponseCryptoData().getSuid().getUUID().getValueOctetsAsHexString();
        this.sdUUID = request.getContainerContent().getCmdRespPayload().getCryptoData().getUnblockSDResponseCryptoData().getSdUUID().getValueOctetsAsHexString();
        this.taVersion = taVersion == null ? "" : Long.toString(taVersion);
        this.otahandlerResponse = Base64.encodeToString(request.toByteArray(),
                Base64.NO_WRAP);
        this.taUUID =  externalUUID;
    }

    /**
     * Creates a New Online Parameters instance for the Activation phase.
     *
     * @param suid the SUID of the device
     * @param taUUID the UUID of the TA
     */
    public OnlineParameters(String suid, String taUUID) {
        this.suid = suid;
        this.taUUID = taUUID;
        // The SD UUID is set to empty, while the otahandler response and TA version stay null.
        this.sdUUID = "";
    }

}
