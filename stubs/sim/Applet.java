package sim;

/** Stand-in: an applet on the simulated secure element; it answers one command APDU with data and status word. */
public interface Applet {
    /** Called when the applet is selected on a channel, before its first command there; returns the select answer (FCI and SW). */
    byte[] select(int channel);

    byte[] process(int channel, byte[] apdu);
}
