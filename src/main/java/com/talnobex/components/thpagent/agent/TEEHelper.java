package com.talnobex.components.thpagent.agent;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.talnobex.asn1types.gp.PackagedCommand;
import com.talnobex.components.thpagent.agent.asn1.cmdresp.SecurityContainer;
import com.talnobex.components.thpagent.exception.SDKException;
import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.talnobex.teec4java.Context;
import com.talnobex.teec4java.Direction;
import com.talnobex.teec4java.MemoryReference;
import com.talnobex.teec4java.Session;
import com.talnobex.utils.ASN1Utils;
import com.talnobex.utils.HexUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Utility class used to interoperate transparently with the TEE.
 * Internal use only.
 */
public class TEEHelper {

    /**
     * Size of the buffer receiving the SDTA responses.
     */
    public static final int RETBUF_SIZE = 10240;

    /*
     * TAF UUID of the SDTA TA
     */
    public static final byte[] SDTA_UUID = {
        (byte)0x60, (byte)0x3E, (byte)0x14, (byte)0x82, (byte)0xA5, (byte)0xC6, (byte)0x55, (byte)0x82,
        (byte)0xB9, (byte)0x19, (byte)0xD3, (byte)0x01, (byte)0x6A, (byte)0x17, (byte)0x1F, (byte)0xC5 };

    /**
     * Return code designating the reply from the TEE as successful.
     */
    public static final Long TEE_SUCCESS = 0L;

    /**
     * Command identifier passed to Session.invoke for every command this class sends to the SDTA.
     */
    public static final int TAF_HANDLE_AUTHORIZATION = 0x00C20000;

    /**
     * Logger instance
     */
    public Logger log;

    /**
     * Construct a new instance of TEEHelper
     * @param wrapper the Logger instance to use for logging calls
     */
    public TEEHelper(Logger wrapper) {
        this.log = wrapper;
    }

    /**
     * Utility method: takes an array of bytes returned by the TEE in response to a call to SDTA,
     * and truncates it to the number of bytes actually received
     * @param responseFromSDTA the NOT ASN1 decoded response from the SDTA
     * @param receivedBytes the number of bytes in the responseFromSDTA array that were set
     * by the TEEC. Can be up to responseFromSDTA.length
     * @return a new array containing only the received bytes, or the supplied array if no truncation applies
     */
    private byte[] copySDTAResponseIntoAppropriatelySizedArray(byte[] responseFromSDTA, int receivedBytes) {
        byte[] returnedData;

        // Copies only when fewer bytes were received than the buffer holds, e.g. 300 of 10240
        // gives a new 300-byte array; an equal, larger or negative count returns the original
        // array unchanged.
        if (responseFromSDTA.length > receivedBytes && receivedBytes >= 0) {
            returnedData = new byte[receivedBytes];
            System.arraycopy(responseFromSDTA, 0, returnedData, 0, receivedBytes);
        } else {
            if (receivedBytes < 0) {
                this.log.warn("a negative requested size was supplied (%d), possible overflow?", receivedBytes);
            }

            // just pass it on and let some other code figure out the error
            returnedData = responseFromSDTA;
        }

        return returnedData;
    }

