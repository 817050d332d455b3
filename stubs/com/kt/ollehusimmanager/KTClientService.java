/*
 * Gives a bound client an IVerify that checks the caller's package and key against clients on the
 * main looper, then hands it a per-client IUsimManager and the binder of a request Messenger.
 * Sessions are keyed by the callback's binder. Messenger requests find their client by the handle
 * in the request bundle, and all card access goes through SecureElement.get().
 */
package com.kt.ollehusimmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.kt.ollehusimmanager.aidl.IUsimManager;
import com.kt.ollehusimmanager.aidl.IVerify;
import com.kt.ollehusimmanager.aidl.IVerifyConnection;
import com.kt.ollehusimmanager.rcvdata.OTAResultData;
import com.kt.ollehusimmanager.rcvdata.UsimInfo;
import com.kt.ollehusimmanager.wallet.data.UFinInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import sim.OtpApplet;
import sim.SecureElement;

/**
 * Stand-in for the KT USIM manager app's service (com.kt.ollehusimmanager/.KTClientService) that
 * UsimLib binds: IVerify checks the caller's key against the keys issued to client apps and hands over
 * a per-client IUsimManager (handle, channels, select by AID with its key, transmit, the card's ICCID, CSN
 * and CIN) and the Messenger of USIM info (513) and OTA create/delete (258), all over the simulated card
 * sim.SecureElement.
 */
public class KTClientService extends Service {
    /** This stand-in's own error codes (UsimLib's are 7000-7008). */
    public static final int ERR_KEY = 7101, ERR_HANDLE = 7102, ERR_AID_KEY = 7103, ERR_CARD = 7104,
            ERR_UNSUPPORTED = 7105, ERR_UPGRADE = 7106, ERR_OTA = 7107;
    /** Installed versionCodes below this are told to upgrade (onUpgrade). */
    public static final int LATEST_VERSION_CODE = 21;

