/*
 * Keeps each listener under a rising regId and answers startRequest on the main looper: it posts
 * progress 0, then on a later turn the answer, progress 100 and onRequestStopped, unless
 * stopRequest removes the request first and reports 3001. A request passes only if its tsm_agent
 * has four ';'-separated fields (PHONE, clientId, package, appKey) that match clients, and any
 * uiccid matches the SIM serial with a trailing F ignored. Requests that carry partner_code go to
 * the catalogue, and the rest go to the card. An applet's lifecycle combines what the card holds
 * with what the service recorded, and locking swaps the applet for a Held wrapper.
 */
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sim.Applet;
import sim.OtpApplet;
import sim.SecureElement;
import sim.UsimFiles;

/**
 * Stand-in for the LGU TSM proxy app's service (com.priralio.tsmproxy/.TsmClientService) and the TSM
 * server behind it, which TsmClient binds: registers clients, checks each JSON request's client
 * (tsm_agent, package, app key) and UICC id against its client table and the card, reports the
 * running request's progress (0 when it starts, 100 when it is answered), and can stop it.
 * <ul>
 * <li>card requests, answered from and acting on the simulated card (sim.SecureElement, sim.UsimFiles):
 * uiccId; isMnoUser (the card's IMSI is LG U+'s, 45006) and usimInfo (ICCID and IMSI read from the
 * USIM's EFs); appletStatus, appletVersion, appletInfo, issuedList; issueApplet (the OTP applet),
 * deleteApplet, registerPerso; lockApplet, lockTransportCard (transit purses only) and blockApplet
 * put the applet behind a lock on the card (select 6999, commands 6985) that unlockApplet and
 * enableApplet take off again; setConfigDf (kept per applet); setPpse (registers the applet in the
 * card's PPSE), setCreditMaincard (PUT DATA on the PPSE), setTransportMaincard (a transit purse);
 * <li>catalogue requests, answered from {@link #catalogue} by the request's partner code, service type
 * or AID: creditCardList (service type CREDIT), transportCardList (service type = trans_type),
 * serviceList, banner, spInfomation, serviceAppInstallInfo, serviceImage.
 * </ul>
 * An unknown client or partner gets 1001, a wrong or missing card 1002, an unknown applet or one in the
 * wrong state 2001, a stopped request 3001, anything else 9001.
 */
public class TsmClientService extends Service {
    public static final String OK = "0000", ERR_CLIENT = "1001", ERR_UICC = "1002", ERR_APPLET = "2001",
            ERR_STOPPED = "3001", ERR_UNSUPPORTED = "9001";

    /** Clients registered with the TSM: package name to {clientId, appKey}. */
    public static final Map<String, String[]> clients = new HashMap<>();

    /** The TSM server's catalogue: one row per service, its values in the order of {@link #COLUMNS}. */
    public static final List<String[]> catalogue = new ArrayList<>();
    public static final String[] COLUMNS = { "partner_code", "sp_name", "service_type", "aid", "name", "applet_ver", "package_name" };

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, Client> registered = new HashMap<>();
    /** Lifecycle the TSM recorded per AID (hex); the card decides whether the applet is there. */
    private final Map<String, String> lifecycles = new HashMap<>();
    /** The config DF set per AID (hex). */
    private final Map<String, JSONObject> configs = new HashMap<>();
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

    /** A locked or blocked applet on the card: it refuses its select and every command until taken off. */
    private static final class Held implements Applet {
        final String state;
        final Applet applet;

        Held(String state, Applet applet) {
            this.state = state;
            this.applet = applet;
        }

        @Override
        public byte[] select(int channel) {
            return new byte[] { 0x69, (byte) 0x99 };
        }

