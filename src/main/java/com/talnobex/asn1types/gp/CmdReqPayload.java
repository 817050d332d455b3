/*
 * Models the APPLICATION 0 request payload: a version, an AuthorizationToken and one command. The
 * command is held as a plain Object, and Definer resolves its type to the Command choice, whose
 * nested subclasses give each command class its own APPLICATION tag. Transient typed fields mirror
 * the command and are not part of the encoding. The getters go through view, which prefers a typed
 * field and otherwise falls back to the command when it is an instance of the requested type, so
 * both constructed and decoded payloads answer the same getters.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Choice;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1DefinedBy;
import com.velvefen.pcd.util.asn1.ASN1Definer;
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
import com.talnobex.asn1types.gp.commands.UpdateTA;
import com.talnobex.asn1types.gp.commands.storedata.StoreData;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0)
public class CmdReqPayload extends ASN1Encodable {

    @Position(i = 0)
    public Integer             version;

    @Position(i = 1)
    public AuthorizationToken  token;

    /**
     * Each constructor stores the same instance here and in the matching typed transient field.
     * A decoded command is one of the Command options.
     */
    @Position(i = 2)
    @ASN1DefinedBy(Definer.class)
    public Object              command;

    @ASN1Transient
    public UnblockSD            unblockCommand;

    /**
     * No constructor sets installSD, installTA or the retrieve fields; their getters fall back to
     * a command of their type.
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
        return view(this.installSD, InstallSD.class);
    }

    public InstallTA getInstallTA() {
        return view(this.installTA, InstallTA.class);
    }

    /**
     * Casts command straight to byte[], so this only works when command holds raw bytes; with a
     * command object in that field the cast throws ClassCastException.
     */
    public byte[] getRawCommand() {
        return (byte[]) this.command;
    }

    public RetrieveSDDefinition getRetrieveSDDefinition() {
        return view(this.retrieveSDDefinition, RetrieveSDDefinition.class);
    }

    public RetrieveTADefinition getRetrieveTADefinition() {
        return view(this.retrieveTADefinition, RetrieveTADefinition.class);
    }

    public AuthorizationToken getToken() {
        return this.token;
    }

    public UnblockSD getUnblockCommand() {
        return view(this.unblockCommand, UnblockSD.class);
    }

    public Integer getVersion() {
        return this.version;
    }

    /**
     * Returns typed when it is non-null; otherwise returns command cast to type if command is an
     * instance of it, else null. Example: for a payload whose command is a
     * Command.InstallSDCommand and whose installSD is null, getInstallSD returns that command,
     * because the subclass is an InstallSD, while getUnblockCommand returns null.
     */
    private <T> T view(T typed, Class<T> type) {
        return typed != null || !type.isInstance(command) ? typed : type.cast(command);
    }

    /**
     * The commands a payload carries, tried in turn when decoding.
     */
    @ASN1Choice
    public static class Command {

        /**
         * Each subclass adds nothing but its APPLICATION tag (74, 65, 67, 75, 78, 85, 98, 100), so
         * the choice tells commands apart by tag. All of these exceed 30, so DEREncoder.writeTag
         * writes each in the two-byte high-number form.
         */
        @ASN1Sequence
        @ASN1Tag(_class = ASN1Class.APPLICATION, value = 74)
        public static class InstallSDCommand extends InstallSD {
        }

        @ASN1Sequence
        @ASN1Tag(_class = ASN1Class.APPLICATION, value = 65)
        public static class InstallTACommand extends InstallTA {
        }

        /**
         * UpdateTA has a choice entry but no typed field or getter, so it can only be read through
         * command.
         */
        @ASN1Sequence
        @ASN1Tag(_class = ASN1Class.APPLICATION, value = 67)
        public static class UpdateTACommand extends UpdateTA {
        }

        @ASN1Sequence
        @ASN1Tag(_class = ASN1Class.APPLICATION, value = 75)
        public static class UninstallSDCommand extends UninstallSD {
        }

        @ASN1Sequence
        @ASN1Tag(_class = ASN1Class.APPLICATION, value = 78)
        public static class UnblockSDCommand extends UnblockSD {
        }

        @ASN1Sequence
        @ASN1Tag(_class = ASN1Class.APPLICATION, value = 85)
        public static class StoreDataCommand extends StoreData {
        }

        @ASN1Sequence
        @ASN1Tag(_class = ASN1Class.APPLICATION, value = 98)
        public static class RetrieveSDDefinitionCommand extends RetrieveSDDefinition {
        }

        @ASN1Sequence
        @ASN1Tag(_class = ASN1Class.APPLICATION, value = 100)
        public static class RetrieveTADefinitionCommand extends RetrieveTADefinition {
        }
    }

    /**
     * Supplies the type used for the command field: getFieldType ignores the field it is given and
     * always answers Command.class, so every command goes through the Command choice.
     */
    public class Definer implements ASN1Definer {

        @Override
        public Type getFieldType(Field field) {
            return Command.class;
        }
    }

}
