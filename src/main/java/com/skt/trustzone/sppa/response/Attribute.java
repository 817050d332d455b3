package com.skt.trustzone.sppa.response;

import com.veltavio.util.xml.AbstractParser;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;

/**
 * SPPA parse attributes of SM response, which is the xml format
 * 
 * <ul>
 * The following attributes should be provided in the response.
 * <li> xmlns : NAMESPACE
 * <li> version : VERSION
 * </ul>
 * 
 */
public class Attribute extends AbstractParser {

    /**
     * @see AbstractParser#Parse()
     */
    @Override
    public boolean parse() throws ServiceProviderProvisioningAgentException {

        // Both attributes are read with no namespace from the current start tag, so this must run
        // while the parser still sits on the Response start tag, before any child is read.
        String namespace = GetAttributeValue(null, "xmlns");
        if (!EqualString(namespace, "http://www.mcore.gi-de.com/2012/02/schema/PA/Provisioning")) {
            throw new ServiceProviderProvisioningAgentException(
                    -268369663,
                    "Attribute : Receive SmResponse failed, invalid namespace value "
                            + namespace);
        }

        String version = GetAttributeValue(null, "version");
        // The version is compared as text, so only exactly "1" passes; a bad version throws with a
        // code separate from a bad namespace.
        if (!EqualString(version, "1")) {
            throw new ServiceProviderProvisioningAgentException(
                    -268369662,
                    "Attribute : Receive SmResponse failed, invalid version value "
                            + version);
        }
        return true;
    }

}