        @Override
        public byte[] process(int channel, byte[] apdu) {
            return new byte[] { 0x69, (byte) 0x85 };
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

        /** Tells the start (0), then answers on a later turn of the looper (100, then the answer), unless stopped before. */
        @Override
        public void startRequest(int regId, final TsmRequest req) {
            final Client client = registered.get(regId);
            if (client == null) {
                return;
            }
            client.pending = () -> {
                client.pending = null;
                TsmResponse response = answer(req);
                progress(client, "100", req.getType() + " " + response.getErrorCode());
                stopped(client, response);
            };
            main.post(() -> progress(client, "0", req.getType()));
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

    private static void progress(Client client, String progress, String msg) {
        try {
            client.listener.onProgressChanged(progress, msg);
        } catch (RemoteException e) {
            // the client is gone
        }
    }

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
        Applet applet = SecureElement.get().applet(aid);
        if (applet instanceof Held) {
            return ((Held) applet).state;
        }
        if (applet != null) {
            return "PERSONALIZED".equals(recorded) ? recorded : "INSTALLED";
        }
        return recorded == null ? "NONE" : "DELETED";
    }

    /** Selects the applet on a new channel and sends it an APDU (hex): its answer, null when the applet is not on the card. */
    private static byte[] send(byte[] aid, String apdu) {
        SecureElement se = SecureElement.get();
        int channel = se.openLogicalChannel(aid);
        if (channel < 0) {
            return null;
        }
        se.selectResponse(channel);
        byte[] answer = se.transmit(channel, SecureElement.BinaryHex.parse(apdu));
        se.closeChannel(channel);
        return answer;
    }

    private static boolean transit(Applet applet) {
        return applet instanceof UsimFiles && UsimFiles.TRANSIT.equals(((UsimFiles) applet).kind);
    }

    private static TsmResponse error(String code, String msg) throws JSONException {
        TsmResponse response = new TsmResponse(code);
        response.put(TsmResponse.errorMsg, msg);
        return response;
    }

    /** A catalogue row as JSON, with the applet's lifecycle on the card. */
    private JSONObject row(String[] row) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < COLUMNS.length; i++) {
            json.put(COLUMNS[i], row[i]);
        }
        return json.put("lifecycle", lifecycle(SecureElement.BinaryHex.parse(row[3])));
    }

    private static void copy(JSONObject from, TsmResponse to) throws JSONException {
        for (Iterator<String> names = from.keys(); names.hasNext();) {
            String name = names.next();
            to.put(name, from.get(name));
        }
    }

