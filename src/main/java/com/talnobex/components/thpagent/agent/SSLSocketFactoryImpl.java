/*
 * Socket factory for Apache HttpClient's https scheme; it passes the given key store to the
 * library's SSLSocketFactory as its trust store and adds no behavior.
 */
package com.talnobex.components.thpagent.agent;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryImpl extends SSLSocketFactory {

	public SSLSocketFactoryImpl(KeyStore trustStore)
			throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		super(trustStore);
	}
}
