/*
 * Groups the optional token constraints (device id, model id, minimum and maximum version, and the
 * parameters digest) into one untagged ASN.1 sequence. Each setter stores its argument and returns
 * this, so constraints can be chained, and fields left null stand for absent optional elements.
 */
package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;

@ASN1Sequence
public class TokenConstraints extends ASN1Encodable {

	@ASN1Optional
	public ConstraintDeviceId constraintDeviceId;
	@ASN1Optional
	public ConstraintModelId constraintModelId;
	@ASN1Optional
	public ConstraintMinVersion constraintMinVersion;
	@ASN1Optional
	public ConstraintMaxVersion constraintMaxVersion;
	@ASN1Optional
	public ConstraintTokenParamsDigest constraintTokenParamsDigest;

	public TokenConstraints() {

	}

	public ConstraintDeviceId getConstraintDeviceId() {
		return constraintDeviceId;
	}

	public ConstraintMaxVersion getConstraintMaxVersion() {
		return constraintMaxVersion;
	}

	public ConstraintMinVersion getConstraintMinVersion() {
		return constraintMinVersion;
	}

	public ConstraintModelId getConstraintModelId() {
		return constraintModelId;
	}

	public ConstraintTokenParamsDigest getConstraintTokenParamsDigest() {
		return constraintTokenParamsDigest;
	}

	/**
	 * Returns the same instance for chaining, e.g. new
	 * TokenConstraints().setDeviceId(d).setMinVersion(v); passing null removes that constraint.
	 */
	public TokenConstraints setDeviceId(ConstraintDeviceId constraintDeviceId) {
		this.constraintDeviceId = constraintDeviceId;
		return this;
	}

	public TokenConstraints setMaxVersion(ConstraintMaxVersion constraintMaxVersion) {
		this.constraintMaxVersion = constraintMaxVersion;
		return this;
	}

	public TokenConstraints setMinVersion(ConstraintMinVersion constraintMinVersion) {
		this.constraintMinVersion = constraintMinVersion;
		return this;
	}

	public TokenConstraints setModelId(ConstraintModelId constraintModelId) {
		this.constraintModelId = constraintModelId;
		return this;
	}

	public TokenConstraints setParamsDigest(ConstraintTokenParamsDigest constraintTokenParamsDigest) {
		this.constraintTokenParamsDigest = constraintTokenParamsDigest;
		return this;
	}

}
