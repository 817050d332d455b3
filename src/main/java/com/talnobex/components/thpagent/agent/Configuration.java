package com.talnobex.components.thpagent.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvefen.pcd.util.asn1.BERDecoder;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Class representing the whole set of parameters affecting the behavior of the system.
 */
@SuppressWarnings("unused")
public class Configuration {

    /**
     * Placeholders are lower case. setServerUrl matches them against the lower-cased URL, so
     * "{SUID}" and "{suid}" both pass.
     */
    public static final String L2UUID_PLACEHOLDER = "{l2uuid}";
    public static final String SUID_PLACEHOLDER = "{suid}";
    public static final String TAUUID_PLACEHOLDER = "{tauuid}";

    public static final boolean USE_TDP = true;

    public static final int REACTIVATION_DELAY_IN_DAYS = 30;

    public String developerPayload;
    public String baseUrl;
    public String serverUrl;
    public int serverTimeout = 2_000;
    public int retries = 3;

    /**
     * Null until a CA is set; setServerCA(String) creates the list on its first call.
     */
    public List<X509Certificate> certificates;

    /**
     * Also used by getTeecChoice when no TEE choice is stored.
     */
    public TEEMode teeMode = TEEMode.FALLBACK;
    /**
     * While null, getTeecChoice always reads the stored choice.
     */
    public UseCases useCase;
    public boolean ignoreStoredSettings = false;
    /**
     * Only the URL setters change this, and only to true. Setting an http URL later does not clear
     * it.
     */
    public boolean httpsRequired = false;
    
    public LogLevel logLevel = LogLevel.ERROR;

    /**
     * Get the developer's payload for the provisioning process.
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Specify the developer's payload to be used while provisioning.
     *
     * @param developerPayload the developer payload
     */
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * [OPTIONAL] Get the logging level for the THP Agent library
     *
     * @return the currently set logging level
     */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * [OPTIONAL] Set the logging level for the THP Agent library.
     * The BER decoder's own logging is always switched off.
     *
     * @param loglevel A representation of the wanted log level
     */
    public void setLogLevel(LogLevel loglevel) {
        this.logLevel = loglevel;
        // Only the BERDecoder logger is changed here; the given level is just stored.
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(BERDecoder.class.getName());
        logger.setLevel(Level.OFF);
    }

    /**
     * Get the base URL for the Server (i.e. without any
     * parameters passed as URL segment).
     *
     * @return server base URL
     * @see Configuration#setServerBaseUrl(String)
     */
    public String getServerBaseUrl() {
        return baseUrl;
    }

