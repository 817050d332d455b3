/*
 * Common view of a public key: its attribute list and numeric type code.
 */
package com.talnobex.asn1types.gp.uuidverificationparameters;

import com.talnobex.asn1types.gp.attribute.Attribute;

import java.util.List;

public interface Key {
    List<Attribute> getKeyAttributes();
    
    long getKeyType();
}
