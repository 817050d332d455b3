/*
 * Exposes the USIM-manager operations to client code in two styles. Synchronous wrappers forward
 * straight to the IUsimManager binder and return its long status, or 7007 when not connected and
 * 7005 on a RemoteException. Asynchronous OTA requests build a Bundle, store the caller's Handler
 * and go out through sendMessage; replies come back through libCallback, which turns each one into
 * a Message with a CLIENT_* code on that Handler. Only one Handler field is kept, so each async
 * request redirects the replies of any request still pending.
 */
package com.kt.ollehusimmanager.otaclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.kt.ollehusimmanager.rcvdata.OTAResultData;
import com.kt.ollehusimmanager.wallet.data.UFinInfo;

public class UsimLib extends AbstractManager {
    /**
     * msg.what values the caller's Handler receives: 100 progress (obj is the text, or null on
     * connect), 200 success, 300 failure with the code string in obj, 400 result data.
     */
    public static final int CLIENT_DATA = 400;
    public static final int CLIENT_FAIL = 300;
    public static final int CLIENT_PROGRESS_MESSAGE = 100;
    public static final int CLIENT_SUCCESS = 200;
    /**
     * Shared by every async request; it posts to whichever handler the latest request stored.
     */
    public UsimLib.KtUFinLibCallback libCallback = new UsimLib.KtUFinLibCallback() {
        @Override
        public void onConnected() {
            UsimLib.this.handler.sendEmptyMessage(CLIENT_PROGRESS_MESSAGE);
        }

        @Override
        public void onSuccess() {
            UsimLib.this.handler.sendEmptyMessage(CLIENT_SUCCESS);
        }

        @Override
        public void onMsg(String msg) {
            UsimLib.this.handler.sendMessage(Message.obtain((Handler) null, CLIENT_PROGRESS_MESSAGE, msg));
        }

        @Override
        public void onError(String errorCode) {
            UsimLib.this.handler.sendMessage(Message.obtain((Handler) null, CLIENT_FAIL, errorCode));
        }

        @Override
        public void onResultData(OTAResultData rcvData) {
            // obj carries getResultData() of the received object, not the OTAResultData itself.
            UsimLib.this.handler.sendMessage(Message.obtain(null, CLIENT_DATA, rcvData.getResultData()));
        }
    };
    /**
     * Set by each async call before sending; every reply is dispatched here.
     */
    public Handler handler;
    public Bundle requestBundle;

