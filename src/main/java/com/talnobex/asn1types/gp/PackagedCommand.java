/*
 * Builds and holds a command wrapped in a SecurityContainer, keeping both the container object and
 * an ObjectIdentifier made from its encoded bytes. getAuthorizationTokenPayload puts token
 * constraints (device ID and parameter digest) and key reference parameters into an
 * AuthorizationTokenPayload. A caller then passes that payload and a signature to
 * wrapAuthorizationTokenPayload, which nests them with an UnblockSD command in CmdReqPayload,
 * ContainerContent and SecurityContainer.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Set;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.universaltags.ObjectIdentifier;
import com.talnobex.asn1types.gp.commands.UnblockSD;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;
import com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints;

import java.util.logging.Level;
import java.util.logging.Logger;

@ASN1Set
public class PackagedCommand extends ASN1Encodable{

    public static final Logger log = Logger.getLogger(PackagedCommand.class.getName());

    /**
     * This is read once, when the class loads, so raising the logger to FINEST later does not turn
     * the debug output on.
     */
    public static final boolean debug = log.isLoggable(Level.FINEST);

	/**
	 * Marked transient for the ASN.1 mapping; sc holds the encoded bytes of this container.
	 */
	@ASN1Transient
	public SecurityContainer secCont;
	public ObjectIdentifier sc;

	public PackagedCommand() {
		// empty constructor for ASN stuff
	}

	public AuthorizationTokenPayload getAuthorizationTokenPayload(UUID taID, Algorithm hashAlg, int inputDataLoc,
			byte[] hashValue, Algorithm aesAlg, TEEOperationMode op, ObjectId objID, int attributeVersion,
			ConstraintDeviceId deviceId) {
		// The constraints tie the token to one device and to a digest of the operation parameters,
		// built from hashAlg, inputDataLoc and hashValue.
		TokenConstraints cons = new TokenConstraints();
		cons.setDeviceId(deviceId);
		cons.setParamsDigest(new ConstraintTokenParamsDigest(hashAlg, inputDataLoc, hashValue));

		CryptoOperationParameters cryptoOperationParametersAESDec = new CryptoOperationParameters(aesAlg, op);
		KeyRefParameters keyRefParameters = new KeyRefParameters(objID, cryptoOperationParametersAESDec);

		AuthorizationTokenPayload authzTokPayload = new AuthorizationTokenPayload(attributeVersion, taID, cons,
				keyRefParameters);
		return authzTokPayload;
	}

	public ObjectIdentifier getObjectIdentifier() {
		return sc;
	}

	public SecurityContainer getSecCont() {
		return secCont;
	}

	/**
	 * Only the container is replaced here; sc keeps the encoding of the previous container until
	 * wrapAuthorizationTokenPayload runs or the object is rebuilt.
	 */
	public void setSecCont(SecurityContainer secCont) {
		this.secCont = secCont;
	}

	public void wrapAuthorizationTokenPayload(AuthorizationTokenPayload atp, int attributeVersion, byte[] signature,
			UUID uuid, ContainerTypes containerType) {
		AuthorizationToken authorizationToken = new AuthorizationToken(atp, signature);

		UnblockSD unblockSD = new UnblockSD(uuid);

		CmdReqPayload cmdReqPayload = new CmdReqPayload(attributeVersion, authorizationToken, unblockSD);

		// The second ContainerContent argument is passed as null for this command.
		ContainerContent containerContent = new ContainerContent(containerType, null, cmdReqPayload);

		secCont = new SecurityContainer(attributeVersion, containerContent);

		// The container must be complete before this point, because sc holds a snapshot of its
		// encoding and later changes to secCont are not reflected.
		sc = new ObjectIdentifier(secCont.toByteArray());

		// The guard avoids building the hex dump unless FINEST logging was enabled when the class
		// loaded.
		if (debug) {
			log.log(Level.FINEST, "unwrapped unblock command:\n{0}", secCont.toHexString());
		}
	}

	public PackagedCommand(SecurityContainer secCont) {
		super();
		this.secCont = secCont;
		// A null secCont throws NullPointerException here.
		sc = new ObjectIdentifier(secCont.toByteArray());

	}

}
