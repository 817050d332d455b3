/*
 * Holds thirteen ObjectIdentifier fields in an @ASN1Set, each given a Position index from 0 to 12.
 * The getters and setters only read and write these public fields. main decodes a bundle from a
 * file with BERDecoder and logs every non-null field through reflection.
 */
package com.talnobex.asn1types.talnobex;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Set;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.ObjectIdentifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.logging.Logger;

@ASN1Set
public class TABundle extends ASN1Encodable {

    @Position(i = 0)
    public ObjectIdentifier script;

    @Position(i = 1)
    public ObjectIdentifier l1InstallSD;
    
    @Position(i = 2)
    public ObjectIdentifier l2InstallSD;

    @Position(i = 3)
    public ObjectIdentifier l1SDDefinition;
    
    @Position(i = 4)
    public ObjectIdentifier l2SDDefinition;
    
    @Position(i = 5)
    public ObjectIdentifier installTA;
    
    @Position(i = 6)
    public ObjectIdentifier taDefinition;
    
    @Position(i = 7)
    public ObjectIdentifier taVersion;
    
    @Position(i = 8)
    public ObjectIdentifier lockTA;
    
    @Position(i = 9)
    public ObjectIdentifier updateTA;

    @Position(i = 10)
    public ObjectIdentifier uninstallTA;

    @ASN1Transient
    @Position(i = 11)
    public ObjectIdentifier placeholder;
    
    @Position(i = 12)
    public ObjectIdentifier unblockSD;
 
    /**
     * Every field starts null until a setter or a decoder assigns it.
     */
    public TABundle() {
    }

    public static void main(String[] args) throws IOException, IllegalAccessException {
        final Logger logger = Logger.getLogger(TABundle.class.getName());
        // The path comes from the first argument, or else from the fixed default. If the file does
        // not exist, main returns without any output.
        File f = new File(args.length > 0 ? args[0] : "/home/devuser/bundles/ta_c1179b82750e5823b118db450a036a0b");

        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                BERDecoder decoder = new BERDecoder(fis);
                TABundle taBundle = decoder.readObject(TABundle.class);

                // getDeclaredFields returns only the fields declared in TABundle, not those
                // inherited from ASN1Encodable. All thirteen are ObjectIdentifier, so the cast
                // below holds for each. Java does not guarantee the order of this array, so the
                // log order may differ from the Position order.
                Field[] fields = TABundle.class.getDeclaredFields();
                for (Field field: fields) {
                    field.setAccessible(true);
                    ObjectIdentifier elem = (ObjectIdentifier) field.get(taBundle);

                    // Fields the decoded object leaves null are skipped, so only the elements
                    // actually present are logged.
                    if (elem != null) {
                        // Logs at INFO through java.util.logging. For each element it reports the
                        // length of toByteArray, the length of getValueOctets and the hex string.
                        logger.info(String.format("element %s, length %d bytes, value length %d bytes, hex: %s", field.getName(), elem.toByteArray().length, elem.getValueOctets().length, elem.toHexString()));
                    }
                }
            }


        }
    }

	/**
	 * The accessors below apply no checks. setPlaceholder writes the transient field at index 11.
	 */
	public ObjectIdentifier getInstallTA() {
		return installTA;
	}

	public ObjectIdentifier getL1InstallSD() {
		return l1InstallSD;
	}

	public ObjectIdentifier getL1SDDefinition() {
		return l1SDDefinition;
	}

	public ObjectIdentifier getL2InstallSD() {
		return l2InstallSD;
	}

	public ObjectIdentifier getL2SDDefinition() {
		return l2SDDefinition;
	}

	public ObjectIdentifier getLockTA() {
		return lockTA;
	}

	public ObjectIdentifier getPlaceholder() {
		return placeholder;
	}

	public ObjectIdentifier getScript() {
		return script;
	}

	public ObjectIdentifier getTaDefinition() {
		return taDefinition;
	}

	public ObjectIdentifier getTaVersion() {
		return taVersion;
	}

	public ObjectIdentifier getUnblockSD() {
		return unblockSD;
	}

	public ObjectIdentifier getUninstallTA() {
		return uninstallTA;
	}

	public ObjectIdentifier getUpdateTA() {
		return updateTA;
	}

	public void setInstallTA(ObjectIdentifier installTA) {
		this.installTA = installTA;
	}

	public void setL1InstallSD(ObjectIdentifier l1InstallSD) {
		this.l1InstallSD = l1InstallSD;
	}

	/**
	 * The parameter name differs from the field only in case, so the plain assignment still
	 * reaches the field without this.
	 */
	public void setL1SDDefinition(ObjectIdentifier l1sdDefinition) {
		l1SDDefinition = l1sdDefinition;
	}

	public void setL2InstallSD(ObjectIdentifier l2InstallSD) {
		this.l2InstallSD = l2InstallSD;
	}

	public void setL2SDDefinition(ObjectIdentifier l2sdDefinition) {
		l2SDDefinition = l2sdDefinition;
	}

	public void setLockTA(ObjectIdentifier lockTA) {
		this.lockTA = lockTA;
	}

	public void setPlaceholder(ObjectIdentifier placeholder) {
		this.placeholder = placeholder;
	}

	public void setScript(ObjectIdentifier script) {
		this.script = script;
	}

	public void setTaDefinition(ObjectIdentifier taDefinition) {
		this.taDefinition = taDefinition;
	}

	public void setTaVersion(ObjectIdentifier taVersion) {
		this.taVersion = taVersion;
	}

	public void setUnblockSD(ObjectIdentifier unblockSD) {
		this.unblockSD = unblockSD;
	}

	public void setUninstallTA(ObjectIdentifier uninstallTA) {
		this.uninstallTA = uninstallTA;
	}

	public void setUpdateTA(ObjectIdentifier updateTA) {
		this.updateTA = updateTA;
	}
	
	
}
