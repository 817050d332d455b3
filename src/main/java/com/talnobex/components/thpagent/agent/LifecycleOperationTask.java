/*
 * Runs one trusted-application lifecycle operation (install, personalize or uninstall) on an
 * AsyncTask worker thread and posts its Outcome to a listener on the main looper. The constructor
 * turns a raw-resource name into a resource id and a tauuid; doInBackground reads that resource as
 * the blob, unless the stored TEE choice is WHITEBOX, and switches on useCase to installTA,
 * personalizeTA or uninstallTA. Each of these decodes the blob as a BER TABundle and sends the raw
 * commands it holds to the SDTA through TEEHelper, treating each return code as accepted or as
 * failure. Install and personalize may also fetch commands from a server through OnlineHelper.
 * After a successful install that did not itself unblock the L2 SD, doInBackground uses
 * SharedPreferences timestamps to decide whether to log an activation or reactivation online, and
 * performedUnblock carries that fact from installTA.
 */
package com.talnobex.components.thpagent.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.BERDecodingException;
import com.talnobex.asn1types.gp.UnblockSDRequest;
import com.talnobex.asn1types.gp.constants.WellKnownSDLifecycleStates;
import com.talnobex.asn1types.gp.securitycontainer.getsddefresp.GetSdDefRespSecurityContainer;
import com.talnobex.asn1types.gp.securitycontainer.gettadefresp.GetTaDefRespSecurityContainer;
import com.talnobex.asn1types.gp.securitycontainer.personalization.StoreDataCmdsSecurityContainer;
import com.talnobex.asn1types.gp.trustedapplication.Version;
import com.talnobex.asn1types.talnobex.PersonalizationBundle;
import com.talnobex.asn1types.talnobex.TABundle;
import com.talnobex.utils.HexUtils;
import com.talnobex.components.thpagent.R;
import com.talnobex.components.thpagent.agent.asn1.cmdresp.SecurityContainer;
import com.talnobex.components.thpagent.event.EventType;
import com.talnobex.components.thpagent.event.Outcome;
import com.talnobex.components.thpagent.exception.NotPermittedException;
import com.talnobex.components.thpagent.exception.SDKException;
import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.talnobex.components.thpagent.listener.InstallTAListener;
import com.talnobex.components.thpagent.listener.PersonalizeTAListener;
import com.talnobex.components.thpagent.listener.UninstallTAListener;
import com.talnobex.teec4java.Session;
import com.talnobex.utils.ASN1Utils;
import com.talnobex.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Async task responsible for running an execution of otainit(), that is making the native wrapper initialise and subsequently orchestrating the dispatching
 * of commands to the TEE, targeting SDTA and the TA included in the input blob.
 *
 */
public class LifecycleOperationTask extends AsyncTask<Void, Void, Outcome> {

    /**
     * UUID bytes handed to the Session constructor when personalizeTA opens its own SDTA session;
     * the other use cases reach the SDTA through TEEHelper instead.
     */
    public static final byte[] SDTA_UUID = {0x60, 0x3e, 0x14, (byte) 0x82, (byte) 0xa5, (byte) 0xc6, 0x55, (byte) 0x82, (byte) 0xb9, 0x19, (byte) 0xd3, 0x01, 0x6a, 0x17, 0x1f, (byte) 0xc5};

    /**
     * Value returned by the TEE in case of successful execution
     */
    public static final Long TEE_SUCCESS = 0x00000000L;

    /**
     * Accepted next to TEE_SUCCESS when probing for the L1 SD, the L2 SD or the TA, where it means
     * the object is absent and must be installed; on uninstall it means the TA was already gone.
     */
    public static final Long TEE_ERROR_ITEM_NOT_FOUND = 0xFFFF0008L;

    /**
     * The only otainit return code that lets installTA go on; any other value ends the install
     * with a TEEUnavailableException.
     */
    public static final int OTAINIT_SUCCESS = 1;

    /**
     * Tag passed to the Logger built in the constructor.
     */
    public static String LOG_TAG = "THPAGENT";

    public final Context context;

    public final Configuration configuration;

    /**
     * Resource id resolved from the blob name; it stays 0 when the name is null, and getIdentifier
     * also yields 0 for a name with no raw resource.
     */
    public int authBlobResourceID;

    /**
     * Blob name with every "ta_" occurrence removed, e.g. "ta_abc" gives "abc"; it identifies the
     * TA in online requests and activation keys, and is null when no name was given.
     */
    public String tauuid;

    /**
     * Only the listener that matches useCase is read by fireEvent; the matching build factory sets
     * it and the other two stay null.
     */
    public UninstallTAListener uninstallTAListener;

    public InstallTAListener installTAListener;

    public PersonalizeTAListener personalizeTAListener;

    /**
     * Selects the branch in doInBackground and fireEvent, and is also handed to Logger and
     * OnlineHelper.
     */
    public UseCases useCase = null;

    public Logger log;

    public TEEHelper teeHelper;

    /**
     * Set for a null resource name; doInBackground then fails with Resources.NotFoundException
     * unless the stored TEE choice is WHITEBOX.
     */
    public boolean blobNull = false;

    /**
     * Set by installTA only after the online unblock command has succeeded; doInBackground then
     * skips activation logging, since installTA has already stored the first activation time and
     * the SUID.
     */
    public boolean performedUnblock = false;

    /**
     * The Logger is built from configuration.getLogLevel(), so configuration must not be null; a
     * null resource name leaves authBlobResourceID and tauuid at their defaults and raises
     * blobNull instead.
     */
    public LifecycleOperationTask(String authBlobResourceName, Context context, UseCases useCase, Configuration configuration) {
        this.context = context;
        this.useCase = useCase;
        if (authBlobResourceName != null) {
            this.authBlobResourceID = getAuthBlobResourceIDFromString(authBlobResourceName);
            // removing the ta_ tokens
            this.tauuid = authBlobResourceName.replace("ta_", "");
        } else {
            this.blobNull = true;
        }
        this.configuration = configuration;
        log = new Logger(configuration.getLogLevel(), LOG_TAG, useCase);
        teeHelper = new TEEHelper(log);
    }

    /**
     * Each factory builds a task for one use case and stores the one listener that fireEvent will
     * call for it.
     */
    public static LifecycleOperationTask buildInstallTATask(String authBlobResourceName, Context context, InstallTAListener installTAListener, Configuration configuration) {
        LifecycleOperationTask task = new LifecycleOperationTask(authBlobResourceName, context, UseCases.INSTALL_TA, configuration);
        task.installTAListener = installTAListener;
        return task;
    }

