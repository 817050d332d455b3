package com.velvefen.pcd.util.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A null value is left out when encoding; a tag mismatch decodes as null.
 */
@Target({
    ElementType.FIELD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface ASN1Optional {}
