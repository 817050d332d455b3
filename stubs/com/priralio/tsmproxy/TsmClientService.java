package com.priralio.tsmproxy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.priralio.usimlib.TsmRequest;
import com.priralio.usimlib.TsmResponse;

import org.json.JSONException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import sim.OtpApplet;
import sim.SecureElement;

/**
 * Stand-in for the LGU TSM proxy app's service (com.priralio.tsmproxy/.TsmClientService) that
 * TsmClient binds: registers clients, checks each JSON request's client (tsm_agent, package, app key)
 * and UICC id against its client table and the card, and answers uiccId, appletStatus, issueApplet,
 * deleteApplet and registerPerso from the simulated card sim.SecureElement, with progress and stop.
 */
public class TsmClientService extends Service {
    public static final String OK = "0000", ERR_CLIENT = "1001", ERR_UICC = "1002", ERR_APPLET = "2001",
            ERR_STOPPED = "3001", ERR_UNSUPPORTED = "9001";

    /** Clients registered with the TSM: package name to {clientId, appKey}. */
    public static final Map<String, String[]> clients = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, Client> registered = new HashMap<>();
    /** Lifecycle the TSM recorded per AID (hex); the card decides whether the applet is there. */
    private final Map<String, String> lifecycles = new HashMap<>();
    private int lastRegId;

    private static final class Client {
        final ITsmClientServiceListener listener;
        int serverType;
        String serverAddr;
        Runnable pending;

        Client(ITsmClientServiceListener listener) {
            this.listener = listener;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final ITsmClientService.Stub binder = new ITsmClientService.Stub() {
        @Override
        public int registerClient(ITsmClientServiceListener listener) {
            final Client client = new Client(listener);
            registered.put(++lastRegId, client);
            main.post(() -> {
                try {
                    client.listener.onSEServiceConnected();
                } catch (RemoteException e) {
                    registered.values().remove(client);
                }
            });
            return lastRegId;
        }

        @Override
        public void unregisterClient(int regId) {
            Client client = registered.remove(regId);
            if (client != null && client.pending != null) {
                main.removeCallbacks(client.pending);
            }
        }

        @Override
        public void setServerType(int regId, int type) {
            Client client = registered.get(regId);
            if (client != null) {
                client.serverType = type;
            }
        }

        @Override
        public void setServerAddr(int regId, String addr) {
            Client client = registered.get(regId);
            if (client != null) {
                client.serverAddr = addr;
            }
        }

        /** Tells the progress, then answers on a later turn of the looper, unless stopped before. */
        @Override
        public void startRequest(int regId, final TsmRequest req) {
            final Client client = registered.get(regId);
            if (client == null) {
                return;
            }
            client.pending = () -> {
                client.pending = null;
                stopped(client, answer(req));
            };
            main.post(() -> {
                try {
                    client.listener.onProgressChanged("10", req.getType());
                } catch (RemoteException e) {
                    // the client is gone
                }
            });
            main.post(client.pending);
        }

        @Override
        public void stopRequest(int regId) {
            Client client = registered.get(regId);
            if (client != null && client.pending != null) {
                main.removeCallbacks(client.pending);
                client.pending = null;
                stopped(client, new TsmResponse(ERR_STOPPED));
            }
        }
    };

    private static void stopped(Client client, TsmResponse response) {
        try {
            client.listener.onRequestStopped(response);
        } catch (RemoteException e) {
            // the client is gone
        }
    }

    private String iccid() {
        return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    }

    private String lifecycle(byte[] aid) {
        String recorded = lifecycles.get(SecureElement.BinaryHex.of(aid));
        if (SecureElement.get().isInstalled(aid)) {
            return "PERSONALIZED".equals(recorded) ? recorded : "INSTALLED";
        }
        return recorded == null ? "NONE" : "DELETED";
    }

    private static TsmResponse error(String code, String msg) throws JSONException {
        TsmResponse response = new TsmResponse(code);
        response.put(TsmResponse.errorMsg, msg);
        return response;
    }

    private TsmResponse answer(TsmRequest req) {
        try {
            String[] agent = req.optString("tsm_agent").split(";", -1);
            String[] client = agent.length == 4 ? clients.get(agent[2]) : null;
            if (client == null || !"PHONE".equals(agent[0]) || !client[0].equals(agent[1]) || !client[1].equals(agent[3])
                    || !agent[2].equals(req.optString("package_name", agent[2])) || !agent[3].equals(req.optString("app_key", agent[3]))) {
                return error(ERR_CLIENT, "unregistered client");
            }
            String iccid = iccid();
            if (req.has("uiccid") && (iccid == null || !req.getString("uiccid").replaceAll("[Ff]$", "").equalsIgnoreCase(iccid.replaceAll("[Ff]$", "")))) {
                return error(ERR_UICC, "uiccid does not match the card");
            }
            TsmResponse response = new TsmResponse(OK);
            String type = req.getType();
            if (TsmRequest.T_uiccId.equals(type)) {
                if (iccid == null) {
                    return error(ERR_UICC, "no card");
                }
                response.put("uiccid", iccid);
                return response;
            }
            byte[] aid = SecureElement.BinaryHex.parse(req.getString("aid"));
            String key = SecureElement.BinaryHex.of(aid);
            SecureElement se = SecureElement.get();
            String lifecycle = lifecycle(aid);
            if (TsmRequest.T_appletStatus.equals(type)) {
                response.put("lifecycle", lifecycle);
            } else if (TsmRequest.T_issueApplet.equals(type)) {
                if (se.isInstalled(aid) || !Arrays.equals(aid, OtpApplet.AID)) {
                    return error(ERR_APPLET, "cannot install " + key + " (" + lifecycle + ")");
                }
                se.install(aid, new OtpApplet());
                lifecycles.put(key, "INSTALLED");
            } else if (TsmRequest.T_deleteApplet.equals(type) || TsmRequest.T_registerPerso.equals(type)) {
                if (!se.isInstalled(aid)) {
                    return error(ERR_APPLET, key + " is " + lifecycle);
                }
                if (TsmRequest.T_deleteApplet.equals(type)) {
                    se.delete(aid);
                    lifecycles.put(key, "DELETED");
                } else {
                    lifecycles.put(key, "PERSONALIZED");
                }
            } else {
                return error(ERR_UNSUPPORTED, type + " is not supported");
            }
            return response;
        } catch (JSONException | RuntimeException e) {
            return new TsmResponse(ERR_UNSUPPORTED);
        }
    }
}