    /**
     * The personalize task still needs a blob name, since personalizeTA takes its Get L2 SD
     * Definition command from that bundle.
     */
    public static LifecycleOperationTask buildPersonalizeTATask(String authBlobResourceName, Context context, PersonalizeTAListener personalizeTAListener, Configuration configuration) {
        LifecycleOperationTask task = new LifecycleOperationTask(authBlobResourceName, context, UseCases.PERSONALIZE_TA, configuration);
        task.personalizeTAListener = personalizeTAListener;
        return task;
    }

    /**
     * The uninstall task sends only the bundle's uninstall command.
     */
    public static LifecycleOperationTask buildUninstallTATask(String authBlobResourceName, Context context, UninstallTAListener uninstallTAListener, Configuration configuration) {
        LifecycleOperationTask task = new LifecycleOperationTask(authBlobResourceName, context, UseCases.UNINSTALL_TA, configuration);
        task.uninstallTAListener = uninstallTAListener;
        return task;
    }

    /**
     * Fire the event to the listener specific to the use case.
     *
     * @param outcome struct holding information about the actual outcome of the requested action
     */
    private void fireEvent(final Outcome outcome) {
        // Posting through a Handler on the main looper runs each callback on the UI thread, not on
        // the worker thread that calls fireEvent; a null listener means the outcome is dropped
        // without notice.
        switch (useCase) {
            case INSTALL_TA: {
                if (installTAListener != null) {
                    Handler handler = new Handler(context.getMainLooper());
                    // The field is copied into a final local so the anonymous Runnable can capture
                    // it, and a later change to the field cannot affect the callback already
                    // posted.
                    final InstallTAListener currentListener = installTAListener;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentListener.onInstallTACompleted(outcome);
                        }
                    });
                }
                break;
            }
            case PERSONALIZE_TA: {
                if (personalizeTAListener != null) {
                    Handler handler = new Handler(context.getMainLooper());
                    final PersonalizeTAListener currentListener = personalizeTAListener;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentListener.onPersonalizeTACompleted(outcome);
                        }
                    });
                }
                break;
            }
            case UNINSTALL_TA: {
                if (uninstallTAListener != null) {
                    Handler handler = new Handler(context.getMainLooper());
                    final UninstallTAListener currentListener = uninstallTAListener;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentListener.onUninstallTACompleted(outcome);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Get the integer specific to a resource in the res/raw folder using the resource name we supply.
     *
     * @param name resource name
     * @return resource identifier
     */
    private Integer getAuthBlobResourceIDFromString(String name) {
        // Looks up a resource of type raw in this app's own package; a result of 0 makes the later
        // openRawResource in doInBackground throw Resources.NotFoundException.
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * Performs the INSTALL TA use case. This includes initializing the TEE (even in case of SWP mode), installing if necessary (L1 SD, L2 SD and TA) or
     * otherwise updating the TA, if a more recent version is available and if SWP mode is not enabled
     *
     * @return a value stating the success / failure of the operation and relative cause of failure (if any).
     */
    private Outcome installTA(byte[] binaryBlob, String nativeLibraryPath, String applicationDataPath, int choice) {
        // Empty arrays are what otainit receives for all three binaries in SWP mode, because the
        // loading below is skipped then.
        byte[] sdtaBundle = new byte[0];
        byte[] lta = new byte[0];
        byte[] mwgetat = new byte[0];
        InputStream sdtaIS;
        InputStream ltaIS;
        InputStream mwgetatIS;

        log.trace("loading sdta from res/raw");
        // binaryName follows which of the three resources is being read, so each catch block names
        // the one that failed.
        String binaryName = "sdta";
        // In SWP mode none of the three raw resources is read.
        if(choice != TEEMode.SWP.getValue()) {
            try {
                // 1. Load / Extract SDTA bundle
                sdtaIS = context.getResources().openRawResource(R.raw.sdta);
                sdtaBundle = IOUtils.inputStreamToByteArray(sdtaIS);
                log.trace("sdta loaded, length: %d", sdtaBundle.length);
                // 2. Load / Extract LTA .so
                binaryName = "lta";
                ltaIS = context.getResources().openRawResource(R.raw.lta);
                lta = IOUtils.inputStreamToByteArray(ltaIS);
                log.trace("lta loaded, length: %d", lta.length);
                // 3. Load / Extract MWGETAT .so
                binaryName = "mwgetat";
                mwgetatIS = context.getResources().openRawResource(R.raw.mwgetat);
                mwgetat = IOUtils.inputStreamToByteArray(mwgetatIS);
                log.trace("mwgetat loaded: %d", mwgetat.length);
            } catch (IOException e) {
                log.error("error getting %s from THPAgent: %s", binaryName, e.getMessage());
                return new Outcome(new SDKException("unable to load native binaries from THPAgent"));
            } catch (Resources.NotFoundException e) {
                log.error("%s not found in bundle: %s", binaryName, e.getMessage());
                return new Outcome(new IOError(e));
            }
        }

        // 4. Initialize Native components
        log.trace("initializing TEE");
        // otainit gets the mode choice, the library path (empty on API 18 and above), the files
        // directory and the three binaries; its result holds both a return code and the code of
        // the TEE actually used.
        InitializationResult initializationResult = NativeWrapper.otainit(choice, nativeLibraryPath, applicationDataPath, lta, sdtaBundle, mwgetat);

        //If otainit fails, return system error
        if (initializationResult.getReturnCode() != OTAINIT_SUCCESS) {
            // %08X prints the code as eight uppercase hex digits, e.g. 2 becomes 00000002.
            return new Outcome(new TEEUnavailableException(String.format("unable to initialize the TEE, error code: %08X", initializationResult.getReturnCode())));
        }
        log.trace("TEE initialized");

        Outcome outcome;

        // Only the Talnobex TEE goes through the SD and TA command sequence. Any other TEE
        // reported by otainit yields a WHITEBOX outcome without parsing the bundle.
        if (TEEClients.getTEEClientFromCode(initializationResult.getTeeUsed()) == TEEClients.TALNOBEX_TEE) {
            // 5. Read the bundle
            TABundle tabundle;
            try {
                log.trace("parsing bundle");
                // The whole blob decodes as one BER TABundle whose fields each hold a ready-made
                // command to send to the SDTA.
                BERDecoder decoder = new BERDecoder(new ByteArrayInputStream(binaryBlob));
                tabundle = decoder.readObject(TABundle.class);
                log.trace("bundle parsed");
            } catch (BERDecodingException e) {
                log.error("error parsing TA bundle: " + e.getMessage(), e);
                return new Outcome(new IOError(e));
            } catch (IOException e) {
                log.error("error parsing TA bundle: " + e.getMessage(), e);
                return new Outcome(new IOError(e));
            }


            // 6. Send initCmds to the SDTA
            // 6.1 Open Session to SDTA
            Session session = null;
            try {
                // This one session carries every command of the install sequence until it is
                // closed at the end, or closed and reopened around the online unblock.
                session = teeHelper.createSessionToSDTA();
            } catch (TEEUnavailableException e) {
                log.error("unable to open a session to SDTA, error %08X", e.getNativeReturnCode());
                return new Outcome(e);
            }

            //6.2 Get L1 SD Definition
            // Execute the L1 SD Definition command to see whether L1 SD is actually installed
            log.trace("get L1 SD definition cmd from bundle:" + Base64.encodeToString(tabundle.getL1SDDefinition().getValueOctets(), Base64.NO_WRAP));
            
            // Both codes are accepted, so an absent L1 SD reaches the branch below as a return
            // code rather than an exception; the same set is reused for the L2 probe.
            Set<Long> validL1OperationRetcodes = new HashSet<Long>(2);
            validL1OperationRetcodes.add(TEE_SUCCESS);
            validL1OperationRetcodes.add(TEE_ERROR_ITEM_NOT_FOUND);

            ExecuteCommandResult getL1SdDefinitionResult = null;

            try {
                getL1SdDefinitionResult = teeHelper.executeCommand(tabundle.getL1SDDefinition().getValueOctets(), session, validL1OperationRetcodes);
            } catch (TEEUnavailableException e) {
                log.error("error while executing Get L1 SD Definition: %s", e.getMessage());
                return new Outcome(e);
            } catch (SDKException e) {
                log.error(e.getMessage());
                return new Outcome(e);
            }

            // If the L1 SD is missing, we run init on the TEE and install it
            boolean didWeInstallL1Sd = false;

            // The constant is a boxed Long, so equals compares values, where == would compare
            // references.
            if (TEE_ERROR_ITEM_NOT_FOUND.equals(getL1SdDefinitionResult.getReturnCode())) {
                log.info("L1 SD is not installed, installing. . .");
                try {
                    teeHelper.executeCommand(tabundle.getL1InstallSD().getValueOctets(), session, TEE_SUCCESS);
                    // A freshly installed L1 SD leads straight to installing the L2 SD, with no L2
                    // probe first.
                    didWeInstallL1Sd = true;
                    log.info("L1 SD installed successfully");
                } catch (SDKException e) {
                    return new Outcome(e);
                } catch (TEEUnavailableException e) {
                    log.error("error while sending Install L1 command to SDTA: %s", e.getMessage());
                    return new Outcome(e);
                }
            } else {
                log.debug("L1 SD is already installed");
            }

            // the Get L2 SD Definition response holds the L2 SD state
            GetSdDefRespSecurityContainer getSdDefRespSecurityContainer = null;

            // Both branches end with getSdDefRespSecurityContainer holding a decoded Get L2 SD
            // Definition response, which the state check below reads.
            if (didWeInstallL1Sd) {
                // 7. Install L2
                log.info("installing L2 SD. . .");
                try {
                    teeHelper.executeCommand(tabundle.getL2InstallSD().getValueOctets(), session, TEE_SUCCESS);
                    log.info("L2 SD installed successfully");
                } catch (SDKException e) {
                    return new Outcome(e);
                } catch (TEEUnavailableException e) {
                    log.error("error while executing Install L2 command: %s", e.getMessage());
                    return new Outcome(e);
                }

                // 8. Get L2 SD definition
                try {
                    // Passing the response class has the helper decode the reply, which is then
                    // read back through getDecodedResult and cast.
                    ExecuteCommandResult commandResult = teeHelper.executeCommand(tabundle.getL2SDDefinition().getValueOctets(), session, TEE_SUCCESS, GetSdDefRespSecurityContainer.class);
                    log.debug("Get l2 Sd definition executed successfully");
                    getSdDefRespSecurityContainer = (GetSdDefRespSecurityContainer)commandResult.getDecodedResult();
                } catch (TEEUnavailableException e) {
                    log.error("error executing Get L2 Sd Definition command against SDTA: %s", e.getMessage());
                    return new Outcome(e);
                } catch (SDKException e) {
                    return new Outcome(e);
                }
            } else { // we did not just install the L1 SD
                // 8. Execute a get l2 SD definition command to check whether the L2 SD exists
                ExecuteCommandResult getL2SdDefinitionResult = null;
                try {
                    log.debug("checking if L2 SD exists. . .");
                    // Probes for the L2 SD with the same two accepted codes as the L1 probe.
                    getL2SdDefinitionResult = teeHelper.executeCommand(tabundle.getL2SDDefinition().getValueOctets(), session, validL1OperationRetcodes, GetSdDefRespSecurityContainer.class);
                    getSdDefRespSecurityContainer = (GetSdDefRespSecurityContainer)getL2SdDefinitionResult.getDecodedResult();
                } catch (SDKException e) {
                    return new Outcome(e);
                } catch (TEEUnavailableException e) {
                    log.error("Error while executing Get L2 SD Definition");
                    return new Outcome(e);
                }
                // An absent L2 SD is installed and its definition read again, so the container
                // used below comes from that second, successful call.
                if (TEE_ERROR_ITEM_NOT_FOUND.equals(getL2SdDefinitionResult.getReturnCode())) {
                    log.debug("L2 SD is not present, installing it. . .");
                    // install the l2 SD
                    try {
                        teeHelper.executeCommand(tabundle.getL2InstallSD().getValueOctets(), session, TEE_SUCCESS);
                        log.debug("L2 SD installed successfully");
                    } catch (TEEUnavailableException e) {
                        log.error("error executing Install L2 SD: %s", e.getMessage());
                        return new Outcome(e);
                    } catch (SDKException e) {
                        return new Outcome(e);
                    }

                    // Now that the L2 SD is installed, execute the get L2 SD definition command again
                    try {
                        ExecuteCommandResult commandResult = teeHelper.executeCommand(tabundle.getL2SDDefinition().getValueOctets(), session, TEE_SUCCESS, GetSdDefRespSecurityContainer.class);
                        log.debug("Get l2 Sd definition executed successfully");
                        getSdDefRespSecurityContainer = (GetSdDefRespSecurityContainer)commandResult.getDecodedResult();
                    } catch (TEEUnavailableException e) {
                        log.error("error executing Get L2 Sd Definition command against SDTA: %s", e.getMessage());
                        return new Outcome(e);
                    } catch (SDKException e) {
                        return new Outcome(e);
                    }
                }
            }

            // get the l2 SD reported state
            int reportedL2SdState = getSdDefRespSecurityContainer.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain().getLifecycleState().getState();
            boolean needToUnblockTheL2Sd = false;

            try {
                // Now that we've got the L2 SD state, compute its normalizedState and use the latter to see whether we need to contact the FTM
                int normalizedL2SDState = reportedL2SdState + 1;
                if (normalizedL2SDState <= 0 || normalizedL2SDState >= 4) {
                    throw new AssertionError("after normalizing the L2 SD state, the resulting value is " + normalizedL2SDState);
                }

                // Active needs nothing, blocked raises the unblock flag, and restricted is
                // rejected; which of 1 to 3 each state is belongs to WellKnownSDLifecycleStates.
                if (normalizedL2SDState == WellKnownSDLifecycleStates.SD_ACTIVE_STATE.getValue()) {
                    log.debug("the L2 SD is already unblocked, no need to go online");
                }

                if (normalizedL2SDState == WellKnownSDLifecycleStates.SD_BLOCKED_STATE.getValue()) {
                    log.info("the L2 SD is currently blocked: it is necessary to go online and retrieve the unblock command");
                    needToUnblockTheL2Sd = true;
                }

                if (normalizedL2SDState == WellKnownSDLifecycleStates.SD_RESTRICTED_STATE.getValue()) {
                    log.error("the L2 SD is in an unexpected state: RESTRICTED");
                    throw new AssertionError("Illegal state: the L2 SD is in state RESTRICTED");
                }
            } catch (AssertionError e) {
                // AssertionError is the local signal for an out-of-range or restricted state; the
                // session is closed before the SDKException outcome is returned.
                teeHelper.closeSessionToSDTA(session, true);
                return new Outcome(new SDKException("L2 SD is in an illegal state", e));
            }

            ExecuteCommandResult getTADefinitionResult = null;
            // Only a blocked L2 SD goes online; active ones go straight on to the TA definition
            // check with the session still open.
            if (needToUnblockTheL2Sd) {
                // close the session; a new one is opened once the unblock command has been received
                teeHelper.closeSessionToSDTA(session);

                // decode the TA version from the bundle
                log.trace("decoding TA version from bundle (hex): %s", tabundle.getTaVersion().getValueOctetsAsHexString());

                // The version octets are read as a signed big-endian BigInteger and cut to int,
                // e.g. bytes 01 02 give 258; Version then yields major and minor from that value.
                Version taVersion = new Version();
                // decode the encoded version from the bundle
                taVersion.setEncodedVersion(new BigInteger(tabundle.getTaVersion().getValueOctets()).intValue());

                log.trace("ta version from bundle: %d.%d (raw: %d)", taVersion.getMajorVersion(), taVersion.getMinorVersion(), taVersion.getEncodedVersion());

                // now go online and unblock the L2 SD.
                // build up the unblock request
                UnblockSDRequest unblockRequest = ASN1Utils.buildUnblockRequest(getSdDefRespSecurityContainer);

                // The request carries the unblock request built from the L2 definition response,
                // the encoded TA version widened to Long, and tauuid.
                OnlineParameters params = new OnlineParameters(unblockRequest, Long.valueOf(taVersion.getEncodedVersion().intValue()), tauuid);
                OnlineHelper connector = new OnlineHelper(params, this.context, configuration, useCase);

                log.trace("remote unblock parameters:\n%s", params);

                byte[] unblockCommand = null;
                // IOException and NotPermittedException are returned as they are, a missing
                // algorithm is wrapped in SDKException, and no session is open at this point.
                try {
                    // get the command from tam server
                    unblockCommand = connector.getCommand();
                } catch (IOException e) {
                    return new Outcome(e);
                } catch (NotPermittedException e) {
                    return new Outcome(e);
                } catch (NoSuchAlgorithmException e) {
                    return new Outcome(new SDKException(e.getMessage(), e));
                }

                log.debug("opening a session to SDTA after receiving the unblock command");
                // A new session replaces the closed one, and the server reply is treated as a set
                // from which the helper pulls the L2 unblock command.
                session = null;
                byte[] l2UnblockCommand;
                try {
                    session = teeHelper.createSessionToSDTA();
                    l2UnblockCommand = teeHelper.extractUnblockCommandFromSet(unblockCommand);
                } catch (TEEUnavailableException e) {
                    log.error("unable to open a session to SDTA");
                    return new Outcome(e);
                } catch (SDKException e) {
                    // On SDKException the new session may already be open, so it is closed before
                    // returning.
                    teeHelper.closeSessionToSDTA(session, true);
                    return new Outcome(e);
                }
                try {
                    teeHelper.executeCommand(l2UnblockCommand, session, TEE_SUCCESS);
                    // Set only after the unblock command has returned TEE_SUCCESS.
                    performedUnblock = true;
                    log.info("Unblock L2 SD successful");
                    // storing the first activation data
                    ActivationHelper activationHelper = new ActivationHelper(TEEClients.TALNOBEX_TEE, tauuid);
                    // The first activation time and the SUID go to the default SharedPreferences
                    // under keys from ActivationHelper; commit writes synchronously, and a false
                    // result is only logged while the install goes on.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    if (prefs.edit().putLong(activationHelper.getFirstActivationKey(), System.currentTimeMillis()).commit()) {
                        log.trace("First activation recorded with key %s", activationHelper.getFirstActivationKey());
                    } else {
                        log.trace("unable to record first activation of TEE ta %s", params.getTaUUID());
                    }
                    // storing the SUID
                    if (prefs.edit().putString(activationHelper.getSUIDKey(), params.getSuid()).commit()) {
                        log.trace("SUID stored with key %s", activationHelper.getSUIDKey());
                    } else {
                        log.trace("unable to store SUID %s with key %s", params.getSuid(), activationHelper.getSUIDKey());
                    }
                } catch (TEEUnavailableException e) {
                    log.error("error executing unblock L2 SD: %s", e.getMessage());
                    return new Outcome(e);
                } catch (SDKException e) {
                    return new Outcome(e);
                }
            }


            // Sending Get TA definition command; exceptions raised here end the install
            log.debug("checking whether the TA is already installed. . .");
            try {
                // A found TA leads to a version comparison and maybe an update; not found leads to
                // a fresh install.
                Set<Long> validL2RetCodes = new HashSet<Long>(2);
                validL2RetCodes.add(TEE_SUCCESS);
                validL2RetCodes.add(TEE_ERROR_ITEM_NOT_FOUND);
                // Runs on the original session or on the one reopened after the unblock.
                getTADefinitionResult = teeHelper.executeCommand(tabundle.getTaDefinition().getValueOctets(), session, validL2RetCodes, GetTaDefRespSecurityContainer.class);
            } catch (TEEUnavailableException e) {
                log.error("error executing Get TA Definition: %s", e.getMessage());
                e.printStackTrace();
                return new Outcome(e);
            } catch (SDKException e) {
                e.printStackTrace();
                return new Outcome(e);
            }

            // 10. install or update TA (if necessary)
            // get the version of the TA that we want to install
            log.debug("getting the TA version. . .");
            Version encodedTAVersionFromBundle = new Version();
            // Same conversion as in the unblock branch: signed big-endian bytes cut to int.
            encodedTAVersionFromBundle.setEncodedVersion(new BigInteger(tabundle.getTaVersion().getValueOctets()).intValue());

            // Text form of the version, e.g. major 1 and minor 2 give "1.2".
            String toBeInstalledTAVersion = encodedTAVersionFromBundle.getMajorVersion().toString() + "." + encodedTAVersionFromBundle.getMinorVersion().toString();

            if (TEE_ERROR_ITEM_NOT_FOUND.equals(getTADefinitionResult.getReturnCode())) {
                log.info("Installing TA. . .");
                try {
                    teeHelper.executeCommand(tabundle.getInstallTA().getValueOctets(), session, TEE_SUCCESS);
                    // A success outcome reports the bundle's encoded version widened to Long, plus
                    // its major.minor text.
                    outcome = new Outcome(TEEClients.TALNOBEX_TEE, Long.valueOf(encodedTAVersionFromBundle.getEncodedVersion().intValue()));
                    outcome.setHumanReadableTaVersion(toBeInstalledTAVersion);
                } catch (TEEUnavailableException e) {
                    log.error("error executing install TA command: %s", e.getMessage());
                    return new Outcome(e);
                } catch (SDKException e) {
                    return new Outcome(e);
                }
            } else {
                // TA is already installed. Extract the TA version from the TA Definition Response
                Integer encodedTAVersionFromTADefinition = ((GetTaDefRespSecurityContainer) getTADefinitionResult.getDecodedResult()).getContainerContent().getCmdRespPayload().getTrustedApplication().getEncodedVersion().getEncodedVersion();
                // The installed version is read from the decoded TA definition response, both as
                // the encoded integer and as major.minor text.
                String installedTAVersion = ((GetTaDefRespSecurityContainer) getTADefinitionResult.getDecodedResult()).getContainerContent().getCmdRespPayload().getTrustedApplication().getEncodedVersion().getMajorVersion().toString() + "." + ((GetTaDefRespSecurityContainer) getTADefinitionResult.getDecodedResult()).getContainerContent().getCmdRespPayload().getTrustedApplication().getEncodedVersion().getMinorVersion().toString();

                log.debug("TA already installed, checking if an update is needed");

                log.debug("installed TA version %s (encoded: %d)", installedTAVersion, encodedTAVersionFromTADefinition);
                // from apk
                log.debug("to be installed TA version %s (encoded: %d)", toBeInstalledTAVersion, encodedTAVersionFromBundle.getEncodedVersion());


                // Strictly greater only: when the bundle version is equal or lower, the installed
                // TA is kept, e.g. 258 against an installed 258 reports the installed version.
                if (encodedTAVersionFromBundle.getEncodedVersion().intValue() > encodedTAVersionFromTADefinition.intValue()) {
                    log.info("performing Update TA. . .");
                    try {
                        log.debug("locking TA prior to update. . .");
                        // The lock must succeed before the update command is sent; a failure in
                        // either step returns an outcome that still reports the installed version.
                        teeHelper.executeCommand(tabundle.getLockTA().getValueOctets(), session, TEE_SUCCESS);
                        log.debug("TA locked");
                    } catch (TEEUnavailableException e) {
                        log.error("error while locking the TA to be updated. Update cannot continue");
                        return new Outcome(e, TEEClients.TALNOBEX_TEE, encodedTAVersionFromTADefinition.longValue(), installedTAVersion);
                    } catch (SDKException e) {
                        return new Outcome(e, TEEClients.TALNOBEX_TEE, encodedTAVersionFromTADefinition.longValue(), installedTAVersion);
                    }

                    try {
                        teeHelper.executeCommand(tabundle.getUpdateTA().getValueOctets(), session, TEE_SUCCESS);
                        outcome = new Outcome(TEEClients.TALNOBEX_TEE, Long.valueOf(encodedTAVersionFromBundle.getEncodedVersion().intValue()));
                        outcome.setHumanReadableTaVersion(toBeInstalledTAVersion);
                    } catch (TEEUnavailableException e) {
                        log.error("Error while updating the TA: %s", e.getMessage());
                        return new Outcome(e, TEEClients.TALNOBEX_TEE, encodedTAVersionFromTADefinition.longValue(), installedTAVersion);
                    } catch (SDKException e) {
                        return new Outcome(e, TEEClients.TALNOBEX_TEE, encodedTAVersionFromTADefinition.longValue(), installedTAVersion);
                    }
                } else {
                    log.info("the most recent version of the TA is already installed");
                    outcome = new Outcome(TEEClients.TALNOBEX_TEE, encodedTAVersionFromTADefinition.longValue());
                    outcome.setHumanReadableTaVersion(installedTAVersion);
                }
            }

            // The session is closed only on the success path of this block; the error returns
            // above leave it as it is.
            teeHelper.closeSessionToSDTA(session, true);
        } else { // whitebox
            // Any TEE client reported other than the one checked above gets a WHITEBOX outcome.
            // After either branch the outcome's TEE client goes into the configuration, and
            // doInBackground reads it back on a later run to decide whether to read the blob.
            outcome = new Outcome(TEEClients.WHITEBOX);
        }

        // storing what kind of TEE we are using
        configuration.setTeecChoice(context, outcome.getTeeClient().getValue());

        return outcome;
    }

    /**
     * Sends each packaged personalization command to the SDTA in list order, decodes each reply as
     * a SecurityContainer and stops at the first code that is not TEE_SUCCESS by throwing
     * TEEUnavailableException. A null or empty list does nothing and leaves the session open;
     * otherwise the finally block closes the session even after a failure.
     */
    private void invokePersonalizationCommands(Session sdtaSession, PersonalizationBundle personalizationBundle) throws TEEUnavailableException, SDKException {
        if (personalizationBundle.getPackagedPersoCommands() != null &&
                personalizationBundle.getPackagedPersoCommands().size() > 0) {
            log.debug("%d commands to execute", personalizationBundle.getPackagedPersoCommands().size());
            // Checked only when there are commands; a null or closed session throws
            // IllegalArgumentException, which is unchecked and not among the declared exceptions.
            if (sdtaSession == null || !sdtaSession.isOpen())
                throw new IllegalArgumentException("the supplied session is not open");
            else
                log.trace("supplied session is open");

            try {
                // A one-based counter, used only in the log lines.
                int counter = 1;

                for (StoreDataCmdsSecurityContainer aCmd : personalizationBundle.getPackagedPersoCommands()) {
                    log.info("Executing command %d received from TAM Server; submitting to SDTA", counter);
                    byte[] commandReturnBuffer = teeHelper.sendCommandToSDTA(aCmd.toByteArray(), sdtaSession);
                    log.trace("getting return code from return buffer");
                    SecurityContainer cmdResponseSecurityContainer = ASN1Utils.decodeASN1(commandReturnBuffer, SecurityContainer.class);
                    log.debug("command return code: %08X", cmdResponseSecurityContainer.getReturnCode());
                    // Boxed Long compared by value; the failure message shows the code as eight
                    // hex digits.
                    if (!cmdResponseSecurityContainer.getReturnCode().equals(TEE_SUCCESS)) {
                        throw new TEEUnavailableException(String.format("Personalization commands execution failed with code %08X", cmdResponseSecurityContainer.getReturnCode()));
                    }
                    counter++;
                }
            } finally {
                sdtaSession.close();
            }
        }
    }

    /**
     * Personalizes an installed TA: it sends the bundle's Get L2 SD Definition command, takes the
     * SUID and the L2 SD UUID from the reply, fetches personalization commands online with them,
     * and runs those on a fresh SDTA session. It never calls otainit itself, and the other
     * commands in the bundle go unused.
     */
    private Outcome personalizeTA(byte[] binaryBlob) {
        log.info(useCase.getMethodName() + " started");

        // 1. parse the TA Bundle, although we need only to take the get SD def raw command from the bundle.
        log.trace("parsing bundle");
        TABundle tabundle = null;

        try {
            BERDecoder decoder = new BERDecoder(new ByteArrayInputStream(binaryBlob));
            tabundle = decoder.readObject(TABundle.class);
        } catch (BERDecodingException e) {
            log.error("error parsing TA bundle: " + e.getMessage(), e);
            return new Outcome(new IOError(e));
        } catch (IOException e) {
            log.error("error parsing TA bundle: " + e.getMessage(), e);
            return new Outcome(new IOError(e));
        }

        log.trace("bundle parsed");

        // here we send to the TEE the get L2 SD definition command
        byte[] initialGetSdDefCommand = tabundle.getL2SDDefinition().getValueOctets();

        log.trace("get L2 SD definition cmd from bundle:" + Base64.encodeToString(initialGetSdDefCommand, Base64.NO_WRAP));

        byte[] getSedDefCmdResponse = null;

        // 2. Sending get l2 command to SDTA without opening any session: the suid needed to set up the personalization online connection comes from the get SD Def response.
        try {
            log.debug("retrieved get L2 SD definition command from bundle, submitting to SDTA");
            getSedDefCmdResponse = teeHelper.sendCommandToSDTA(initialGetSdDefCommand);

        } catch (TEEUnavailableException e) {
            // Only the native return code is kept, and the new exception's message shows it as
            // eight hex digits.
            return new Outcome(new TEEUnavailableException(String.format("command raised TA error %08X", e.getNativeReturnCode())));
        }

        // here (if the command has been executed successfully) tee should return a get SD def response with all the information that we want.
        GetSdDefRespSecurityContainer getSdDefRespSecurityContainer = null;

        // 3. deserializing Get SD Def command response and checking its return code
        try {
            log.trace("deserializing Get SD Def command response to check return code:" + HexUtils.toHexString(getSedDefCmdResponse));
            // The reply is decoded twice: first as a generic SecurityContainer to read the return
            // code, then, only on success, as the specific GetSdDefRespSecurityContainer.
            SecurityContainer getSdDefRespSDC = ASN1Utils.decodeASN1(getSedDefCmdResponse, SecurityContainer.class);
            log.debug("return code from deserialized get SD Def command response: %08X", getSdDefRespSDC.getReturnCode());
            if (getSdDefRespSDC.getReturnCode().equals(TEE_SUCCESS)) {
                getSdDefRespSecurityContainer = ASN1Utils.decodeASN1(getSedDefCmdResponse, GetSdDefRespSecurityContainer.class);
            }

            // Check the return code from Get L2 SD Definition. If it's not successful, we must abort.
            if (getSdDefRespSDC.getReturnCode().equals(TEE_ERROR_ITEM_NOT_FOUND)) {
                // Not found means the L2 SD this TA depends on is absent, so personalization stops
                // here.
                return new Outcome(new IllegalStateException("The TA to personalize could not be found"));
            }

            // Any other code becomes an SDKException, so only TEE_SUCCESS gets past this block,
            // and that is the case in which getSdDefRespSecurityContainer was set.
            if (!(getSdDefRespSDC.getReturnCode().equals(TEE_SUCCESS) || getSdDefRespSDC.getReturnCode().equals(TEE_ERROR_ITEM_NOT_FOUND)) ) {
                return new Outcome(new SDKException(String.format("Initial personalization step returned %08X", getSdDefRespSDC.getReturnCode())));
            }

        } catch (SDKException e) {
            log.error("unexpected Get L2 SD command response structure:" + e.getMessage());
            return new Outcome(e);
        }

        String L2Suid;
        String L2UUID;

        // 4. getting SUID from Get SD Def response
        log.trace("getting suid from Get SD Def command response");
        // The SUID and the L2 SD UUID both come, hex-encoded, from the unblock response crypto
        // data embedded in the L2 SD definition reply.
        L2Suid = getSdDefRespSecurityContainer.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain().getEmbeddedSecurityContainer().getSecurityContainer().getContainerContent().getCommandResponse().getCryptoData().getUnblockSDResponseCryptoData().getSuid().getValueOctetsAsHexString();
        log.trace("suid from Get SD Def command response:" + L2Suid);

        // 5. getting L2 UUID from Get SD Def response
        log.trace("getting L2 UUID from Get SD Def command response");

        L2UUID = getSdDefRespSecurityContainer.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain().getEmbeddedSecurityContainer().getSecurityContainer().getContainerContent().getCommandResponse().getCryptoData().getUnblockSDResponseCryptoData().getSdUUID().getValueOctetsAsHexString();
        log.trace("L2 UUID from SD Def command response:" + L2UUID);

        // 6. Build online connection to the personalization server to retrieve the personalization commands
        // using the Get SD Def command response, the suid, the uuid of the L2 SD and the tauuid.

        OnlineParameters params = new OnlineParameters(getSedDefCmdResponse, L2Suid, L2UUID, tauuid, null);

        // The online parameters carry the raw Get SD Def reply bytes, both hex strings and tauuid,
        // and the helper is fixed to the PERSONALIZE_TA use case.
        OnlineHelper connector = new OnlineHelper(params, this.context, configuration, UseCases.PERSONALIZE_TA);

        byte[] personalizationCommands = null;

        // 7. going online to retrieve personalization commands. If we can get them, it is going to be a success
        log.info("going online to retrieve personalization commands from TAM server");

        try {
            // 7.1 get the command from tam server
            personalizationCommands = connector.getCommand();
        } catch (NotPermittedException e) {
            // All three failures are wrapped in SDKException, unlike installTA, which returns
            // IOException and NotPermittedException as they are.
            return new Outcome(new SDKException(e.getMessage(), e));
        } catch (NoSuchAlgorithmException e) {
            return new Outcome(new SDKException(e.getMessage(), e));
        } catch (IOException e) {
            return new Outcome(new SDKException(e.getMessage(), e));
        }

        log.info("Received Personalization commands from TAM server");

        // 8. parsing the personalization commands
        PersonalizationBundle personalizationBundle = null;
        try {
            log.trace("deserializing personalization commands into a PersonalizationBundle instance");
            // The server reply must decode as a PersonalizationBundle; a decoding failure ends the
            // operation before any session is opened.
            personalizationBundle = ASN1Utils.decodeASN1(personalizationCommands, PersonalizationBundle.class);
            log.trace("deserialization successful");
        } catch (SDKException e) {
            return new Outcome(e);
        }

        // Fully qualified because android.content.Context is imported under the same simple name.
        com.talnobex.teec4java.Context sdtaContext = null;
        Session sdtaSession = null;

        // 9. opening a session to SDTA to execute the personalization commands received from TAM Server
        try {
            log.trace("creating context to execute personalization commands");
            sdtaContext = new com.talnobex.teec4java.Context();
            log.trace("opening session to SDTA to execute personalization commands");
            // The session is opened with SDTA_UUID and this task's logger, with no TEEHelper in
            // between.
            sdtaSession = new Session(sdtaContext, SDTA_UUID, log);
            log.debug("Session successfully opened to SDTA");

            // 10. invoke the personalization commands received from tam server
            invokePersonalizationCommands(sdtaSession, personalizationBundle);
        } catch (TEEUnavailableException e) {
            return new Outcome(e);
        } catch (SDKException e) {
            return new Outcome(e);
        }

        finally {
            // The finally block closes the session, then the context, on success and on every
            // return above; the null checks cover failures that came before either was created.
            if (sdtaSession != null) {
                log.trace("closing session used to execute personalization commands");
                sdtaSession.close();
                log.debug("session to SDTA closed");
            }

            if (sdtaContext != null) {
                log.trace("finalizing context used to execute personalization commands");
                sdtaContext.close();
                log.trace("context finalized");
            }
        }

        // Success carries encoded version 0, since no TA version is read on this path.
        return new Outcome(TEEClients.TALNOBEX_TEE, Long.valueOf(0));
    }

    /**
     * Performs the uninstall of the specified TA only
     *
     * @param blob binary input engaging the SDFW in the uninstallation of something
     * @return a value stating the success / failure of the operation and relative cause of failure (if any).
     */
    private Outcome uninstallTA(byte[] blob) {
        // Decodes the bundle and sends only its uninstall command; unlike installTA, no otainit
        // call and no bundle version check is made.
        log.info(useCase.getMethodName() + " started");

        // 1. Read the bundle
        TABundle tabundle;
        try {
            BERDecoder decoder = new BERDecoder(new ByteArrayInputStream(blob));
            tabundle = decoder.readObject(TABundle.class);
        } catch (BERDecodingException e) {
            log.error(e, "error parsing TA bundle: %s", e.getMessage());
            return new Outcome(new IOError(e));
        } catch (IOException e) {
            log.error(e, "error parsing TA bundle: %s", e.getMessage());
            return new Outcome(new IOError(e));
        }

        log.trace("TA bundle read");

        // A separate TEEHelper with the same logger, and executeCommand below is given a null
        // session.
        TEEHelper helper = new TEEHelper(log);

        byte[] uninstallCmd = tabundle.getUninstallTA().getValueOctets();

        // Uninstall TA
        // Execute the Command
        ExecuteCommandResult commandResult = null;
        Long returnCode = null;
        try {


            // Not found counts as success, so uninstalling a TA that is already absent gives the
            // same outcome as a real removal.
            Set<Long> acceptedUninstallTARetcodes = new HashSet<Long>();
            acceptedUninstallTARetcodes.add(TEE_ERROR_ITEM_NOT_FOUND);
            acceptedUninstallTARetcodes.add(TEE_SUCCESS);

            commandResult = helper.executeCommand(uninstallCmd, null, acceptedUninstallTARetcodes);
            returnCode = commandResult.getReturnCode();
        } catch (TEEUnavailableException e) {
            log.error("error while sending uninstall TA command to the TEE: %s, error code %d", e.getMessage(), e.getNativeReturnCode());
            return new Outcome(e);
        } catch (SDKException e) {
            return new Outcome(e);
        }

        // The two accepted codes differ only in the log message.
        if (returnCode.equals(TEE_ERROR_ITEM_NOT_FOUND))
            log.info("TA was already uninstalled");
        else
            log.info("TA uninstall successful");

        // The uninstall outcome names the TEE client but carries no version.
        return new Outcome(TEEClients.TALNOBEX_TEE);
    }

    /**
     * Runs on the AsyncTask worker thread: reads the blob, dispatches by use case, posts the
     * outcome to the listener, and for successful installs may log an activation online. The early
     * returns made while reading the blob, and the one for a null outcome, come before fireEvent,
     * so the listener never hears of them.
     */
    @Override
    public Outcome doInBackground(Void... o) {
        byte[] binaryBlob = new byte[0];
        Outcome outcome;
        // Start time for the duration logged after the callback is posted.
        long start = System.currentTimeMillis();

        // logging the current branch / revision
        log.debug("THPAGENT_BRANCH " + context.getResources().getString(R.string.url).replace("https://svn.vendor.example/svn/tbase/branches/", ""));
        // Logs the revision number stored as an integer resource.
        log.debug("THPAGENT_REVISION " + context.getResources().getInteger(R.integer.revision));

        // 1. Read the input blob
        int choice;
        String nativeLibraryPathToPass, applicationDataPath;
        try {
            // open the provided internal tabundle, if existing
            choice = configuration.getTeecChoice(context);
            if (choice != TEEClients.WHITEBOX.getValue()) {
                if (blobNull) {
                    // A null blob name is reported the same way as a missing resource.
                    throw new Resources.NotFoundException("no TA blob reference was passed");
                }
                log.debug("Opening bundle %s", "ta_" + tauuid);
                // authBlobResourceID 0, from an unknown name, makes this throw
                // Resources.NotFoundException, which the catch below turns into an outcome.
                InputStream tis = context.getResources().openRawResource(authBlobResourceID);
                binaryBlob = IOUtils.inputStreamToByteArray(tis);
            }
            log.trace("TEEC choice before calling otainit is " + choice);
            // the application native library path is passed to the native wrapper only for OS versions lower than 4.3
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                nativeLibraryPathToPass = context.getApplicationInfo().nativeLibraryDir;
            } else {
                nativeLibraryPathToPass = "";
            }

            // The app's private files directory, passed to otainit only on the install path.
            applicationDataPath = context.getFilesDir().getAbsolutePath();
        } catch (Resources.NotFoundException e) {
            outcome = new Outcome(e);
            log.error("Unable to open TA blob", e);
            return outcome;
        } catch (IOException e) {
            log.error("Unable to open TA blob", e);
            return new Outcome(e);
        }

        // branch out the specific handling depending on the specific use case
        outcome = null;

        // There is no default branch, so an unhandled use case leaves outcome null; the check
        // below handles that.
        switch (useCase) {
            case INSTALL_TA: {
                outcome = installTA(binaryBlob, nativeLibraryPathToPass, applicationDataPath, choice);
                break;
            }
            case PERSONALIZE_TA: {
                outcome = personalizeTA(binaryBlob);
                break;
            }
            case UNINSTALL_TA: {
                outcome = uninstallTA(binaryBlob);
                break;
            }
        }

        // Guards against the switch leaving outcome unset, returning an SDKException that wraps an
        // AssertionError.
        if (outcome == null)
            return new Outcome(new SDKException("Unexpected state", new AssertionError("finalOutcome is not supposed to be null at this point")));

        // Underscores become spaces, e.g. INSTALL_TA logs as "INSTALL TA".
        log.info("%s finished with outcome (%s) being delivered to callback", useCase.name().replace("_", " "), outcome.getEventType().name());
        if (outcome.getEventType() != EventType.SUCCESSFUL)
            log.error(outcome.getException(), "ERROR");
        // The listener is notified before any activation request is sent, so the network call
        // below cannot delay the callback.
        this.fireEvent(outcome);

        // The duration covers reading, the operation and the callback post, but not the activation
        // logging.
        long duration = System.currentTimeMillis() - start;
        log.trace("%s took %d ms", useCase.getMethodName(), duration);

        // if this is a successful install that did not unblock the L2 SD, check whether a remote activation request has to be sent out

        if (useCase == UseCases.INSTALL_TA && outcome.getEventType() == EventType.SUCCESSFUL && !performedUnblock) {

            // decide if we need to trigger a remote activation
            final long ONE_MONTH = 2592000000L;

            // getting the activation helper enables us to alter first and last activation timestamps for this TA / TEE combination
            ActivationHelper ah = new ActivationHelper(outcome.getTeeClient(), tauuid);
            // ONE_MONTH is thirty days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            log.trace("generated first activation action key for this ta/TEE mode: %s", ah.getFirstActivationKey());
            log.trace("generated last activation action key for this ta/tee mode: %s", ah.getLastActivationKey());

            // is the TA / TEE combination being activated for the first time?
            ActivationAction action = null;

            // A missing key reads as 0, which the checks below treat as "never".
            long lastActivationDate = prefs.getLong(ah.getLastActivationKey(), 0L);
            long firstActivationDate = prefs.getLong(ah.getFirstActivationKey(), 0L);

            // With no first activation the action is ACTIVATE. Otherwise the last reactivation, or
            // the first activation if there was none, is compared with now: 31 days gives
            // REACTIVATE, while 10 days gives no action.
            if (firstActivationDate == 0) {
                log.trace("this %s app has never been activated", outcome.getTeeClient().getInternalName());
                action = ActivationAction.ACTIVATE;
            } else {
                log.trace("this %s app has already been activated. Does it need to be reactivated?", outcome.getTeeClient().getInternalName());
                if (lastActivationDate == 0) {
                    log.trace("this %s app has never been reactivated. Was it first activated more that 30 days ago?", outcome.getTeeClient().getInternalName());
                    lastActivationDate = firstActivationDate;
                } else {
                    log.trace("this %s app has already been reactivated at least once. Was it more that 30 days ago?", outcome.getTeeClient().getInternalName());
                }
                // The comparison is strictly greater, so exactly 30 days does not yet trigger
                // reactivation.
                if (System.currentTimeMillis() - lastActivationDate > ONE_MONTH) {
                    log.trace("at least %d days have passed since activation / last reactivation", 30);
                    action = ActivationAction.REACTIVATE;
                } else {
                    log.trace("less than %d days have passed since activation / last reactivation. No reactivation needed", 30);
                    action = null;
                }
            }

            // A null action sends no request at all.
            if (action != null) {
                // retrieve iSUID from shared prefs: only if it is empty generate a new one and store it with the shared prefs
                String iSUID = prefs.getString(ah.getSUIDKey(), "");
                // An empty stored value counts as absent; a new iSUID is then generated and
                // stored, and a failed commit is only logged, with the request still using the new
                // value.
                if ("".equals(iSUID)) {
                    log.trace("no existing iSUID has been found for this app using key %s: generating a new one", ah.getSUIDKey());
                    iSUID = ISUIDGenerator.generate();
                    if (prefs.edit().putString(ah.getSUIDKey(), iSUID).commit()) {
                        log.trace("iSUID stored successfully");
                    } else {
                        log.trace("!!!UNABLE TO STORE iSUID!!!");
                    }
                } else
                    log.trace("existing iSUID: %s", iSUID);

                String activationDate;
                // Formats as date, 'T', time and a numeric zone offset such as +0100, in the
                // device's default time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                // A stored first activation time is reused for both ACTIVATE and REACTIVATE, so
                // the server gets the original date; the current time is used only when none was
                // stored.
                if (firstActivationDate > 0) {
                    // there is a previously stored first activation date for this TA / TEE combination. Reuse it
                    activationDate = df.format(new Date(firstActivationDate));
                } else {
                    // no previously stored first activation date for this TA / TEE combination: use the current date and time
                    activationDate = df.format(new Date());
                }

                // This constructor carries the action, the iSUID, tauuid, the date and the
                // outcome's TEE client, not the OnlineParameters used for fetching commands.
                OnlineHelper oh = new OnlineHelper(context, configuration, action, iSUID, tauuid, activationDate, outcome.getTeeClient());
                try {
                    log.trace("logging %s activation (%s, %s, %s", outcome.getTeeClient().getInternalName(), action.getAction(), iSUID, activationDate);
                    // Retries and timeout come from configuration; every failure here is only
                    // logged as a warning, and the outcome delivered earlier stays unchanged.
                    oh.logActivation(configuration.getServerRetries(), configuration.getServerTimeout());
                    log.trace("%s activation logged", outcome.getTeeClient().getInternalName());
                } catch (IOException e) {
                    log.warn("unable to record SWP activation %s", e.getMessage());
                } catch (NotPermittedException e) {
                    log.warn("unable to record SWP activation %s", e.getMessage());
                } catch (NoSuchAlgorithmException e) {
                    log.warn("unable to record SWP activation %s", e.getMessage());
                }
            }
        }

        // The listener has already been notified, so this value only becomes the AsyncTask result.
        return outcome;
    }
}
