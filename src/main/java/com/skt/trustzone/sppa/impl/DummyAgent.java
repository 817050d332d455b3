/*
 * Posts registration data as hand-built JSON to one base URL over HTTPS. DoSendKey sends an
 * initial secret key for a TA applet, and DoSendSubscribe sends device details. Each makes a fresh
 * client from getClient and calls Connect, SetContentType, Send, Receive and Disconnect in that
 * order. SendKey and SendSubscribe run those calls on an AsyncTask background thread, turn a
 * SecureException into false, and log an error on the main thread when the result is false.
 * baseUrl, set once by the constructor, is the only state the calls share.
 */
package com.skt.trustzone.sppa.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.veltavio.android.util.SPPALog;
import com.veltavio.http.client.IClient;
import com.veltavio.http.client.impl.ClientHttps;
import com.veltavio.secure.exception.SecureException;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.util.PhoneInformation;

public class DummyAgent {

    public String baseUrl = null;

    public DummyAgent(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Returns false when the connection cannot be opened or the body cannot be sent, and true once
     * Send succeeds. The reply is read by Receive(null), but it does not affect the result. Values
     * go between quotes exactly as given, so serviceAPIID "abc" yields "subscriberId":"abc".
     */
    public boolean DoSendKey(String serviceAPIID, String serviceURL, String appInitialSecretKey) throws SecureException {
        IClient client = getClient(baseUrl);
        StringBuffer data = new StringBuffer();
        data.append("{");
        data.append("\"subscriberId\":");
        data.append('"').append(serviceAPIID).append('"');
        data.append(',');
        data.append("\"appletKind\":");
        data.append("\"TA\"");
        data.append(',');
        data.append("\"appInitialSecretKey\":");
        data.append('"').append(appInitialSecretKey).append('"');
        data.append(',');
        data.append("\"registerUrl\":");
        data.append('"').append(serviceURL).append('"');
        data.append("}");

        // String.getBytes() uses the platform default charset, which on Android is UTF-8, matching
        // the declared content type.
        byte[] requestData = data.toString().getBytes();
        if(requestData==null) {
            return false;
        }

        // A failed Connect returns without calling Disconnect, while a failed Send below
        // disconnects before returning.
        if(!client.Connect("POST")) {
            return false;
        }

        client.SetContentType("application/json; charset=utf-8");
        if(!client.Send(requestData)) {
            client.Disconnect();
            return false;
        }

        client.Receive(null);
        client.Disconnect();

        return true;
    }

    /**
     * Sends imei, wifiMac, bluetoothMac and imsi as empty strings and suid as a fixed literal.
     * Only modelName and mdn come from phoneInfo, so phoneInfo must be non-null. The body is
     * logged only in debug mode, and the send sequence and return rules match DoSendKey.
     */
    public boolean DoSendSubscribe(String serviceAPIID, String serviceURL, PhoneInformation phoneInfo) throws SecureException {
        IClient client = getClient(baseUrl);
        StringBuffer data = new StringBuffer();
        data.append("{");
        data.append("\"imei\":");
        data.append('"').append('"');
        data.append(',');
        data.append("\"wifiMac\":");
        data.append('"').append('"');
        data.append(',');
        data.append("\"bluetoothMac\":");
        data.append('"').append('"');
        data.append(',');
        data.append("\"modelName\":");
        data.append('"').append(phoneInfo.ModelNo()).append('"');
        data.append(',');
        data.append("\"mdn\":");
        data.append('"').append(phoneInfo.MDN()).append('"');
        data.append(',');
        data.append("\"imsi\":");
        data.append('"').append('"');
        data.append(',');
        data.append("\"suid\":");
        data.append('"').append("0200000010005243B8F39B2C36030000").append('"');
        data.append(',');
        data.append("\"subscriberId\":");
        data.append('"').append(serviceAPIID).append('"');
        data.append(',');
        data.append("\"subscriberUrl\":");
        data.append('"').append(serviceURL).append('"');
        data.append("}");
        if(TrustZoneConstants.Debug()) {
            SPPALog.i("DUMMY", data.toString());
        }

        byte[] requestData = data.toString().getBytes();
        if(requestData==null) {
            return false;
        }

        if(!client.Connect("POST")) {
            return false;
        }

        client.SetContentType("application/json; charset=utf-8");
        if(!client.Send(requestData)) {
            client.Disconnect();
            return false;
        }

        client.Receive(null);
        client.Disconnect();

        return true;
    }

    /**
     * Returns at once without reporting the outcome, which is only logged when DoSendKey returns
     * false or throws SecureException. execute() queues the task on AsyncTask's default executor.
     */
    public final void SendKey(final String serviceAPIID, final String serviceURL, final String appInitialSecretKey) {
        AsyncTask<Void, Void, Boolean> dummyPost = new AsyncTask<Void, Void, Boolean>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Boolean doInBackground(Void... voids) {
                try {
                    return DoSendKey(serviceAPIID, serviceURL, appInitialSecretKey);
                } catch (SecureException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (!result) {
                    SPPALog.e("DummyAgent", "Error: Provision TA Containers failed.");
                }
            }
        };

        dummyPost.execute();
    }

    /**
     * Same pattern as SendKey around DoSendSubscribe, except a SecureException goes to SPPALog.e
     * instead of standard error.
     */
    public final void SendSubscribe(final String serviceAPIID, final String serviceURL, final PhoneInformation phoneInfo) {
        AsyncTask<Void, Void, Boolean> dummyPost = new AsyncTask<Void, Void, Boolean>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Boolean doInBackground(Void... voids) {
                try {
                    return DoSendSubscribe(serviceAPIID, serviceURL, phoneInfo);
                } catch (SecureException e) {
                    SPPALog.e(e);
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (!result) {
                    SPPALog.e("DummyAgent", "Error: Provision TA Containers failed.");
                }
            }
        };

        dummyPost.execute();
    }

    /**
     * Creates a new ClientHttps per request, so no connection state carries over between sends.
     * Being public and non-final, it can be overridden to supply another IClient.
     */
    public IClient getClient(String url) {
        return new ClientHttps(url);
    }
}
