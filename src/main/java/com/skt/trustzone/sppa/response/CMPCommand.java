package com.skt.trustzone.sppa.response;

import android.util.Base64;

import com.veltavio.util.xml.AbstractParser;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;
import com.gd.mobicore.pa.ifc.CmpCommand;

/**
 * SPPA parse a CmpCommand of SM response, which is the xml format: the Base64 text of one CMP
 * command for the Root PA.
 */
public class CMPCommand extends AbstractParser {

    public final static String CMP_COMMAND = "CmpCommand";

    public String cmpText = null;

    public byte[] cmp = null;

    /**
     * @return the CMP command, decoded; null before parse.
     */
    public CmpCommand CmpCommand() {
        return cmp == null ? null : new CmpCommand(cmp);
    }

    /**
     * @return the id of the CMP command; -1 when none was parsed.
     */
    public int GetCmpId() {
        return IsParsed() ? CmpCommand().commandId() : -1;
    }

    /**
     * @see AbstractParser#Parse()
     */
    @Override
    public boolean parse() throws ServiceProviderProvisioningAgentException {
        cmpText = ParseValue(CMP_COMMAND);
        if (cmpText == null) {
            throw new ServiceProviderProvisioningAgentException(
                    TrustZoneConstants.ERROR_CMPCOMMAND, CMP_COMMAND + " : No command");
        }
        try {
            cmp = Base64.decode(cmpText, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new ServiceProviderProvisioningAgentException(
                    TrustZoneConstants.ERROR_CMPCOMMAND, CMP_COMMAND + " : " + e.getMessage());
        }
        return true;
    }

    /**
     * @return the Base64 text of the command.
     */
    @Override
    public String toString() {
        return cmpText;
    }
}
