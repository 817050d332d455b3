package com.velvefen.pcd.util.asn1;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Gives the type of a field marked ASN1DefinedBy, from the fields already decoded.
 */
public interface ASN1Definer {

    /**
     * Returns the type to decode the field as, or null to keep its declared type.
     */
    Type getFieldType(Field field);
}
