/*
 * Opens HTTPS connections to a server whose certificate must chain to one CA certificate passed in
 * as text, retrying failed attempts. The constructor makes the base URL end with "/", takes the
 * first proxy the default ProxySelector offers for it, and may turn off HTTP keep-alive on old
 * platform versions. Each connect call builds a fresh in-memory trust store and TLS context. It
 * then opens, configures and sends the request until a response code arrives, the attempt limit is
 * reached, or the elapsed time reaches getTimeoutMillis. The informSE methods only log.
 */
package com.skt.trustzone.sppa.impl;

import android.os.Build;

import com.veltavio.android.util.SPPALog;
import com.skt.trustzone.sppa.TrustZoneConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lombok.SneakyThrows;

/**
 *
 * Thin wrapper for REST communication with the SE over HTTPS,
 * trusting only the supplied CA certificate.
 *
 */
public class SEAgent {
	/**
	 * Upper bound on tries in connect; the elapsed-time check there usually ends the loop sooner
	 * when each try is slow.
	 */
	public static final int CONNECTION_MAX_ATTEMPTS = 30;
	/**
	 * Stays null when no selector exists or it returns an empty list; connect then opens
	 * connections without a proxy argument.
	 */
	public Proxy proxy = null;
	public final String suid;
	public final String se_url_prefix;
	public SEAgent(String se_url, String suid) throws URISyntaxException {
		if(se_url==null){
			throw new IllegalArgumentException("SE URL must be specified");
		}
		if(suid==null){
			throw new IllegalArgumentException("SUID must be specified");
		}		
		if(!se_url.endsWith("/")){
			se_url += "/";
		}
		this.se_url_prefix = se_url;
		this.suid = suid;
		ProxySelector proxy_selector = ProxySelector.getDefault();
		if(proxy_selector!=null){
			// Selection uses the normalised URL, so a malformed one throws URISyntaxException,
			// which the constructor passes on.
			List<Proxy> proxies = proxy_selector.select(new URI(se_url));
			if(proxies.size()>0){
				proxy = proxies.get(0);
				if(TrustZoneConstants.Debug()){
					SPPALog.d("SEAgent","Using proxy "+proxy);
				}
			}
		}
		disableKeepAliveOnOldSdk();
	}
	
    // Disable keepAlive for HttpURLConnection below Froyo (API Level 8, Android v2.2)
    public final void disableKeepAliveOnOldSdk () {
        // Build.VERSION.SDK is the API level as a string; the property is set for the whole
        // process, not only for this agent.
        if (Integer.parseInt(Build.VERSION.SDK) < android.os.Build.VERSION_CODES.FROYO)
            System.setProperty("http.keepAlive", "false");
    }