    public void closeSessionToSDTA(Session session, boolean abruptly){
        if(session!=null){
            log.debug("closing session to SDTA");

            if(abruptly){
                // The boolean overload of Session.close is used for error paths, where
                // executeCommand tears the session down.
                session.close(true);
            }else{
                session.close();
            }

            synchronized(this){
                try {
                    // Blocks the calling thread for up to 2 seconds after the close, ending early
                    // on a notify on this helper; an interruption is only printed and the method
                    // carries on.
                    wait(2000l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            log.debug("closed session to SDTA");
        }else{
            log.trace("session is null");
        }
    }

    public Session createSessionToSDTA() throws TEEUnavailableException{
        this.log.trace("creating context");
        Context context = new Context(null);
        this.log.trace("context created");

        Session returnValue;
        try {
            returnValue = new Session(context, SDTA_UUID, this.log);
        } catch (TEEUnavailableException e) {
            context.close();
            throw e;
        }
        this.log.debug("session successfully opened to SDTA");

        return returnValue;
    }

    /**
     * Sends a binary DER encoded command to the TEE through the SDTA TA.
     * @param binaryDerEncodedCommand the binary DER encoded Command to send to the SDTA
     * @param returnCodes A set of values that are expected from a successful execution.
     * @param resultDecoder the class the return data from the TEE should be deserialized to.
     * <b>This parameter can be any class implementing the ASN1Encodable interface</b>
     * @return an ExecuteCommandResult instance containing the data returned by the TEE
     * @throws SDKException if the response from the SDTA cannot be parsed, or if the return code
     * from the TEE is within the specified valid values but the data returned from the SDTA
     * can't be deserialized to the class specified by resultDecoder
     * @throws TEEUnavailableException in case the command cannot be sent or the return code
     * from the TEE is not within the specified valid values.
     *
     * @see ExecuteCommandResult
     */
    @SneakyThrows
    public <T extends ASN1Encodable> ExecuteCommandResult executeCommand(byte[] binaryDerEncodedCommand, Session session, Set<Long> returnCodes, Class<T> resultDecoder) throws TEEUnavailableException, SDKException{
        SecurityContainer decodedSecurityContainer;
        byte[] reply;

        // assert
        if (returnCodes == null || returnCodes.isEmpty()) {
            throw new IllegalArgumentException("the list of valid return codes is empty");
        }

        Long returnCode;
        try {
            // A TEE error inside sendCommandToSDTA has already closed the session there; the catch
            // below closes it again abruptly and rethrows.
            reply = this.sendCommandToSDTA(binaryDerEncodedCommand, session);
            // The reply is decoded here only as a SecurityContainer to read its return code; the
            // same bytes are decoded again below into resultDecoder.
            decodedSecurityContainer = ASN1Utils.decodeASN1(reply, SecurityContainer.class);
            returnCode = decodedSecurityContainer.getReturnCode();
        } catch (TEEUnavailableException exception) { // send error
            log.error(
            "unable to send command to SDTA, returned result: 0x%08X, message: %s",
            exception.getNativeReturnCode(),
            exception.getMessage()
            );

            // closing session
            this.closeSessionToSDTA(session, true);

            throw exception; // re-throwing exception
        } catch (SDKException exception) { // parse error
            log.error("unable to parse response from SDTA, error: %s", exception.getMessage());

            // closing session
            this.closeSessionToSDTA(session, true);

            throw exception; // re-throwing exception
        }

        // SecurityContainer.returnCode within the valid values list.
        if (returnCodes.contains(returnCode)) {
            log.debug("SDTA returned the expected value 0x%08X", returnCode);

            // Only a TEE_SUCCESS reply with a decoder is turned into an object; any other accepted
            // code, or a null decoder, yields a null object plus the raw reply.
            if (TEE_SUCCESS.equals(returnCode) && resultDecoder != null) {
                try {
                    ASN1Encodable decodedSDTAResponse = ASN1Utils.decodeASN1(reply, resultDecoder);
                    // Unchecked cast; it holds because decodeASN1 was asked for resultDecoder.
                    return new ExecuteCommandResult<T>((T)decodedSDTAResponse, reply, returnCode);
                } catch (SDKException sdke) {
                    // closing session
                    this.closeSessionToSDTA(session, true);

                    log.error("error while deserializing the SDTA response to a %s instance", resultDecoder.getName());
                    throw sdke;
                }
            } else {
                // No object to decode. Just return a null and the reply.
                return new ExecuteCommandResult(null, reply, returnCode);
            }

        } else { // SecurityContainer.returnCode NOT within valid values list.
            // closing session
            this.closeSessionToSDTA(session, true);

            log.error("SDTA returned an unexpected value: 0x%08X", returnCode);

            log.trace("expected values for this command:");
            for (Iterator<Long> it = returnCodes.iterator(); it.hasNext();) {
                Long current = it.next();
                log.trace("0x%08X", current);
            }

            // The unexpected code is carried in the exception as its native return code; the
            // session is already closed at this point.
            throw new TEEUnavailableException(String.format("SDTA returned an unexpected value: 0x%08X", returnCode), returnCode);
        }
    }

    /**
     * Utility method: retrieves the actual unblock command OID from the received SET
     * @param set the ASN1 SET sent by the server
     * @return the binary DER encoded Unblock Command
     * @throws SDKException if the supplied SET is not a valid ASN1 DER encoded instance of PackagedCommand
     */
    public byte[] extractUnblockCommandFromSet(byte[] set) throws SDKException {
        PackagedCommand packagedCommand;
        this.log.debug("getting the unblock command from the ASN.1 SET sent by the server");

        try {
            packagedCommand = ASN1Utils.decodeASN1(set, PackagedCommand.class);
            // The returned bytes are the value octets of the PackagedCommand's object identifier,
            // without tag or length.
            byte[] returnValue = packagedCommand.getObjectIdentifier().getValueOctets();
            this.log.debug("unblock command extracted from set: %s", HexUtils.toHexString(returnValue));
            return returnValue;
        } catch (SDKException sdke) {
            this.log.error("error while extracting unblock command from %s", HexUtils.toHexString(set));
            throw sdke;
        }
    }

    public byte[] sendCommandToSDTA(byte[] command, Session session) throws TEEUnavailableException {
        byte[] returnedData = null;
        MemoryReference commandReference;

        Context installerContext = null; // might be null if session and context were not opened
        boolean allocatedResourcesToThisMethod = false;
        TEEUnavailableException storedException = null;

        try {
            // A closed session is treated like a missing one: a temporary context and session are
            // opened and then closed in the finally block.
            if (session == null || !session.isOpen()) {

                this.log.trace("no Session was provided: one will be created and closed at the end of this method");
                allocatedResourcesToThisMethod = true;

                // initializing TEEC
                this.log.trace("creating context");
                installerContext = new Context(null);
                this.log.trace("context created");

                session = new Session(installerContext, SDTA_UUID, this.log);
                this.log.debug("session successfully opened to SDTA");
            }

            // trying to send the command
            commandReference = new MemoryReference(Direction.IN, command);

            // Replies are received into a fixed RETBUF_SIZE (10240) byte buffer and then trimmed
            // to the size reported by the TEE.
            MemoryReference replyReference = new MemoryReference(Direction.OUT, new byte[RETBUF_SIZE]);

            session.invoke(TAF_HANDLE_AUTHORIZATION, commandReference, replyReference);

            this.log.trace("command successfully executed. Response length is " + replyReference.size);
            this.log.trace("copying SDTA response into a byte array of size " + replyReference.size);
            returnedData = this.copySDTAResponseIntoAppropriatelySizedArray(replyReference.buffer, replyReference.size);
            this.log.trace("array copy successful. Raw SDTA response:" + HexUtils.toHexString(returnedData));
        } catch (TEEUnavailableException sendException) {
            // On a TEE error the session is closed even when the caller supplied it; the caller's
            // context is not closed because installerContext is still null then. Other exceptions
            // skip this and leave a supplied session open.
            storedException = sendException;
            // on TEE errors the session and context are closed, even when supplied by the caller
            allocatedResourcesToThisMethod = true;
        } finally {
            if (allocatedResourcesToThisMethod) {

                this.log.trace("closing session and context");

                if(session!=null){
                    session.close();
                    this.log.debug("session to SDTA closed");
                }
                if(installerContext != null){
                    installerContext.close();
                    this.log.trace("context closed");
                }

            }
        }

        if(storedException!=null){
            // Thrown only after the finally block, so cleanup always runs before the caller sees
            // the error.
            throw storedException;
        }

        return returnedData;
    }

    /**
     * Closes the session and the context createSessionToSDTA opened for it, and unlike the
     * two-argument overload returns without the 2-second wait.
     */
    public void closeSessionToSDTA(Session session){
        if (session == null) {
            log.debug("session is null");
        }else{
            log.debug("closing session to SDTA");
            session.close(true);
            log.debug("closed session to SDTA");
        }
    }

    public byte[] sendCommandToSDTA(byte[] command) throws TEEUnavailableException {
        // Each call opens and closes its own context and session.
        return this.sendCommandToSDTA(command, null);
    }

    /**
     * @see TEEHelper#executeCommand(byte[], Session, Set) for further information
     */
    public <T extends ASN1Encodable> ExecuteCommandResult executeCommand(byte[] binaryDerEncodedCommand, Session session, Long returnCode, Class<T> resultDecoder) throws TEEUnavailableException, SDKException {
        // Wraps the single accepted code in a one-element set for the set-based overload.
        Set<Long> validReturnCodes = new HashSet<Long>(1);
        validReturnCodes.add(returnCode);
        return this.executeCommand(binaryDerEncodedCommand, session, validReturnCodes, resultDecoder);
    }

    /**
     * @see TEEHelper#executeCommand(byte[], Session, Set) for further information
     */
    public ExecuteCommandResult executeCommand(byte[] binaryDerEncodedCommand, Session session, Set<Long> returnCodes) throws TEEUnavailableException, SDKException {
        return this.executeCommand(binaryDerEncodedCommand, session, returnCodes, null);
    }

    /**
     * @see TEEHelper#executeCommand(byte[], Session, Set) for further information
     */
    public ExecuteCommandResult executeCommand(byte[] binaryDerEncodedCommand, Session session, Long returnCode) throws TEEUnavailableException, SDKException {
        Set<Long> validReturnCodes = new HashSet<Long>(1);
        validReturnCodes.add(returnCode);
        return this.executeCommand(binaryDerEncodedCommand, session, validReturnCodes, null);
    }

}
