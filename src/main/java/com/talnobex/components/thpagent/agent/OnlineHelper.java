/*
 * Gets trusted application commands from a TAM server by HTTP(S) POST, or reads them from a local
 * android.resource URL, and records activation events with the same server. getCommand picks local
 * or remote from the configured server URL. getCommandRemotely builds the client, takes the URL
 * from getURLForUseCase, sends a JSON body that depends on the use case, and retries on timeouts.
 * For install and personalization it Base64-decodes and returns the reply's authorizationResponse
 * field; for activation it writes a timestamp to shared preferences. Only the second constructor
 * sets the activation fields that RECORD_ACTIVATION reads.
 */
package com.talnobex.components.thpagent.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.talnobex.components.thpagent.exception.NotPermittedException;
import com.talnobex.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class takes care of all the operational logistics required to create HTTPS requests (URL creation, etc.).
 * These are then used to communicate with the TAM server, whose endpoints follow the OTAv2 standard.
 */
public class OnlineHelper {

    public final Context context;
    public final Configuration configuration;
    /**
     * Supplies the SUID, SD UUID, TA UUID, TA version and encoded otahandler response, used both
     * to fill URL placeholders and to build the JSON body.
     */
    public final OnlineParameters unblockParams;
    public final Logger logger;
    /**
     * Templates appended to the server base URL; getURLForUseCase replaces the brace placeholders
     * with values from unblockParams.
     */
    public static final String ACTIVATE_ENDPOINT = "otav2/log/{suid}";
    public static final String PERSONALIZE_ENDPOINT = "otav2/personalize/{suid}/{l2uuid}/{tauuid}";
    public static final String UNBLOCK_ENDPOINT = "otav2/enrollment/{suid}/{l2uuid}";
    /**
     * getLoggingURL searches the server URL for this marker followed by a slash, to cut the URL
     * back to its OTAv2 root.
     */
    public static final String OTAV2_PREFIX = "otav2";
    public static final String LOG_TAG = LifecycleOperationTask.LOG_TAG;
    public UseCases useCase;
    /**
     * Message for the IOExceptions that wrap lower-level failures while building the request or
     * parsing the reply.
     */
    public final String DEFAULT_EX_MESSAGE = "Error while trying to get the required command";
    /**
     * activationAction, firstActivationDate, teeUsed and activationHelper are set by the
     * activation constructor; the other constructor leaves them null.
     */
    public ActivationAction activationAction;
    public String firstActivationDate;
    public TEEClients teeUsed;
    public ActivationHelper activationHelper = null;

    /**
     * Creates a new Online Helper for the Ota-handler phase.
     *
     * @param unblockParams
     *          The parameters required to go online, like the SUID and SD UUID
     *
     * @param context
     *          The context of the application so we can access the application 's resources
     *
     * @param configuration
     *          The class containing all the THPAgent configuration
     *
     * @param useCase
     *          Determines whether we want to get Unblock TA or personalization or log activation
     */
    public OnlineHelper(OnlineParameters unblockParams, Context context, Configuration configuration, UseCases useCase) {
        this.context = context;
        this.unblockParams = unblockParams;
        this.configuration = configuration;
        logger = new Logger(configuration.getLogLevel(),LOG_TAG,useCase);
        this.useCase = useCase;
    }

