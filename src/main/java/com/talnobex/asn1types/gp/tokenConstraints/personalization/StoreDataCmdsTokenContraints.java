/*
 * Wraps a single constraint parameter digest as an ASN.1 sequence. The field is filled either by
 * the empty constructor followed by setParamsDigest or directly by the one-argument constructor,
 * and getParamsDigest returns that same reference.
 */
package com.talnobex.asn1types.gp.tokenConstraints.personalization;

import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;

@ASN1Sequence
public class StoreDataCmdsTokenContraints {
  @Position(i=0)
  public ConstraintTokenParamsDigest paramsDigest;
  
  public StoreDataCmdsTokenContraints()
  {
  }
  
  public ConstraintTokenParamsDigest getParamsDigest()
  {
    return this.paramsDigest;
  }
  
  public void setParamsDigest(ConstraintTokenParamsDigest paramsDigest)
  {
    this.paramsDigest = paramsDigest;
  }
  
  public StoreDataCmdsTokenContraints(ConstraintTokenParamsDigest paramsDigest)
  {
    this.paramsDigest = paramsDigest;
  }
}
