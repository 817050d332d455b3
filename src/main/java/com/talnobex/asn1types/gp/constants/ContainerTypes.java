/*
 * Defines the container type codes; only one type exists, with boxed Integer value 1.
 */
package com.talnobex.asn1types.gp.constants;

public enum ContainerTypes {

    ADMIN_GENERIC_CONT_TYPE(0x1);

    public Integer value;

    ContainerTypes(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return this.value;
    }

}
