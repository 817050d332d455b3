package com.talnobex.teec4java;

/**
 * A memory buffer passed to the trusted application. The native layer reads buffer for IN and
 * INOUT, writes into it for OUT and INOUT and then sets size to the number of bytes it produced.
 */
public final class MemoryReference extends Parameter {
    public byte[] buffer;
    public int size;

    public MemoryReference(Direction direction, byte[] buffer) {
        super(direction);
        this.buffer = buffer;
        this.size = buffer.length;
    }
}
