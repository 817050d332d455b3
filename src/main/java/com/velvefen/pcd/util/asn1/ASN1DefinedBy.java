package com.velvefen.pcd.util.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the definer that gives the type of an Object field when decoding.
 */
@Target({
    ElementType.FIELD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface ASN1DefinedBy {
    /*
     * A member class of the enclosing type; it is built with the object being decoded.
     */
    Class<? extends ASN1Definer> value();
}
