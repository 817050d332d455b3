/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.talnobex.asn1types.gp;

public class ContainerType {

}
