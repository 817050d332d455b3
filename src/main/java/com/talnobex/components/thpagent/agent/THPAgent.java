package com.talnobex.components.thpagent.agent;

import android.content.Context;
import android.util.Log;

import com.talnobex.components.thpagent.listener.InstallTAListener;
import com.talnobex.components.thpagent.listener.PersonalizeTAListener;
import com.talnobex.components.thpagent.listener.UninstallTAListener;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Entry point to the whole TAM Agent SDK. Provides management capability for all installable Trustlets
 * in all the supported Trusted Applications' Loader.
 *
 */
public final class THPAgent {

    public Context context;

    public Configuration configuration;

    /**
     * Constructs an THPAgent instance using the provided {@link Context} as the App Context
     * @param context an Android App Context.
     */
    public THPAgent(Context context) {
        this.context = context;
        configuration = new Configuration();

        // The context NativeWrapper needs to access to native resources
        NativeWrapper.registerPlatformContext(this.context);
        NativeWrapper.context = context;
    }

    /**
     * Used by install and personalize; uninstallTA does not call it.
     */
    private void validateConfiguration() {
        // A TAM url, set by either setter, is mandatory unless the TEE client choice is WHITEBOX,
        // where its absence only logs a warning.
        if(configuration.getServerUrl() == null && configuration.getServerBaseUrl() == null
                && configuration.getTeecChoice(context) != TEEClients.WHITEBOX.getValue()) {
            throw new IllegalArgumentException("No TAM url has been provided");
        } else if(configuration.getServerUrl() == null && configuration.getServerBaseUrl() == null
                && configuration.getTeecChoice(context) == TEEClients.WHITEBOX.getValue()) {
            Log.w("THPAgent", "No TAM url has been provided: please consider updating your code as in future releases setting the TAM url will be mandatory");
        }

        if(configuration.getServerUrl() != null && configuration.getServerBaseUrl() == null) {
            Log.w("THPAGENT", "The TAM server url was set using the deprecated method setServerUrl. Please consider updating your code, as setServerUrl will be removed in future releases");
        }

        // When https is required, a non-null, non-empty CA list must have been set beforehand.
        if(configuration.isHttpsRequired() && (configuration.getServerCA() == null || configuration.getServerCA().isEmpty())) {
            throw new IllegalArgumentException("https is required, but no certificates were provided");
        }
    }

    /**
     * @see THPAgent#installOrUpdateTA(String, InstallTAListener, TEEMode, boolean)
     */
    @Deprecated
    public void installOrUpdate(String taPackageName, InstallTAListener listener,
            TEEMode teeMode, boolean ignoreStoredSettings) {
        installOrUpdateTA(taPackageName, listener, teeMode, ignoreStoredSettings);
    }

    /**
     * Installs or updates a Trustlet (i.e.: a Trusted Application).
     * In the context of this method "TA" refers to the Trustlet.
     *
     * @param taPackageName The name of the Trustlet expressed in the reverse domain name notation (ex: com.mycompany.myapp.mytrustlet).
     * @param listener {@link InstallTAListener} listener associated to this operation.
     * @param teeMode Use {@link TEEMode#TEE} for SafeCore/TEE, {@link TEEMode#SWP} for Software Protection, {@link TEEMode#FALLBACK} for Auto.
     * @param ignoreStoredSettings Either TRUE or FALSE. If TRUE the SDK does not assume values from the settings storage. If FALSE when the Trustlet is a successfully registered Service Provider the settings provided during the registration will be loaded and used
     */
    public void installOrUpdateTA(String taPackageName, InstallTAListener listener,
            TEEMode teeMode, boolean ignoreStoredSettings) {
        // These values are written into the shared configuration before validation, so they stay
        // set even if validation throws.
        this.configuration.setUseCase(UseCases.INSTALL_TA);
        this.configuration.setIgnoreStoredSettings(ignoreStoredSettings);
        this.configuration.setTeeMode(teeMode);
        this.validateConfiguration();
        LifecycleOperationTask task = LifecycleOperationTask.buildInstallTATask(taPackageName,
                this.context,
                listener,
                this.configuration);
        task.execute();
    }

