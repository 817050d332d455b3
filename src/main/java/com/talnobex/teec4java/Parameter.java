/*
 * Base of every Teec.invokeCommand parameter, storing only its direction.
 */
package com.talnobex.teec4java;

/**
 * A parameter of Teec.invokeCommand.
 */
public abstract class Parameter {
    public Direction direction;

    protected Parameter(Direction direction) {
        this.direction = direction;
    }
}
