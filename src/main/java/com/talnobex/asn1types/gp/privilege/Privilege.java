/*
 * Pairs a well-known privilege identifier with optional depth parameters under APPLICATION tag 27.
 * The static builders fix the identifier and decide how the depths are supplied. The enum is kept
 * for callers, and its integer value, copied at construction, is the field used for encoding.
 */
package com.talnobex.asn1types.gp.privilege;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.talnobex.asn1types.gp.constants.WellKnownPrivilegeIDs;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 27)
public class Privilege extends ASN1Encodable {

    // store the enum for the caller to access
    @ASN1Transient
    public WellKnownPrivilegeIDs wkPrivilege;
    // store the id value for serialization
    public Integer wkPrivilegeID;

    @ASN1Optional
    public DepthParams depthParams;

    /**
     * Leaves every field null, so wkPrivilege and wkPrivilegeID start unlinked. Only the
     * two-argument constructor derives the ID from the enum.
     */
    public Privilege() {}

    public static Privilege buildSDManagement(int canConferDepth, int canControlDepth, boolean
            canControlGlobal)
    {
        DepthParams depthParams = new DepthParams(canConferDepth, canControlDepth, canControlGlobal);
        return new Privilege(WellKnownPrivilegeIDs.SD_MANAGEMENT, depthParams);
    }

    public static Privilege buildSDPersonalization(int canConferDepth, int canControlDepth, boolean
            canControlGlobal)
    {
        DepthParams depthParams = new DepthParams(canConferDepth, canControlDepth, canControlGlobal);
        return new Privilege(WellKnownPrivilegeIDs.SD_PERSONALIZATION, depthParams);
    }

    /**
     * The TA builders pass false for the global flag, so canControl never gets its high bit and
     * stays within 0 to 127.
     */
    public static Privilege buildTAManagement(int canConferDepth, int canControlDepth) {
        DepthParams depthParams = new DepthParams(canConferDepth, canControlDepth, false);
        return new Privilege(WellKnownPrivilegeIDs.TA_MANAGEMENT, depthParams);
    }

    public static Privilege buildTAPersonalization(int canConferDepth, int canControlDepth) {
        DepthParams depthParams = new DepthParams(canConferDepth, canControlDepth, false);
        return new Privilege(WellKnownPrivilegeIDs.TA_PERSONALIZATION, depthParams);
    }

    /**
     * The only builder that leaves the optional depthParams null.
     */
    public static Privilege buildTEEManagement() {
        return new Privilege(WellKnownPrivilegeIDs.TEE_MANAGEMENT, null);
    }

    public DepthParams getDepthParams() {
        return depthParams;
    }

    public WellKnownPrivilegeIDs getWkPrivilege() {
        return wkPrivilege;
    }

    /**
     * wkPrivilege must be non-null, because its getValue() is called to fill wkPrivilegeID; a null
     * here throws NullPointerException. depthParams may be null.
     */
    public Privilege(WellKnownPrivilegeIDs wkPrivilege, DepthParams depthParams) {
        this.wkPrivilege = wkPrivilege;
        this.depthParams = depthParams;
        this.wkPrivilegeID = wkPrivilege.getValue();
    }
}