	/**
	 * Lombok's SneakyThrows lets the checked IOException rethrown at the end escape without a
	 * throws clause, so callers must catch it themselves.
	 */
	@SneakyThrows
	public HttpsURLConnection connect(final String trust_cert, final String method, final URL url, final byte[] data) {
		
        // The comparison is case-sensitive, so "post" counts as a non-POST method, and a null
        // method throws NullPointerException.
        final boolean isPost = method.equals("POST") ? true : false;
        
        //only POST carries content, enforce this
        if(!isPost && null!=data){
        	throw new IllegalArgumentException("Can't send content to a non-POST resource");
        }
        if(isPost && null==data){
        	throw new IllegalArgumentException("Must supply content for a POST resource");
        }
		
        if (TrustZoneConstants.Debug()) 
            SPPALog.d("SEAgent", "Making URL connection for " + method + " to " + url.toString());
		
        //Parse the server's certificate into an X509 struct
        final Certificate ca;
        try {
        	CertificateFactory cf = CertificateFactory.getInstance("X.509");
        	// The text is converted with the platform default charset before parsing; a malformed
        	// certificate surfaces as RuntimeException.
        	ca = cf.generateCertificate(new ByteArrayInputStream(trust_cert.getBytes()));
        } catch (GeneralSecurityException e) { //This really should not happen
        	//But just in case it does, wrap and throw.
        	throw new RuntimeException("Failed to load CA certificate",e);
        }
		
        //Create a trust store (in memory)
        String keyStoreType = KeyStore.getDefaultType();
        final KeyStore keystore;
        try {
        	keystore = KeyStore.getInstance(keyStoreType);
        	keystore.load(null, null); //this is a trick to create empty keystore in memory
        	// The store holds only this one entry, so the trust manager built from it accepts only
        	// chains ending at this CA.
        	keystore.setCertificateEntry("ca", ca);
        } catch (GeneralSecurityException e) {
        	throw new RuntimeException("Failed to initialize in-memory keystore",e); //again, shouldn't happen really
        } catch (IOException e){
        	throw new RuntimeException("Failed to initialize in-memory keystore",e);
        }
		
        //from now on, any new connections with https will only get created as long as
        //the server's certificate is the same as the one supplied.
        TrustManagerFactory tmf; 
        try {
        	tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        	tmf.init(keystore);
        } catch (GeneralSecurityException e) {
        	throw new RuntimeException("Failed to initialize trust manager",e); 
        }

        //More SSL setup.
        final SSLContext context;
        try {
        	context = SSLContext.getInstance("TLS");
        	// Null key managers mean no client certificate is offered; a null random source
        	// selects the default one.
        	context.init(null, tmf.getTrustManagers(), null);
        } catch (GeneralSecurityException e) {
        	throw new RuntimeException("Failed to initialize TLS context",e);
        }
		
        //Retry until the attempt limit or the overall timeout is reached.
        final long startTime = System.currentTimeMillis();
    	HttpsURLConnection urlConnection = null;
    	IOException lastException = null;
    	int attempts = 0;
		for(attempts=1;attempts<=CONNECTION_MAX_ATTEMPTS;attempts++){
			if (TrustZoneConstants.Debug())
				SPPALog.v("SEAgent", "Making URL connection: attempt "+attempts+" of "+CONNECTION_MAX_ATTEMPTS);
			try {
				if(proxy==null){
					urlConnection = (HttpsURLConnection) url.openConnection();
				}else{
					urlConnection = (HttpsURLConnection) url.openConnection(proxy);
				}

				// The factory is set per connection, so other HTTPS connections in the process
				// keep their own trust settings.
				urlConnection.setSSLSocketFactory(context.getSocketFactory());
		        if(isPost){
		        	urlConnection.setDoOutput(true);
		        }
		        
		        urlConnection.setConnectTimeout(getTimeoutMillis());
		        urlConnection.setReadTimeout(getTimeoutMillis());

				urlConnection.setRequestProperty("Content-Type", "application/vnd.mcorecm+xml;v=1.0");
				urlConnection.setRequestProperty("Accept", "application/vnd.mcorecm+xml;v=1.0");
				urlConnection.setRequestProperty("User-Agent", "rpa/1.0");

				// The method must be set before connect, since a connected connection refuses
				// changes.
				urlConnection.setRequestMethod(method);
				urlConnection.connect();
			
				if(isPost){
					if (TrustZoneConstants.Debug())
						SPPALog.d("SEAgent", "Writing Container not found request");
					OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
					out.write(data);
					out.flush();
				}
				
				// Reading the code forces the full exchange inside the try, so network errors here
				// are retried rather than reaching the caller, who then reads the body from the
				// returned connection.
				urlConnection.getResponseCode();
				return urlConnection;
			} catch (IOException e) {
				lastException = e;
				if(urlConnection!=null){
					// Releases the failed connection so the next try starts fresh.
					urlConnection.disconnect();
					urlConnection = null;
				}
				if (TrustZoneConstants.Debug())
					SPPALog.w("SEAgent", "Failure to connect (attempt "+attempts+"): "+e.getMessage());
			}
			// Checked after each failed try: a single try that hangs until the 58000 ms connect
			// timeout ends the loop, while failures of about 200 ms allow all 30 tries in about 6
			// seconds.
			if(System.currentTimeMillis()-startTime>=getTimeoutMillis()){
				if (TrustZoneConstants.Debug())
					SPPALog.w("SEAgent", "Exceeded maximum connection timeout ("+getTimeoutMillis()+"ms) after "+(System.currentTimeMillis()-startTime)+"ms");
				break;
			}
		}
		if(TrustZoneConstants.Debug()){
			SPPALog.e("SEAgent","Failed to connect after "+attempts+" attempt(s)");
		}
		if(lastException!=null){
			// Rethrows the last try's IOException unchanged.
			throw lastException; //let caller decide error handling strategy from this point
		}
		throw new InternalError("Unknown error");
	}

    
    public void  informSEConnected() {
    	if (TrustZoneConstants.Debug()) {
    	SPPALog.i("SEAgent", "Connecting to SE for purpose of informing.");
    	}
    	// Logging purpose.
    }
    public void informSEDisconnected() {
    	if (TrustZoneConstants.Debug()) {
    	SPPALog.i("SEAgent", "Disconnected from SE for purpose of informing.");
    	}
    	// Logging purpose.
    }
	
	/**
	 * The same value serves as connect timeout, read timeout and overall retry budget in connect.
	 */
	public final int getTimeoutMillis() {
		return 58000;
	}
}
