/*
 * ASN.1 helpers: one builds an UnblockSDRequest from a GetSdDefRespSecurityContainer, and the
 * other BER-decodes a byte array into a requested class. The builder copies the outer payload's
 * return code, then the crypto data and version of the security container nested inside it, into a
 * new generic admin container.
 */
package com.talnobex.utils;

import com.velvefen.pcd.util.asn1.BERDecoder;
import com.talnobex.asn1types.gp.CmdRespPayload;
import com.talnobex.asn1types.gp.ContainerContent;
import com.talnobex.asn1types.gp.UnblockSDRequest;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.securitycontainer.getsddefresp.GetSdDefRespSecurityContainer;
import com.talnobex.components.thpagent.exception.SDKException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ASN1Utils {

    public static UnblockSDRequest buildUnblockRequest(GetSdDefRespSecurityContainer getSdDefResponse) {
        // The return code comes from the outer payload, while the crypto data and version below
        // come from the embedded security container; if any level along these chains is null, a
        // NullPointerException follows.
        CmdRespPayload payloadGenericAdmin = new CmdRespPayload(getSdDefResponse.getContainerContent().getCmdRespPayload().getReturnCode());
        payloadGenericAdmin.setCryptoData(getSdDefResponse.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain().getEmbeddedSecurityContainer().getSecurityContainer().getContainerContent().getCommandResponse().getCryptoData());

        ContainerContent containerContentGeneric = new ContainerContent(ContainerTypes.ADMIN_GENERIC_CONT_TYPE, null, payloadGenericAdmin);
        return new UnblockSDRequest(getSdDefResponse.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain().getEmbeddedSecurityContainer().getSecurityContainer().getVersion(), containerContentGeneric);
    }

    public static <T> T decodeASN1(byte[] data, Class<T> cl) throws SDKException {
        try {
            BERDecoder decoder = new BERDecoder(new ByteArrayInputStream(data));
            // Only IOException is wrapped; any other exception from the decoder propagates
            // unchanged.
            return (T) decoder.readObject(cl);
        } catch (IOException e) {
            // The message holds the whole input as hex, so its length grows with the data.
            throw new SDKException(String.format("error while deserializing %s into %s", HexUtils.toHexString(data), cl.getName()), e);
        }
    }
}