    /**
     * Every synchronous wrapper here follows this pattern: 7007 without a connection, 7005 if the
     * binder call throws RemoteException, otherwise the service's own status.
     */
    public long UFIN_Open(byte[] aidKey, byte[] out, int[] handleData) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            return this.usimManager.ufinOpen(aidKey, out, handleData);
        } catch (RemoteException e) {
            return 7005L;
        }
    }

    public long UFIN_Close(byte[] aidKey, byte out) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            return this.usimManager.ufinClose(aidKey, out);
        } catch (RemoteException e) {
            return 7005L;
        }
    }

    public long UFIN_Select(byte[] aidKey, byte[] aid, String aidKey2, byte[] response, int[] responseSize, byte[] selectResponse) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            return this.usimManager.ufinSelect(aidKey, aid, aidKey2, response, responseSize, selectResponse);
        } catch (RemoteException e) {
            return 7005L;
        }
    }

    public long UFIN_GetCSN(byte[] aidKey, byte[] response, int[] responseSize) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            return this.usimManager.ufinCSN(aidKey, response, responseSize);
        } catch (RemoteException e) {
            return 7005L;
        }
    }

    public long UFIN_GetCIN(byte[] aidKey, byte[] response, int[] responseSize) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            return this.usimManager.ufinCIN(aidKey, response, responseSize);
        } catch (RemoteException e) {
            return 7005L;
        }
    }

    public long UFIN_GetICCID(byte[] aidKey, byte[] response, int[] responseSize) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            return this.usimManager.ufinICCID(aidKey, response, responseSize);
        } catch (RemoteException e) {
            return 7005L;
        }
    }

    public long UFIN_GetPhoneNumber(byte[] aidKey, byte[] out, int[] handleData) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            return this.usimManager.ufinPhoneNumber(aidKey, out, handleData);
        } catch (RemoteException e) {
            return 7005L;
        }
    }

    public long UFIN_Transmit(byte[] aidKey, byte[] data, int dataLength, byte[] handleData, int[] handleDataSize) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            return this.usimManager.ufinTransmit(aidKey, data, dataLength, handleData, handleDataSize);
        } catch (RemoteException e) {
            return 7005L;
        }
    }

    /**
     * Appends the version name to out even when it is too old. A null name appends "null" and
     * parses as version 0, giving 7004; any RuntimeException from the call or the parsing gives
     * 7008.
     */
    public long UFIN_GetVersion(StringBuilder out) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            UFinInfo libInfo = new UFinInfo();
            long remoteRet = this.usimManager.ufinInfo(libInfo, new int[1]);
            String verName = libInfo.getUfinVerName();
            out.append(verName);
            // Service versions older than 2.1.5 are not supported
            if (compareVersion(String.valueOf(verName), "2.1.5") < 0) {
                return 7004L;
            }
            return remoteRet;
        } catch (RemoteException e) {
            return 7005L;
        } catch (RuntimeException e2) {
            return 7008L;
        }
    }

    /**
     * Create and delete differ only in otaType ("I" or "D") and share request type 258;
     * appServiceName is stored under "aidKey" and cin under "cardCo".
     */
    public void UFIN_SD_Create(byte[] aidKey, byte[] aid, String appServiceName, String cardID, String cin, Handler handler) {
        this.handler = handler;
        this.requestBundle = new Bundle();
        this.requestBundle.putByteArray("handle", aidKey);
        this.requestBundle.putByteArray("aid", aid);
        this.requestBundle.putString("aidKey", appServiceName);
        this.requestBundle.putString("cardID", cardID);
        this.requestBundle.putString("cardCo", cin);
        this.requestBundle.putString("otaType", "I");
        sendMessage(258, this.requestBundle, this.libCallback);
    }

    public void UFIN_SD_Delete(byte[] aidKey, byte[] aid, String appServiceName, String cardID, String cin, Handler handler) {
        this.handler = handler;
        this.requestBundle = new Bundle();
        this.requestBundle.putByteArray("handle", aidKey);
        this.requestBundle.putByteArray("aid", aid);
        this.requestBundle.putString("aidKey", appServiceName);
        this.requestBundle.putString("cardID", cardID);
        this.requestBundle.putString("cardCo", cin);
        this.requestBundle.putString("otaType", "D");
        sendMessage(258, this.requestBundle, this.libCallback);
    }

    /**
     * Request type 513 carries only the handle.
     */
    public void UFIN_GetUsimInfo(byte[] aidKey, Handler handler) {
        this.handler = handler;
        this.requestBundle = new Bundle();
        this.requestBundle.putByteArray("handle", aidKey);
        sendMessage(513, this.requestBundle, this.libCallback);
    }

    /**
     * Compares dot-separated numeric parts left to right, reading missing parts as 0. Example:
     * "2.1.10" vs "2.1.5" differ at the third part, 10 > 5, so it returns 1; "2.1" vs "2.1.0"
     * returns 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = versionPart(pa, i);
            int y = versionPart(pb, i);
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Keeps only the leading digits of a part, so "5-beta" reads as 5, and a missing or
        // non-numeric part reads as 0.
        String digits = i < parts.length ? parts[i].trim().replaceFirst("\\D.*$", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public long UFIN_GetHandle(byte[] aidKey, int[] handleData) {
        try {
            if (this.usimManager == null) {
                return 7007L;
            }
            return this.usimManager.ufinGetHandle(aidKey, handleData);
        } catch (RemoteException e) {
            return 7005L;
        }
    }

    /**
     * Methods are invoked by ResultHandler on its looper thread, one per result type it
     * recognizes.
     */
    public interface KtUFinLibCallback {
        void onConnected();

        void onError(String str);

        void onMsg(String str);

        void onResultData(OTAResultData oTAResultData);

        void onSuccess();
    }
}
