/*
 * Models the APPLICATION 1 response payload, which carries a Long returnCode and
 * CryptographicData. Unlike the request types it does not extend ASN1Encodable, and it exposes
 * both fields through plain getters and setters.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cryptographicdata.CryptographicData;

/**
 * Represents the ASN.1 <code>CmdRespPayload</code> type.
 * 
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
public class CmdRespPayload {

    @Position(i = 0)
    public Long returnCode;

    @Position(i = 1)
    public CryptographicData cryptoData;

    public CmdRespPayload() {
    }
    
    /**
     * Leaves cryptoData null until setCryptoData is called.
     */
    public CmdRespPayload(Long returnCode) {
        this.returnCode = returnCode;
    }

    public CryptographicData getCryptoData() {
        return this.cryptoData;
    }

    public Long getReturnCode() {
        return this.returnCode;
    }

    public void setCryptoData(CryptographicData cryptoData) {
        this.cryptoData = cryptoData;
    }

    public void setReturnCode(Long returnCode) {
        this.returnCode = returnCode;
    }

}
