package com.velvefen.pcd.util.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Display name of a class or field.
 */
@Target({
    ElementType.FIELD, ElementType.TYPE
})
@Retention(RetentionPolicy.RUNTIME)
public @interface ASN1Name {
    String value();
}
