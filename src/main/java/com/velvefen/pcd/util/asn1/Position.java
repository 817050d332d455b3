/*
 * Runtime annotation holding an integer index i for a field or type; the sequence classes here
 * number their fields from 0.
 */
package com.velvefen.pcd.util.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({
    ElementType.FIELD, ElementType.TYPE
})
@Retention(RetentionPolicy.RUNTIME)
public @interface Position {
    /*
     * Index of the annotated element.
     */
    int i();
}
