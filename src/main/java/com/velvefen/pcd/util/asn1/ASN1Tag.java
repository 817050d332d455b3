package com.velvefen.pcd.util.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tag of a class or field: on a field it overrides the class tag (implicit unless ASN1Explicit).
 */
@Target({
    ElementType.FIELD, ElementType.TYPE
})
@Retention(RetentionPolicy.RUNTIME)
public @interface ASN1Tag {
    /*
     * Tag number.
     */
    int value();

    /*
     * Tag class.
     */
    ASN1Class _class() default ASN1Class.CONTEXT;
}