    /**
     * Installs or updates a Trustlet (i.e.: a Trusted Application).
     * In the context of this method "TA" refers to the Trustlet.
     * The CA stub library "&lt;simple class name&gt;JavaClient" is loaded, and the Trusted App ID
     * is read from the resource field "ta&lt;simple class name&gt;_install_ta".
     *
     * @param taMainClass The Main class of the Trustlet.
     * @param listener {@link InstallTAListener} listener associated to this operation.
     * @param teeMode Use {@link TEEMode#TEE} for SafeCore/TEE, {@link TEEMode#SWP} for Software Protection, {@link TEEMode#FALLBACK} for Auto.
     * @param ignoreStoredSettings Either TRUE or FALSE. If TRUE the SDK does not assume values from the settings storage. If FALSE when the Trustlet is a successfully registered Service Provider the settings provided during the registration will be loaded and used
     */
    @SuppressWarnings("rawtypes")
    public void installOrUpdateTA(Class taMainClass, InstallTAListener listener, TEEMode teeMode, boolean ignoreStoredSettings) {
        // The simple name drives both lookups, e.g. class Foo loads library "FooJavaClient"
        // (libFooJavaClient.so on Android) and reads field "taFoo_install_ta".
        String packageName = taMainClass.getSimpleName();
        String libraryToLoad = packageName + "JavaClient";

        Log.i("THPAGENT", "loading CA stub library: " + libraryToLoad);

        // Each failure is logged and rethrown unchanged, so the caller sees the original error
        // type.
        try {
            System.loadLibrary(libraryToLoad);
        } catch (IllegalArgumentException exception) {
            Log.e("THPAGENT", "failed to load library: " + libraryToLoad);
            throw exception;
        } catch (SecurityException exception) {
            Log.e("THPAGENT", "failed to load library: " + libraryToLoad);
            throw exception;
        } catch (UnsatisfiedLinkError exception) {
            Log.e("THPAGENT", "failed to load library: " + libraryToLoad);
            throw exception;
        } catch (NullPointerException exception) {
            Log.e("THPAGENT", "failed to load library: " + libraryToLoad);
            throw exception;
        }


        // The ID is read from the app's string resource with that name, looked up by identifier.
        String ta_installer_field_name = "ta" + packageName + "_install_ta";

        String ta_install_id;
        try {
            ta_install_id = this.context.getString(this.context.getResources().getIdentifier(
                    ta_installer_field_name, "string", this.context.getPackageName()));
        } catch (Exception ex) {

            Log.e("THPAGENT", "failed to find Trusted App ID in resource bundle:" + ta_installer_field_name);
            throw new IllegalArgumentException("Failed to local App ID " + ta_installer_field_name);
        }

        this.installOrUpdateTA(ta_install_id, listener, teeMode, ignoreStoredSettings);
    }


    /**
     * Sets the developer payload
     */
    public THPAgent setDeveloperPayload(String developerPayload) {
        // Setters return this so calls can be chained before starting an operation.
        this.configuration.setDeveloperPayload(developerPayload);
        return this;
    }

    /**
     * Sets the log level you want SDTA to use.
     *
     * @param logLevel {@link LogLevel}
     */
    public THPAgent setLogLevel(LogLevel logLevel) {
        this.configuration.setLogLevel(logLevel);
        return this;
    }

    /**
     * Sets the base url of the TAM you want to use.
     *
     * @param serverBaseUrl URL of the TAM we want to use
     */
    public THPAgent setServerBaseUrl(String serverBaseUrl) {
        this.configuration.setServerBaseUrl(serverBaseUrl);
        return this;
    }

    /**
     * Sets the CA of the TAM you want to use
     *
     * @param pemEncodedCA A list of X509Certificates object .
     */
    public THPAgent setServerCA(List<X509Certificate> pemEncodedCA) {
        this.configuration.setServerCA(pemEncodedCA);
        return this;
    }

    /**
     * Sets the number of retries to be performed when required by the TAM.
     *
     * @param serverRetries number of retries
     */
    public THPAgent setServerRetries(int serverRetries) {
        this.configuration.setServerRetries(serverRetries);
        return this;
    }

    /**
     * Sets the time that the client will wait for a TAM response in the different steps that needs a TAM communication
     *
     * @param timeout time to wait for a TAM response
     */
    public THPAgent setServerTimeout(int timeout) {
        this.configuration.setServerTimeout(timeout);
        return this;
    }

    /**
     * @see com.talnobex.components.thpagent.agent.THPAgent#setServerBaseUrl(String)
     */
    @Deprecated
    public THPAgent setServerUrl(String serverUrl) {
        this.configuration.setServerUrl(serverUrl);
        return this;
    }

    /**
     * Uninstalls a Trustlet
     *
     * @param taPackageName The name of the Trustlet expressed in the reverse domain name notation (ex: com.mycompany.myapp.mytrustlet).
     * @param listener UninstallTAListener listener to be registered for {@link UninstallTAResponse} handling
     */
    public void uninstallTA(String taPackageName, UninstallTAListener listener) {
        this.configuration.setUseCase(UseCases.UNINSTALL_TA);
        // Compared against TEEMode.SWP's numeric value (2); validateConfiguration is not run for
        // uninstall.
        if(this.configuration.getTeecChoice(this.context) == TEEMode.SWP.getValue()) {
            throw new IllegalArgumentException("TA installed in Software Protection mode cannot be uninstalled");
        }
        LifecycleOperationTask task = LifecycleOperationTask.buildUninstallTATask(taPackageName, this.context, listener, this.configuration);
        task.execute();
    }

    /**
     * Sets the PEM Certificate of the CA to be used when the server communication required https
     *
     * @param serverCA PEM encoded ASCII String of the TAM certificate
     */
    public THPAgent setServerCA(String serverCA) throws CertificateException {
        // May throw CertificateException while the PEM string is parsed by the configuration.
        this.configuration.setServerCA(serverCA);
        return this;
    }

    /**
     * Triggers Trusted App OTP Personalization process
     *
     * @param taId The ID of the Trusted App expressed in the reverse domain name notation (ex: com.mycompany.myapp.mytrustedapp).
     * @param listener PersonalizeTAListener listener to be registered for {@link PersonalizeTAResponse} handling
     */
    public void personalizeTA(String taId, PersonalizeTAListener listener) {
        this.configuration.setUseCase(UseCases.PERSONALIZE_TA);
        this.validateConfiguration();
        // Validation runs first, so a missing url or CA is reported before the Software Protection
        // check.
        if(this.configuration.getTeecChoice(this.context) == TEEMode.SWP.getValue()) {
            throw new IllegalArgumentException("TA installed in Software Protection mode cannot be personalized");
        }
        LifecycleOperationTask task = LifecycleOperationTask.buildPersonalizeTATask(taId, this.context, listener, this.configuration);
        task.execute();
    }

}