    private static String[] listed(String aidHex) {
        for (String[] row : catalogue) {
            if (row[3].equalsIgnoreCase(aidHex)) {
                return row;
            }
        }
        return null;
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
            if (req.has("partner_code")) {
                return catalogue(req, type);
            }
            if (TsmRequest.T_uiccId.equals(type)) {
                if (iccid == null) {
                    return error(ERR_UICC, "no card");
                }
                response.put("uiccid", iccid);
                return response;
            }
            if (TsmRequest.T_isMnoUser.equals(type) || TsmRequest.T_usimInfo.equals(type)) {
                String imsi = UsimFiles.imsi();
                if (imsi == null) {
                    return error(ERR_UICC, "no USIM");
                }
                if (TsmRequest.T_isMnoUser.equals(type)) {
                    return (TsmResponse) response.put("mno_user", imsi.startsWith("45006") ? "Y" : "N");
                }
                return (TsmResponse) response.put("uiccid", UsimFiles.iccid()).put("imsi", imsi);
            }
            if (TsmRequest.T_issuedList.equals(type)) {
                Set<String> known = new LinkedHashSet<>();
                catalogue.forEach(row -> known.add(row[3].toUpperCase()));
                known.addAll(lifecycles.keySet());
                JSONArray list = new JSONArray();
                for (String aid : known) {
                    if (SecureElement.get().isInstalled(SecureElement.BinaryHex.parse(aid))) {
                        list.put(new JSONObject().put("aid", aid).put("lifecycle", lifecycle(SecureElement.BinaryHex.parse(aid))));
                    }
                }
                return (TsmResponse) response.put("issued_list", list);
            }
            byte[] aid = SecureElement.BinaryHex.parse(req.getString("aid"));
            String key = SecureElement.BinaryHex.of(aid);
            SecureElement se = SecureElement.get();
            String lifecycle = lifecycle(aid);
            Applet applet = se.applet(aid);
            boolean active = applet != null && !(applet instanceof Held);
            String[] row = listed(key);
            String refused = key + " is " + lifecycle;
            switch (type) {
                case TsmRequest.T_appletStatus:
                    return (TsmResponse) response.put("lifecycle", lifecycle);
                case TsmRequest.T_appletVersion:
                    if (applet == null || row == null) {
                        return error(ERR_APPLET, refused + (row == null ? ", not in the catalogue" : ""));
                    }
                    return (TsmResponse) response.put("applet_ver", row[5]);
                case TsmRequest.T_appletInfo:
                    if (applet == null && row == null) {
                        return error(ERR_APPLET, refused + ", not in the catalogue");
                    }
                    copy(row == null ? new JSONObject() : row(row), response);
                    return (TsmResponse) response.put("aid", key).put("lifecycle", lifecycle).putOpt("config_df", configs.get(key));
                case TsmRequest.T_issueApplet:
                    if (applet != null || !Arrays.equals(aid, OtpApplet.AID)) {
                        return error(ERR_APPLET, "cannot install " + key + " (" + lifecycle + ")");
                    }
                    se.install(aid, new OtpApplet());
                    lifecycles.put(key, "INSTALLED");
                    return response;
                case TsmRequest.T_deleteApplet:
                case TsmRequest.T_registerPerso:
                    if (applet == null) {
                        return error(ERR_APPLET, refused);
                    }
                    if (TsmRequest.T_deleteApplet.equals(type)) {
                        se.delete(aid);
                        lifecycles.put(key, "DELETED");
                    } else {
                        lifecycles.put(key, "PERSONALIZED");
                    }
                    return response;
                case TsmRequest.T_lockApplet:
                case TsmRequest.T_lockTransportCard:
                case TsmRequest.T_blockApplet:
                    if (!active || (TsmRequest.T_lockTransportCard.equals(type) && !transit(applet))) {
                        return error(ERR_APPLET, refused);
                    }
                    se.install(aid, new Held(TsmRequest.T_blockApplet.equals(type) ? "BLOCKED" : "LOCKED", applet));
                    return (TsmResponse) response.put("lifecycle", lifecycle(aid));
                case TsmRequest.T_unlockApplet:
                case TsmRequest.T_enableApplet:
                    if (!lifecycle.equals(TsmRequest.T_unlockApplet.equals(type) ? "LOCKED" : "BLOCKED")) {
                        return error(ERR_APPLET, refused);
                    }
                    se.install(aid, ((Held) applet).applet);
                    return (TsmResponse) response.put("lifecycle", lifecycle(aid));
                case TsmRequest.T_setConfigDf:
                    if (!active) {
                        return error(ERR_APPLET, refused);
                    }
                    configs.put(key, req.getJSONObject("ota_body"));
                    return (TsmResponse) response.put("config_df", configs.get(key));
                case TsmRequest.T_setPpse:
                case TsmRequest.T_setCreditMaincard:
                    UsimFiles ppse = (UsimFiles) se.applet(UsimFiles.PPSE_AID);
                    if (!active || ppse == null || !(TsmRequest.T_setPpse.equals(type) ? ppse.register(key)
                            : Arrays.equals(SecureElement.SW_OK, send(UsimFiles.PPSE_AID, String.format("00DA0000%02X", aid.length) + key)))) {
                        return error(ERR_APPLET, refused + (ppse == null ? ", no PPSE on the card" : ", not in the PPSE"));
                    }
                    return (TsmResponse) response.put("main_card", ppse.mainCard());
                case TsmRequest.T_setTransportMaincard:
                    if (!active || !transit(applet)) {
                        return error(ERR_APPLET, refused + ", not a transit purse");
                    }
                    return (TsmResponse) response.put("main_card", key);
                default:
                    return error(ERR_UNSUPPORTED, type + " is not supported");
            }
        } catch (JSONException | RuntimeException e) {
            return new TsmResponse(ERR_UNSUPPORTED);
        }
    }

    /** Catalogue requests: the partner's rows, of the request's service type (CREDIT for credit cards) or AID. */
    private TsmResponse catalogue(TsmRequest req, String type) throws JSONException {
        String partner = req.getString("partner_code");
        String kind = TsmRequest.T_creditCardList.equals(type) ? "CREDIT"
                : req.optString(TsmRequest.T_transportCardList.equals(type) ? "trans_type" : "service_type", null);
        String aid = req.optString("service_aid", null);
        JSONArray list = new JSONArray();
        boolean known = false;
        for (String[] row : catalogue) {
            if (row[0].equals(partner)) {
                known = true;
                if ((kind == null || kind.equals(row[2])) && (aid == null || aid.equalsIgnoreCase(row[3]))) {
                    list.put(row(row));
                }
            }
        }
        if (!known) {
            return error(ERR_CLIENT, "unknown partner " + partner);
        }
        if (aid != null && list.length() == 0) {
            return error(ERR_APPLET, "unknown applet " + aid);
        }
        TsmResponse response = new TsmResponse(OK);
        switch (type) {
            case TsmRequest.T_spInfo:
                return (TsmResponse) response.put("partner_code", partner).put("sp_name", list.getJSONObject(0).getString("sp_name"));
            case TsmRequest.T_appInstallInfo:
                copy(list.getJSONObject(0), response);
                return response;
            case TsmRequest.T_image:
                return (TsmResponse) response.put("image_url", "/images/" + partner + "/" + aid.toUpperCase() + "_" + req.getString("image_size") + ".png");
            case TsmRequest.T_creditCardList:
            case TsmRequest.T_transportCardList:
                return (TsmResponse) response.put("card_list", list);
            case TsmRequest.T_serviceList:
                return (TsmResponse) response.put("service_list", list);
            case TsmRequest.T_banner:
                return (TsmResponse) response.put("banner_list", list);
            default:
                return error(ERR_UNSUPPORTED, type + " is not supported");
        }
    }
}
