package org.simalliance.openmobileapi;

import java.io.IOException;

import sim.SecureElement;

/** Stand-in (see SEService): a logical channel on the simulated secure element. */
public class Channel {
    private final int number;
    private boolean closed;

    Channel(int number) {
        this.number = number;
    }

    /** Sends one command APDU with this channel's number put into its CLA; answers data and SW. */
    public byte[] transmit(byte[] command) throws IOException {
        if (closed) {
            throw new IllegalStateException("channel is closed");
        }
        if (command == null || command.length < 4) {
            throw new IllegalArgumentException("command must not be shorter than 4 bytes");
        }
        byte[] apdu = command.clone();
        apdu[0] = number < 4 ? (byte) ((apdu[0] & 0xFC) | number) : (byte) ((apdu[0] & 0xB0) | 0x40 | (number - 4));
        return SecureElement.get().transmit(number, apdu);
    }

    void close() {
        if (!closed) {
            closed = true;
            SecureElement.get().closeChannel(number);
        }
    }
}
