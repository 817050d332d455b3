/*
 * Builds a digest-based token constraint: an algorithm id, a bitmap naming which command
 * parameters were hashed, and the digest bytes, placed at positions 0 to 2 of a sequence under
 * private-class tag 0. Besides a raw constructor, two constructors compute SHA-256 from a command:
 * for UnblockSD, its tag value and then the UUID to unblock; for PersonalizationStoreData, a fixed
 * command value, the TA or SD identifier, any decryption parameters, and a SHA-256 of the
 * DER-encoded ciphered data.
 */
package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.DEREncoder;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.commands.UnblockSD;
import com.talnobex.asn1types.gp.commands.storedata.PersonalizationStoreData;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.utils.HexUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

@ASN1Sequence
@ASN1Tag(value = 0, _class = ASN1Class.PRIVATE)
public class ConstraintTokenParamsDigest extends ASN1Encodable {

	@ASN1Transient
	public static final Logger log = Logger.getLogger(ConstraintTokenParamsDigest.class.getName());
	@Position(i = 0)
	public Integer algorithmId;

	/**
	 * The encoded id lives in algorithmId; this transient field is set only through setAlgorithm,
	 * and no constructor fills it.
	 */
	@ASN1Transient
	public Algorithm algorithm;
	/**
	 * bitmap contains info about the digested parameters
	 */
	@Position(i = 1)
	public Integer bitmap;
	@Position(i = 2)
	public byte[] digest;
	/**
	 * Fixed when the instance is created, so a later change of the logger level does not change
	 * whether the command constructors log.
	 */
	@ASN1Transient
	final public boolean debug = log.isLoggable(Level.INFO);
	@ASN1Transient
	public final int UNBLOCK_SD_TAG = 1;
	@ASN1Transient
	public final int UUID_UNBLOCK = 2;

	public ConstraintTokenParamsDigest() {

	}

	/**
	 * SHA-256 must be present on every Java platform, so the checked exception is turned into an
	 * AssertionError instead of being passed to callers.
	 */
	private MessageDigest getMessageDigest() {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError("Algorithm SHA-256 not supported");
		}
	}
	
	public Algorithm getAlgorithm() {
		return algorithm;
	}

	public Integer getBitmap() {
		return bitmap;
	}

	public byte[] getDigest() {
		return digest;
	}

	public void setAlgorithm(Algorithm algorithm) {
		this.algorithm = algorithm;
	}

	public void setAlgorithmId(Integer algorithmId) {
		this.algorithmId = algorithmId;
	}

	public void setBitmap(Integer bitmap) {
		this.bitmap = bitmap;
	}

	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	/**
	 * algorithm must be non-null because getValue is called on it; the digest array is stored as
	 * given.
	 */
	public ConstraintTokenParamsDigest(Algorithm algorithm, Integer bitmap, byte[] digest) {
		this.algorithmId = algorithm.getValue();
		this.bitmap = bitmap;
		this.digest = digest;
	}

	public ConstraintTokenParamsDigest(UnblockSD sd) {
		this.algorithmId = Algorithm.TEE_ALG_SHA256.getValue();
		// With the constants 1 and 2 the bitmap is 1 | 2 = 3, marking the command id and the UUID
		// as hashed.
		bitmap = UNBLOCK_SD_TAG | UUID_UNBLOCK;
		MessageDigest md = getMessageDigest();

		if (debug) {
			log.log(Level.FINEST, "putting command id into digest:\n{0}", HexUtils.toHexString(BigInteger.valueOf(UnblockSD.TAG_VALUE).toByteArray()));
		}
		// BigInteger.toByteArray yields the minimal big-endian two's-complement bytes, so the
		// command value is hashed in that shortest form.
		md.update(BigInteger.valueOf(UnblockSD.TAG_VALUE).toByteArray());
		if (debug) {
			log.log(Level.FINEST, "putting uuid to unblock into digest:\n{0}", HexUtils.toHexString(sd.getUuid().toByteArray()));
		}
		md.update(sd.getUuid().toByteArray());

		digest = md.digest();

	}

	public ConstraintTokenParamsDigest(PersonalizationStoreData ssd) {
		this.algorithmId = Algorithm.TEE_ALG_SHA256.getValue();
		// command id, UUID, decryption parameters and ciphered data are all digested
		bitmap = 15;
		MessageDigest md = getMessageDigest();

		ssd.getTagValue();
		if (debug) {
			log.info("putting command id into digest:\n" + HexUtils.toHexString(BigInteger.valueOf(32597L).toByteArray()));
		}
		// Updates run in a fixed order: command value, TA or SD identifier, decryption parameters,
		// then the inner hash; any reordering gives a different digest.
		md.update(BigInteger.valueOf(32597L).toByteArray());

		if (debug) {
			log.log(Level.INFO, "putting the TA UUID into digest:\n{0}", ssd.getTaOrSd().toHexString());
		}
		md.update(ssd.getTaOrSd().toByteArray());

		if (debug && ssd.getDecryptionParams() != null) {
			log.log(Level.INFO, "putting the KeyRefParameters into digest:\n{0}", ssd.getDecryptionParams().toHexString());
		}
		// Decryption parameters are optional; when null they add no bytes to the digest.
		if (ssd.getDecryptionParams() != null) {
			md.update(ssd.getDecryptionParams().toByteArray());
		}

		// The ciphered data is hashed in a separate digest, and only its 32-byte result enters the
		// outer one, so the outer input has the same size whatever the data length.
		MessageDigest md2 = getMessageDigest();
		// StoredDataObject was given encrypted
		byte[] cipheredStoredDataObject = ssd.getCipheredText();
		log.info("putting the DER-encoded ciphered stored data object into the md2 digest :" +  HexUtils.toHexString(cipheredStoredDataObject));
		md2.update(DEREncoder.getDEREncoded(cipheredStoredDataObject));
		byte[] digestMD2 = md2.digest();
		if (digestMD2 != null) {
			log.log(Level.INFO, "putting the SHA256 of the encrypted StoredDataObject into digest:\n{0}", HexUtils.toHexString(digestMD2));
		}
		md.update(digestMD2);

		digest = md.digest();
	}

}