    /**
     * Sets the base URL for the Server (i.e. without any
     * parameters passed as URL segment). An https URL marks https as required.
     *
     * @param baseUrl a string containing the server base URL to be used
     * @throws IllegalArgumentException if the URL is malformed
     * @see Configuration#setServerUrl(String)
     */
    public void setServerBaseUrl(String baseUrl) {
        try {
            // Built only to check the syntax. baseUrl is assigned after it, so a malformed URL
            // leaves the previous value in place.
            new URL(baseUrl);
            this.baseUrl = baseUrl;

            if (this.baseUrl.toLowerCase().startsWith("https")) {
                httpsRequired = true;
            }
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * [OPTIONAL] Get the CA certificates used to validate the server
     *
     * @return List with the CA certificates
     * @see Configuration#setServerCA(List)
     */
    public List<X509Certificate> getServerCA(){
        return certificates;
    }

    /**
     * [OPTIONAL] Set the CA certificates used to validate the server
     *
     * @param certificates CA certificates to apply
     */
    public void setServerCA(List<X509Certificate> certificates) {
        this.certificates = certificates;
    }

    /**
     * [OPTIONAL] Add a CA certificate used to validate the server
     *
     * @param cACert CA certificate to add
     * @throws CertificateException if the certificate cannot be parsed
     * @see Configuration#setServerCA(List)
     */
    public void setServerCA(String cACert) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        ByteArrayInputStream bai = new ByteArrayInputStream(cACert.getBytes());
        // A parse failure throws CertificateException before the list is created or changed.
        X509Certificate crt = (X509Certificate) cf.generateCertificate(bai);

        // If a list was passed to setServerCA(List), the certificate is appended to that same list
        // object.
        if (certificates == null){
            certificates = new ArrayList<X509Certificate>();
        }
        certificates.add(crt);
    }

    /**
     * Gets the complete service path to the Server (including the
     * resource identifier and the parameters passed as URL segment).
     *
     * @return server URL
     * @see Configuration#setServerUrl(String)
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Set the complete service path to the Server (including the
     * resource identifier and the parameters passed as URL segment).
     *
     * ##### Example usage:
     * - Remote : https://server.example/payload/{suid}/{l2uuid}
     *  a remote URL must contain the {suid} and {l2uuid} placeholders
     * - Local : android.resource://{package}/raw/{suid}
     *  a local URL must contain the {package} and {suid} placeholders
     * @param serverUrl a string with the path to the End Point containing the requested payload
     * @throws IllegalArgumentException if the URL is neither a valid remote nor a valid local URL
     * @see Configuration#setServerBaseUrl(String)
     */
    public void setServerUrl(String serverUrl) {
        // Used only for the checks; the URL is stored with its original case.
        String lowercase = serverUrl.toLowerCase();
        // The "http" prefix also covers "https" URLs.
        if (lowercase.startsWith("http")) {
            try {
                new URL(serverUrl);
            } catch (MalformedURLException ex) {
                throw new IllegalArgumentException(ex);
            }
            if (!(lowercase.contains(SUID_PLACEHOLDER) && lowercase.contains(L2UUID_PLACEHOLDER))) {
                throw new IllegalArgumentException(
                        "the remote URL must be valid and contain {SUID} and {L2UUID} placeholders");
            }
            // Assigned only after every check passes, so a rejected URL keeps the previous value.
            this.serverUrl = serverUrl;

            if (lowercase.startsWith("https")) {
                httpsRequired = true;
            }
        } else if (lowercase.startsWith("android.resource")) {
            if (!(lowercase.contains("{package}") && lowercase.contains(SUID_PLACEHOLDER))) {
                throw new IllegalArgumentException(
                        "the local resource URL must contain {PACKAGE} and {SUID} placeholders");
            }
            this.serverUrl = serverUrl;
        } else {
            throw new IllegalArgumentException(
                    "the supplied url is neither a valid remote nor a valid local url");
        }
    }

    /**
     * [OPTIONAL] Get the number of retries for server connections.
     *
     * @return the number of retries for server connections
     */
    public int getServerRetries() {
        return retries;
    }

    /**
     * [OPTIONAL] Set the number of times that the THP Agent should try to contact the
     * Server in case a previous attempt has timed out.
     *
     * @param retries a number representing the number of fail-over attempts before giving up
     * @throws IllegalArgumentException if the value is negative
     * @see Configuration#setServerTimeout(int)
     */
    public void setServerRetries(int retries) {
        // Zero is accepted.
        if (retries >= 0) {
            this.retries = retries;
        } else {
            throw new IllegalArgumentException("server retries cannot be negative");
        }
    }

    /**
     * [OPTIONAL] Get the time that the implementation should wait
     * before giving up on the server connection (default 2000)
     */
    public int getServerTimeout() {
        return serverTimeout;
    }

    /**
     * [OPTIONAL] Set the time to wait for a reply from the Server
     *
     * @param serverTimeout the time to wait for the server to reply
     * @throws IllegalArgumentException if the value is negative
     * @see Configuration#setServerRetries(int)
     */
    public void setServerTimeout(int serverTimeout) {
        // Zero is accepted.
        if (serverTimeout >= 0) {
            this.serverTimeout = serverTimeout;
        } else {
            throw new IllegalArgumentException("server timeout cannot be negative");
        }
    }

    /**
     * Return the parameter that is used to determine which TEE has to be used
     *
     * @return the TEE mode
     * @see Configuration#setTeeMode(TEEMode)
     */
    public TEEMode getTeeMode() {
        return teeMode;
    }

    /**
     * Set the parameter that determines which TEE has to be used
     *
     * @param teeMode The TEE mode to select
     * @see Configuration#setIgnoreStoredSettings(boolean)
     */
    public void setTeeMode(TEEMode teeMode) {
        this.teeMode = teeMode;
    }

    /**
     * Determines the TEE to use: the TEE mode when installing a TA with stored settings ignored,
     * else the stored choice, falling back to the TEE mode if none is stored
     *
     * @return The TEE to use
     */
    public int getTeecChoice(Context context) {
        // ignoreStoredSettings is honoured only for INSTALL_TA; other use cases always consult the
        // stored choice.
        if ((useCase == UseCases.INSTALL_TA) && ignoreStoredSettings) {
            return teeMode.getValue();
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // 0 means nothing stored. A stored 0 is treated the same and falls back to teeMode.
            int teecID = preferences.getInt("tee", 0);

            if (teecID == 0) {
                teecID = teeMode.getValue();
            }
            return teecID;
        }
    }

    /**
     * Change the stored selected TEE to use.
     *
     * @param teecID This is the TEE identifier
     */
    public void setTeecChoice(Context context, int teecID) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the choice is persisted when this returns.
        preferences.edit().putInt("tee", teecID).commit();
    }

    /**
     * Set parameter indicating which use case should be run
     *
     * @param useCase The use case to run
     */
    public void setUseCase(UseCases useCase) {
        this.useCase = useCase;
    }

    /**
     * Parameter indicating whether the stored settings are ignored when installing a TA
     *
     * @return if the stored settings are ignored
     */
    public boolean isIgnoreStoredSettings() {
        return ignoreStoredSettings;
    }

    /**
     * Sets this as true if the stored settings are to be ignored when installing a TA
     *
     * @param ignoreStoredSettings if the stored settings are to be ignored
     */
    public void setIgnoreStoredSettings(boolean ignoreStoredSettings) {
        this.ignoreStoredSettings = ignoreStoredSettings;
    }

    /**
     * True once an https base or server URL has been set; never reset to false in this class.
     */
    public boolean isHttpsRequired() {
        return httpsRequired;
    }
}