    /** Keys issued to client apps: package name to {ufinKey, aidKey}. */
    public static final Map<String, String[]> clients = new HashMap<>();
    /** The profile of the card in the device, read by request 513 (AgentApps.installKt sets it). */
    public static UsimInfo card;
    /** The card's serial number and CIN, read by ufinCSN and ufinCIN while there is a card (installKt sets them). */
    public static String csn, cin;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<IBinder, Client> sessions = new HashMap<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleRequest));

    @Override
    public IBinder onBind(Intent intent) {
        return verify;
    }

    private PackageInfo self() {
        try {
            return getPackageManager().getPackageInfo("com.kt.ollehusimmanager", 0);
        } catch (Exception e) {
            return new PackageInfo();
        }
    }

    private final IVerify.Stub verify = new IVerify.Stub() {
        @Override
        public void registerCallback(final String packageName, final String ufinKey, boolean production, final IVerifyConnection callback) {
            main.post(() -> {
                try {
                    String[] keys = clients.get(packageName);
                    if (keys == null || !keys[0].equals(ufinKey)) {
                        callback.onDisconnected(String.valueOf(ERR_KEY));
                        return;
                    }
                    Client client = new Client(packageName, keys[1]);
                    sessions.put(callback.asBinder(), client);
                    if (self().versionCode < LATEST_VERSION_CODE) {
                        callback.onUpgrade(client, messenger.getBinder(), String.valueOf(ERR_UPGRADE));
                    } else {
                        callback.onConnected(client, messenger.getBinder());
                    }
                } catch (RemoteException e) {
                    sessions.remove(callback.asBinder());
                }
            });
        }

        @Override
        public void registerSetServerCallback(String serviceName, String packageName, String serverIp, int serverPort, IVerifyConnection callback)
                throws RemoteException {
            // choosing the OTA server is not part of this stand-in
            callback.onDisconnected(String.valueOf(ERR_UNSUPPORTED));
        }

        @Override
        public void unregisterCallback(IVerifyConnection callback) {
            Client client = sessions.remove(callback.asBinder());
            if (client != null) {
                for (int channel : client.channels) {
                    SecureElement.get().closeChannel(channel);
                }
            }
        }
    };

    private Client clientOf(byte[] handle) {
        for (Client client : sessions.values()) {
            if (client.owns(handle)) {
                return client;
            }
        }
        return null;
    }

    private static int copy(byte[] from, byte[] to, int[] len) {
        System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
        len[0] = from.length;
        return from.length >= 2 && from[from.length - 2] == (byte) 0x90 && from[from.length - 1] == 0 ? 0 : ERR_CARD;
    }

    /** One client's session: its handle and the channels it opened. */
    private final class Client extends IUsimManager.Stub {
        final String packageName;
        final String aidKey;
        final byte[] handle = UUID.randomUUID().toString().replace("-", "").getBytes();
        final Set<Integer> channels = new HashSet<>();

        Client(String packageName, String aidKey) {
            this.packageName = packageName;
            this.aidKey = aidKey;
        }

        boolean owns(byte[] h) {
            return h != null && h.length >= handle.length && Arrays.equals(Arrays.copyOf(h, handle.length), handle);
        }

        @Override
        public int ufinGetHandle(byte[] out, int[] outLen) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() != TelephonyManager.SIM_STATE_READY || out.length < handle.length) {
                return ERR_CARD;
            }
            System.arraycopy(handle, 0, out, 0, handle.length);
            outLen[0] = handle.length;
            return 0;
        }

        @Override
        public long ufinOpen(byte[] h, byte[] channel, int[] channelLen) {
            if (!owns(h)) {
                return ERR_HANDLE;
            }
            // A client keeps the one channel it has open: opening again hands that channel back.
            int number = channels.isEmpty() ? SecureElement.get().openLogicalChannel(null) : channels.iterator().next();
            if (number < 0) {
                return ERR_CARD;
            }
            channels.add(number);
            channel[0] = (byte) number;
            channelLen[0] = 1;
            return 0;
        }

        @Override
        public int ufinClose(byte[] h, byte channel) {
            if (!owns(h)) {
                return ERR_HANDLE;
            }
            if (!channels.remove((int) channel)) {
                return ERR_CARD;
            }
            SecureElement.get().closeChannel(channel);
            return 0;
        }

        @Override
        public int ufinSelect(byte[] h, byte[] aid, String key, byte[] response, int[] responseLen, byte[] channel) {
            if (!owns(h)) {
                return ERR_HANDLE;
            }
            if (!aidKey.equals(key)) {
                return ERR_AID_KEY;
            }
            SecureElement se = SecureElement.get();
            if (!channels.contains((int) channel[0])) {
                long opened = ufinOpen(h, channel, new int[1]);
                if (opened != 0) {
                    return (int) opened;
                }
            }
            byte[] apdu = new byte[5 + aid.length];
            apdu[0] = channel[0];
            apdu[1] = (byte) 0xA4;
            apdu[2] = 0x04;
            apdu[4] = (byte) aid.length;
            System.arraycopy(aid, 0, apdu, 5, aid.length);
            return copy(se.isInstalled(aid) ? se.transmit(channel[0], apdu) : SecureElement.SW_NOT_FOUND, response, responseLen);
        }

        @Override
        public int ufinTransmit(byte[] h, byte[] apdu, int apduLen, byte[] response, int[] responseLen) {
            if (!owns(h)) {
                return ERR_HANDLE;
            }
            byte cla = apdu[0];
            int channel = (cla & 0x40) == 0 ? cla & 0x03 : 4 + (cla & 0x0F);
            if (!channels.contains(channel)) {
                return ERR_CARD;
            }
            copy(SecureElement.get().transmit(channel, Arrays.copyOf(apdu, apduLen)), response, responseLen);
            return 0;
        }

        @Override
        public int ufinInfo(UFinInfo info, int[] infoLen) {
            PackageInfo pi = self();
            info.setUfinVerName(pi.versionName);
            info.setUfinVerCode(pi.versionCode);
            info.setUfinApiLevel(1);
            return 0;
        }

        private int text(byte[] h, String value, byte[] response, int[] responseLen) {
            if (!owns(h)) {
                return ERR_HANDLE;
            }
            if (value == null) {
                return ERR_CARD;
            }
            copy(value.getBytes(), response, responseLen);
            return 0;
        }

        @Override
        public int ufinICCID(byte[] h, byte[] response, int[] responseLen) {
            return text(h, ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber(), response, responseLen);
        }

        @Override
        public int ufinPhoneNumber(byte[] h, byte[] response, int[] responseLen) {
            return text(h, ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number(), response, responseLen);
        }

        @Override
        public int ufinCSN(byte[] h, byte[] response, int[] responseLen) {
            return text(h, card == null ? null : csn, response, responseLen);
        }

        @Override
        public int ufinCIN(byte[] h, byte[] response, int[] responseLen) {
            return text(h, card == null ? null : cin, response, responseLen);
        }
    }

    private static void reply(Messenger to, int id, int type, String key, Object value) {
        Bundle bundle = new Bundle();
        if (value instanceof OTAResultData) {
            bundle.putParcelable(key, (OTAResultData) value);
        } else if (key != null) {
            bundle.putString(key, (String) value);
        }
        Message message = Message.obtain(null, 0, type, id, bundle);
        try {
            to.send(message);
        } catch (RemoteException e) {
            // the client is gone
        }
    }

    /** Requests of the Messenger: 513 USIM info, 258 OTA create ("I") or delete ("D") of an applet. */
    private boolean handleRequest(Message msg) {
        Bundle request = (Bundle) msg.obj;
        Messenger to = msg.replyTo;
        int id = msg.arg2;
        Client client = request == null ? null : clientOf(request.getByteArray("handle"));
        if (client == null) {
            reply(to, id, 4000, "key", String.valueOf(ERR_HANDLE));
        } else if (msg.what == 513) {
            OTAResultData data = new OTAResultData();
            data.setResultData(card);
            reply(to, id, 5000, "data", data);
        } else if (msg.what == 258) {
            ota(client, request, to, id);
        } else {
            reply(to, id, 4000, "key", String.valueOf(ERR_UNSUPPORTED));
        }
        return true;
    }

    private void ota(Client client, Bundle request, Messenger to, int id) {
        if (!client.aidKey.equals(request.getString("aidKey"))) {
            reply(to, id, 4000, "key", String.valueOf(ERR_AID_KEY));
            return;
        }
        byte[] aid = request.getByteArray("aid");
        boolean install = "I".equals(request.getString("otaType"));
        SecureElement se = SecureElement.get();
        reply(to, id, 2000, null, null);
        reply(to, id, 3000, "key", (install ? "Installing " : "Deleting ") + SecureElement.BinaryHex.of(aid));
        if (install && !se.isInstalled(aid) && Arrays.equals(aid, OtpApplet.AID)) {
            se.install(aid, new OtpApplet());
        } else if (!install && "D".equals(request.getString("otaType")) && se.isInstalled(aid)) {
            se.delete(aid);
        } else {
            reply(to, id, 4000, "key", String.valueOf(ERR_OTA));
            return;
        }
        reply(to, id, 1000, null, null);
    }
}
