package com.velvefen.pcd.util.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes the ASN1Tag on the same element explicit.
 */
@Target({
    ElementType.FIELD, ElementType.TYPE
})
@Retention(RetentionPolicy.RUNTIME)
public @interface ASN1Explicit {}