    /** Builds a request for the TAM server
     *
     * @param retries
     *              number of times to retry in case of failure
     *
     * @param timeout
     *              connection timeout
     *
     * @return
     *              the ta if it was successfully fetched, null when an activation was recorded
     */
    @SneakyThrows
    private byte[] getCommandRemotely(int retries, int timeout) {
        // @SneakyThrows lets the checked exceptions thrown below escape without a throws clause,
        // which is how getCommand and logActivation receive them.
        HttpClient client;
        if (configuration.isHttpsRequired()) {
            HttpParams params;
            int port;
            KeyStore trustStore;
            ThreadSafeClientConnManager clientConnManager;
            try {
                SSLContext ctx = SSLContext.getInstance("TLS");
                // An empty in-memory key store (loaded with nulls) gets the configured CA
                // certificates as cert_0, cert_1 and so on; the https socket factory checks the
                // server against it.
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                for (int i = 0; i < configuration.getServerCA().size(); i++) {
                    trustStore.setCertificateEntry("cert_" + i, (Certificate) configuration.getServerCA().get(i));
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trustStore);
                ctx.init(null, tmf.getTrustManagers(), null);
                params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                SchemeRegistry registry = new SchemeRegistry();
                // Plain http stays registered on port 80, so this client can still execute an http
                // URL.
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                URL url = new URL(configuration.getServerUrl());
                port = url.getPort() == -1 ? 443 : url.getPort();
                registry.register(new Scheme("https",

						new SSLSocketFactoryImpl(trustStore),
						port));
                clientConnManager = new ThreadSafeClientConnManager(params, registry);
                client = new DefaultHttpClient(clientConnManager, params);
            } catch (KeyManagementException e) {
                logger.error(e.getMessage(), e);
                throw new IOException(DEFAULT_EX_MESSAGE, e);
            } catch (KeyStoreException e) {
                logger.error(e.getMessage(), e);
                throw new IOException(DEFAULT_EX_MESSAGE, e);
            } catch (UnrecoverableKeyException e) {
                logger.error(e.getMessage(), e);
                throw new IOException(DEFAULT_EX_MESSAGE, e);
            } catch (CertificateException e) {
                logger.error(e.getMessage(), e);
                throw new IOException(DEFAULT_EX_MESSAGE, e);
            }
        } else {
            client = new DefaultHttpClient();
        }

        String finalURL = getURLForUseCase();

        HttpPost request = new HttpPost(finalURL);
        request.setHeader("X-OTA-Version", "1.0");
        HttpParams params = new BasicHttpParams();
        // Connect timeout in milliseconds, set on this request; when it expires,
        // ConnectTimeoutException is raised and the retry loop handles it.
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        request.setParams(params);
        request.setHeader("Content-Type", "application/json");
        String appName = context.getPackageName();

        String taVersion = unblockParams.getTaVersion();

        String appVersion = "";
        try {
            // The app versionName goes into the body; if the package info is missing, the call
            // aborts before any network traffic.
            appVersion = context.getPackageManager().getPackageInfo(appName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(DEFAULT_EX_MESSAGE, e);
        }



        JSONObject json = new JSONObject();
        try {
            // Install and personalization post the Base64 otahandler response with app and TA
            // versions; developer-payload is added only when it is configured.
            if (useCase == UseCases.INSTALL_TA || useCase == UseCases.PERSONALIZE_TA) {
                json.put("otahandler-response", unblockParams.getOtahandlerResponse());
                json.put("appName", appName);
                json.put("appVersion", appVersion);
                json.put("taVersion", taVersion);
                if(configuration.getDeveloperPayload() != null) {
                    json.put("developer-payload", configuration.getDeveloperPayload());
                }
            }
            // Activation posts the action label, TA UUID and first activation date; it needs
            // activationHelper and activationAction from the activation constructor.
            if (useCase == UseCases.RECORD_ACTIVATION) {
                json.put("appName", appName);
                json.put("appVersion", appVersion);
                json.put("action", activationHelper.getActionLabel(activationAction));
                json.put("taUUID", unblockParams.getTaUUID());
                json.put("firstActivation", firstActivationDate);
            }

        } catch (JSONException e) {
            throw new IOException(DEFAULT_EX_MESSAGE, e);
        }

        StringEntity entity = null;
        try {
            // JSON serialization errors and StringEntity encoding errors both surface as
            // IOException with the default message.
            entity = new StringEntity(json.toString(0));
        } catch (UnsupportedEncodingException e) {
            throw new IOException(DEFAULT_EX_MESSAGE, e);
        } catch (JSONException e) {
            throw new IOException(DEFAULT_EX_MESSAGE, e);
        }

        request.setEntity(entity);

        byte[] result = null;
        // number of attempts so far, kept apart from the last HTTP status code
        int curStatus = 0;
        int responseCode = 0;
        HttpResponse response;
        boolean retry;
        ConnectTimeoutException eOptional = null;
        try {
            // Each pass makes one POST, and the body runs at least once even when retries is 0. A
            // 200 stores the body and ends the loop; 403 and other codes throw at once. A 408 or a
            // connect timeout counts an attempt and retries while attempts stay below retries.
            // With retries 3, the sequence timeout (1), 408 (2), 408 (3) stops the loop with
            // responseCode 408.
            do {
                retry = false;
                try {

                    if (useCase == UseCases.INSTALL_TA){
                        logger.info("Going online to retrieve Unblock SD command from TAM server");}
                    if (useCase == UseCases.PERSONALIZE_TA){
                        logger.info("Going online to retrieve Personalization commands from TAM server");}
                    if (useCase == UseCases.RECORD_ACTIVATION){
                        logger.trace("Going online to record %s activation", teeUsed.getInternalName());}

                    logger.info("Contacting %s", request.getURI().toString());
                    response = client.execute(request);
                    responseCode = response.getStatusLine().getStatusCode();
                    logger.debug("Received HTTP response %d",responseCode);
                    switch (responseCode) {
                        case 200:
                            result = IOUtils.inputStreamToByteArray(response
                                    .getEntity().getContent());
                            break;
                        case 403:
                            throw new NotPermittedException(
                                    "TAM v2 server returned http code 403 - Forbidden");
                        case 408:
                            if (response.getEntity() != null) {
                                // The unread 408 body is consumed so the connection is released
                                // before the next attempt.
                                response.getEntity().consumeContent();
                            }
                            // The warning is logged only when another attempt will follow; retry
                            // is set either way and the loop condition decides.
                            if (++curStatus < retries) {
                                logger.warn("timeout while contacting the TAM server, retrying");
                            }
                            retry = true;
                            break;
                        default:
                            throw new IOException(
                                    "Permanent error in trying to retrieve unblock command. HTTP status code "
                                            + responseCode);
                    }
                } catch (ConnectTimeoutException e) {
                    // The timeout is kept as the cause for the final exception and stays set even
                    // if later attempts get a 408.
                    eOptional = e;
                    ++curStatus;
                    retry = true;
                }
            } while (retry && curStatus < retries);
        } finally {
            // Shutting down the connection manager releases sockets on every exit, including the
            // 403 and permanent-error throws.
            client.getConnectionManager().shutdown();
        }

        // Every loop exit without a 200 lands here. In the example above, eOptional was set by the
        // first timeout, so a connection timeout is reported. If every attempt was a 408, the
        // message carries 408. If every attempt timed out, the code is still 0 and eOptional is
        // set.
        if (responseCode != 200) {
            if (eOptional == null)
                throw new IOException("unable to get certificates: HTTP code:"
                        + responseCode);
            throw new IOException("connection timeout", eOptional);
        }

        // The server returns the command as Base64 in authorizationResponse; the decoded bytes go
        // to the caller.
        if (useCase == UseCases.INSTALL_TA || useCase == UseCases.PERSONALIZE_TA) {
            result = getUnblockResponseFromJSON(result);
            logger.trace("Content received from server: %s",Base64.encodeToString(result, Base64.NO_WRAP));
        }

        if (useCase == UseCases.RECORD_ACTIVATION) {
            Date today = new Date();
            // hh is the 12-hour field; the formatted text appears only in the trace log, while
            // preferences store epoch milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            logger.trace("%s was successfully logged on %s",activationAction.getAction(),format.format(today));
            // ACTIVATE writes the first-activation key and REACTIVATE the last-activation key,
            // both with the same timestamp; other actions write nothing. commit is synchronous,
            // and its boolean only picks the trace line, so a failed write does not fail the call.
            SharedPreferences canHasPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (activationAction.equals(ActivationAction.ACTIVATE))
                if (canHasPrefs.edit().putLong(activationHelper.getFirstActivationKey(), today.getTime()).commit())
                    logger.trace("parameter %s stored with value %d",activationHelper.getFirstActivationKey(),today.getTime());
                else
                    logger.trace("unable to store parameter %s with value %d",activationHelper.getFirstActivationKey(),today.getTime());

            if (activationAction.equals(ActivationAction.REACTIVATE))
                if (canHasPrefs.edit().putLong(activationHelper.getLastActivationKey(), today.getTime()).commit())
                    logger.trace("parameter %s stored with value %d",activationHelper.getLastActivationKey(),today.getTime());
                else
                    logger.trace("unable to store parameter %s with value %d",activationHelper.getLastActivationKey(),today.getTime());
            return null;
        }

        return result;
    }

    private String getLoggingURL(String enrollementURL){
        if (enrollementURL.indexOf(OTAV2_PREFIX+"/") == -1) throw new IllegalArgumentException("the enrollment URL does not contain "+OTAV2_PREFIX+"/");
        return new StringBuilder(enrollementURL.substring(0, enrollementURL.indexOf(OTAV2_PREFIX + "/")+OTAV2_PREFIX.length()))
                .append("/log/")
                .append(unblockParams.getSuid())
                .toString();
    }

    /**
     * A configured base URL takes precedence and gets the use case's endpoint template; otherwise
     * the server URL serves as the whole template. Placeholders are then filled from
     * unblockParams. Returns null when neither URL is set, and logActivation relies on that to
     * skip logging.
     */
    private String getURLForUseCase(){
        boolean createURL = false;
        String finalURL = null;

        String targetURL;

        if (configuration.getServerBaseUrl() != null) {
            createURL = true;
            targetURL = configuration.getServerBaseUrl();
        }
        else
            targetURL = configuration.getServerUrl();

        if (targetURL != null) {

            if (createURL && !targetURL.endsWith("/"))
                targetURL = targetURL + "/";

            switch (useCase){
                case INSTALL_TA:
                    if (createURL) targetURL = targetURL+UNBLOCK_ENDPOINT;
                    finalURL = targetURL;
                    finalURL = finalURL.replace("{suid}",unblockParams.getSuid());
                    finalURL = finalURL.replace("{l2uuid}",unblockParams.getSdUUID());
                    break;

                case PERSONALIZE_TA:
                    // With a base URL the full personalize template is used; otherwise /{tauuid}
                    // is appended to the server URL, so the TA UUID becomes its last path segment.
                    if (createURL) targetURL = targetURL+PERSONALIZE_ENDPOINT;
                    else targetURL = targetURL+"/"+"{tauuid}";
                    finalURL = targetURL;
                    finalURL = finalURL.replace("{suid}",unblockParams.getSuid());
                    finalURL = finalURL.replace("{l2uuid}",unblockParams.getSdUUID());
                    finalURL = finalURL.replace("{tauuid}",unblockParams.getTaUUID());
                    break;

                case RECORD_ACTIVATION:
                    if (createURL) {
                        targetURL = targetURL+ACTIVATE_ENDPOINT;
                        finalURL = targetURL;
                        finalURL = finalURL.replace("{suid}",unblockParams.getSuid());
                        finalURL = finalURL.replace("{tauuid}",unblockParams.getTaUUID());
                    }else
                        finalURL = getLoggingURL(configuration.getServerUrl());
                    break;

                default:
                    // Any other use case fails with AssertionError, but only when some URL is
                    // configured, since a null URL skips the switch.
                    throw new AssertionError("THPAgent is not supposed to go online for " + useCase.name().replace("_", " "));
            }
        }

        return finalURL;
    }

    /**
     * Called to retrieve the unblock command from the application's assets through the content provider.
     *
     * @return the unblock command read from the local content URL
     * @throws IOException if the content cannot be read
     */
    private byte[] getUnblockCommandLocally(OnlineParameters unblockParams) throws IOException {
        // The URL is lowercased before {suid} and {package} are filled, so the inserted SUID and
        // package name keep their case.
        String url = configuration.getServerUrl()
                .toLowerCase()
                .replace("{suid}", unblockParams.getSuid())
                .replace("{package}", context.getPackageName());

        logger.trace("Final URL of the local unblock command: " + url);

        // The content resolver opens the android.resource URI; a missing resource raises
        // FileNotFoundException, which is an IOException.
        InputStream openInputStream = context.getContentResolver().openInputStream(Uri.parse(url));
        return IOUtils.inputStreamToByteArray(openInputStream);
    }

    private byte[] getUnblockResponseFromJSON(byte[] JSONEncodedResponse)
            throws IOException {
        try {
            // The bytes are decoded with the platform default charset. A missing
            // authorizationResponse raises JSONException, rethrown as IOException; Base64 flag 0
            // is Android's DEFAULT decoding.
            JSONObject jObject = new JSONObject(new String(JSONEncodedResponse));
            String responseEncoded = jObject.getString("authorizationResponse");
            return Base64.decode(responseEncoded,0);
        } catch (JSONException e) {
            throw new IOException(DEFAULT_EX_MESSAGE, e);
        }
    }

    /** Calls an appropriate retrieval method based on whether the configuration is set to get the ta
     * from the TAM server or from the local content URL
     * @return  the ta if it was fetched
     * @throws IOException if the command cannot be retrieved
     * @see OnlineHelper#getCommandRemotely(int, int)
     * @see OnlineHelper#getUnblockCommandLocally(OnlineParameters)
     * */
    public byte[] getCommand() throws IOException, NotPermittedException, NoSuchAlgorithmException {
        // The prefix check is case-sensitive and runs before any lowercasing; local reads ignore
        // the retry and timeout settings.
        boolean fromLocalSource = configuration.getServerUrl().startsWith("android.resource://");

        if (fromLocalSource) {
            return getUnblockCommandLocally(unblockParams);
        }
        else {
            return getCommandRemotely(configuration.getServerRetries(),
                    configuration.getServerTimeout());
        }
    }

    /**
     * Calls {@link OnlineHelper#getCommandRemotely(int, int)} to log an activation
     *
     * @param retries number of times to retry in case of failure
     * @param timeout connection timeout
     */
    public void logActivation(int retries, int timeout) throws IOException, NotPermittedException, NoSuchAlgorithmException {
        // The URL is resolved here only to test for null; getCommandRemotely resolves it again,
        // and its null result is discarded.
        if (getURLForUseCase()==null)
            logger.trace("no URL provided, activation will not be logged");
        else
            getCommandRemotely(retries, timeout);
    }

    /**
     * Creates a new Online Helper for recording an activation.
     *
     * @param context the context of the application
     * @param configuration the THPAgent configuration
     * @param action the activation action to record
     * @param suid the SUID of the device
     * @param taUUID the UUID of the TA
     * @param firstActivationDate the date of the first activation
     * @param teeUsed the TEE client in use
     */
    public OnlineHelper(Context context, Configuration configuration, ActivationAction action, String suid, String taUUID, String firstActivationDate, TEEClients teeUsed){
        this.context = context;
        this.configuration = configuration;
        this.useCase = UseCases.RECORD_ACTIVATION;
        // Activation needs only the SUID and TA UUID, so the other parameter fields are left unset
        // or empty.
        this.unblockParams = new OnlineParameters(suid,taUUID);
        this.activationAction = action;
        this.firstActivationDate = firstActivationDate;
        this.teeUsed = teeUsed;
        activationHelper = new ActivationHelper(teeUsed,taUUID);
        logger = new Logger(configuration.getLogLevel(),LOG_TAG, useCase);
    }
}
