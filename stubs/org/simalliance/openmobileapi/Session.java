package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import sim.SecureElement;

/** Stand-in (see SEService): a session on the simulated secure element. */
public class Session {
    private final Reader reader;
    private final List<Channel> channels = new ArrayList<>();

    Session(Reader reader) {
        this.reader = reader;
    }

    /**
     * Opens a logical channel and selects the applet of this AID on it. Like the real API it throws
     * NoSuchElementException when no such applet is on the card and answers null when no channel is free.
     */
    public Channel openLogicalChannel(byte[] aid) throws IOException {
        SecureElement se = SecureElement.get();
        if (!se.isInstalled(aid)) {
            throw new NoSuchElementException("applet not found: " + SecureElement.BinaryHex.of(aid));
        }
        int number = se.openLogicalChannel(aid);
        if (number < 0) {
            return null;
        }
        se.selectResponse(number);
        Channel channel = new Channel(number);
        channels.add(channel);
        return channel;
    }

    /** The card's answer to reset. */
    public byte[] getATR() {
        return SecureElement.get().getAtr();
    }

    /** Closes every channel of this session. */
    public void close() {
        for (Channel channel : channels) {
            channel.close();
        }
        channels.clear();
        reader.closed(this);
    }
}
