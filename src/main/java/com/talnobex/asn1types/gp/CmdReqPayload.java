package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.commands.InstallSD;
import com.talnobex.asn1types.gp.commands.InstallTA;
import com.talnobex.asn1types.gp.commands.RetrieveSDDefinition;
import com.talnobex.asn1types.gp.commands.RetrieveTADefinition;
import com.talnobex.asn1types.gp.commands.UnblockSD;
import com.talnobex.asn1types.gp.commands.UninstallSD;
import com.talnobex.asn1types.gp.commands.storedata.StoreData;

/**
 * APPLICATION tag 0. Position 2 holds the command as a plain Object, so its codec is chosen from
 * the runtime class of the stored command.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0)
public class CmdReqPayload extends ASN1Encodable {

    @Position(i = 0)
    public Integer             version;

    @Position(i = 1)
    public AuthorizationToken  token;

    /**
     * Each constructor stores the same instance here and in the matching typed transient field.
     */
    @Position(i = 2)
    public Object              command;

    /**
     * Typed views of the command, marked ASN1Transient, so callers need no cast.
     */
    @ASN1Transient
    public UnblockSD            unblockCommand;

    /**
     * No constructor sets installSD, installTA or the retrieve fields, so their getters return
     * null unless a field is assigned directly.
     */
    @ASN1Transient
    public InstallSD           installSD;

    @ASN1Transient
    public InstallTA           installTA;

    @ASN1Transient
    public UninstallSD         uninstallSD;

    @ASN1Transient
    public RetrieveSDDefinition   retrieveSDDefinition;

    @ASN1Transient
    public RetrieveTADefinition retrieveTADefinition;
    
    @ASN1Transient
    public StoreData storeData;
    
    public CmdReqPayload() {
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            UnblockSD unblockCommand) {
        this.version = version;
        this.token = token;
        this.unblockCommand = unblockCommand;
        this.command = unblockCommand;
    }
    
    public CmdReqPayload(Integer version, AuthorizationToken token,
            StoreData storeData) {
        this.version = version;
        this.token = token;
        this.storeData = storeData;
        this.command = storeData;
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            UninstallSD uninstallSD) {
        this.version = version;
        this.token = token;
        this.uninstallSD = uninstallSD;
        this.command = uninstallSD;
    }

    public InstallSD getInstallSD() {
        return this.installSD;
    }

    public InstallTA getInstallTA() {
        return this.installTA;
    }

    /**
     * Valid only when command holds a byte[]; any typed command makes this cast throw
     * ClassCastException.
     */
    public byte[] getRawCommand() {
        return (byte[]) this.command;
    }

    public RetrieveSDDefinition getRetrieveSDDefinition() {
        return this.retrieveSDDefinition;
    }

    public RetrieveTADefinition getRetrieveTADefinition() {
        return this.retrieveTADefinition;
    }

    public AuthorizationToken getToken() {
        return this.token;
    }

    public UnblockSD getUnblockCommand() {
        return this.unblockCommand;
    }

    public Integer getVersion() {
        return this.version;
    }

}
