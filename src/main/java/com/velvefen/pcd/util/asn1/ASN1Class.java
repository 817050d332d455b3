package com.velvefen.pcd.util.asn1;

/**
 * This enumeration represents the classes that can be used in ASN.1 tags.
 */
public enum ASN1Class {
		/**
		 * Declared in the order of the ASN.1 class bit values, 0 to 3.
		 */
		UNIVERSAL, APPLICATION, CONTEXT, PRIVATE }
