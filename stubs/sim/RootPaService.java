/*
 * Keeps the device id, the containers, the lock and the commands seen in this service's own
 * fields, and marks each registration only by creating an empty file under the test device's root.
 * Unlike the real service, which fetches its containers from a backend, provisioning here creates
 * them locally with fixed progress states. The CMP auth and trustlet commands only succeed after
 * provision has created the root and SP entries that they look up.
 */
package sim;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gd.mobicore.pa.ifc.BooleanResult;
import com.gd.mobicore.pa.ifc.CmpCommand;
import com.gd.mobicore.pa.ifc.CmpResponse;
import com.gd.mobicore.pa.ifc.CommandResult;
import com.gd.mobicore.pa.ifc.RootPAServiceIfc;
import com.gd.mobicore.pa.ifc.SPContainerState;
import com.gd.mobicore.pa.ifc.SPContainerStateParcel;
import com.gd.mobicore.pa.ifc.SPContainerStructure;
import com.gd.mobicore.pa.ifc.SPID;
import com.gd.mobicore.pa.ifc.SUID;
import com.gd.mobicore.pa.ifc.TrustletContainer;
import com.gd.mobicore.pa.ifc.TrustletContainerState;
import com.gd.mobicore.pa.ifc.TrustletContainerStateParcel;
import com.gd.mobicore.pa.ifc.Version;
import com.skt.trustzone.sppa.constant.MCConstants;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the MobiCore Root PA service app (bound by the action
 * com.gd.mobicore.pa.service.PROVISIONING_SERVICE; AgentApps.installRootPa). It keeps the device's
 * SUID, the root container, the SP containers by SPID with their trustlet containers, and the
 * lock; it writes and removes the registry files under the stand-in device's registry folder
 * (DeviceRunner), sends the provisioning broadcasts, and interprets the CMP commands it is given.
 * CMP messages are little-endian ints: command id at 0, length at 4, SPID at 8, trustlet UUID
 * (16 bytes) at 12 for trustlet commands, data from 28 for personalization. A response carries the
 * id with bit 31 set, the return code at 4 and its length at 8; the personalization response holds
 * the SPID at 12, the secure object's length at 16 and the secure object (UUID, then the data) at 20.
 */
public class RootPaService extends Service {
    public static final String ACTION = "com.gd.mobicore.pa.service.PROVISIONING_SERVICE";
    public static final String PACKAGE = "com.gd.mobicore.pa";
    public static final int OK = 0, BAD_ARGUMENT = 4, LOCKED = 9, REGISTRY_OBJECT_NOT_AVAILABLE = 11, NOT_SUPPORTED = 17;
    public static final int BEGIN_SP_AUTH = 0, BEGIN_ROOT_AUTH = 1, SP_CONT_ACTIVATE = 12, TLT_CONT_REGISTER = 15,
            TLT_CONT_UNREGISTER = 16, TLT_CONT_ACTIVATE = 20, TLT_CONT_PERSONALIZE = 22, TLT_CONT_REGISTER2 = 23,
            TLT_CONT_REGISTER_ACTIVATE = 24;

    public final byte[] suid = new byte[16];
    public boolean root = false;
    public final Map<Integer, SPContainerState> sps = new LinkedHashMap<>();
    public final Map<Integer, Map<String, TrustletContainerState>> tlts = new LinkedHashMap<>();
    public Integer lockOwner = null;
    public final List<Integer> commandsSeen = new ArrayList<>();

    @Override
    public void onCreate() {
        // The SUID is random for each service instance, so every new test device gets a different
        // id, whereas a real device reports a fixed id.
        new SecureRandom().nextBytes(suid);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static File registry(String path) {
        return DeviceRunner.file(path);
    }

    private static void write(String path, boolean present) {
        File f = registry(path);
        if (!present) {
            f.delete();
            return;
        }
        f.getParentFile().mkdirs();
        try {
            f.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void broadcast(String what, String extra, int value) {
        sendBroadcast(new Intent("com.gd.mobicore.pa.service." + what).putExtra("com.gd.mobicore.pa.ifc." + extra, value));
    }

    /** Root and SP provisioning: creates what is missing, with the progress broadcasts, then FINISHED (or ERROR). */
    synchronized void provision(int uid, int spid) {
        if (lockOwner != null && lockOwner != uid) {
            broadcast("PROVISIONING_ERROR", "Error", LOCKED);
            return;
        }
        if (!root) {
            broadcast("PROVISIONING_PROGRESS_UPDATE", "State", 100);
            broadcast("PROVISIONING_PROGRESS_UPDATE", "State", 200);
            broadcast("PROVISIONING_PROGRESS_UPDATE", "State", 300);
            root = true;
            write(MCConstants.GetRootContPath(), true);
            broadcast("PROVISIONING_PROGRESS_UPDATE", "State", 400);
        }
        if (spid != 0 && !sps.containsKey(spid)) {
            sps.put(spid, SPContainerState.REGISTERED);
            tlts.put(spid, new LinkedHashMap<>());
            write(MCConstants.GetSPContPath(spid), true);
            broadcast("PROVISIONING_PROGRESS_UPDATE", "State", 500);
        }
        broadcast("PROVISIONING_FINISHED", "State", 0);
    }

    synchronized CmpResponse execute(CmpCommand command) {
        int id = command.commandId();
        commandsSeen.add(id);
        int spid = command.getInt(8);
        byte[] bytes = command.toByteArray();
        String uuid = bytes.length >= 28 ? SecureElement.BinaryHex.of(Arrays.copyOfRange(bytes, 12, 28)) : null;
        Map<String, TrustletContainerState> tl = tlts.get(spid);
        CmpResponse response = new CmpResponse(new byte[12]);
        response.setResponseId(id | 0x80000000);
        int rc = OK;
        switch (id) {
            case BEGIN_ROOT_AUTH:
                rc = root ? OK : REGISTRY_OBJECT_NOT_AVAILABLE;
                break;
            case BEGIN_SP_AUTH:
                rc = root && sps.containsKey(spid) ? OK : REGISTRY_OBJECT_NOT_AVAILABLE;
                break;
            case SP_CONT_ACTIVATE:
                rc = sps.containsKey(spid) ? OK : REGISTRY_OBJECT_NOT_AVAILABLE;
                if (rc == OK) {
                    sps.put(spid, SPContainerState.ACTIVATED);
                }
                break;
            case TLT_CONT_REGISTER:
            case TLT_CONT_REGISTER2:
            case TLT_CONT_REGISTER_ACTIVATE:
                rc = tl == null ? REGISTRY_OBJECT_NOT_AVAILABLE : uuid == null ? BAD_ARGUMENT : OK;
                if (rc == OK) {
                    tl.put(uuid, id == TLT_CONT_REGISTER_ACTIVATE ? TrustletContainerState.ACTIVATED : TrustletContainerState.REGISTERED);
                    write(MCConstants.GetTltContPath(spid, uuid), true);
                }
                break;
            case TLT_CONT_ACTIVATE:
            case TLT_CONT_UNREGISTER:
            case TLT_CONT_PERSONALIZE:
                rc = tl == null || uuid == null || !tl.containsKey(uuid) ? REGISTRY_OBJECT_NOT_AVAILABLE : OK;
                if (rc != OK) {
                    break;
                }
                if (id == TLT_CONT_ACTIVATE) {
                    tl.put(uuid, TrustletContainerState.ACTIVATED);
                } else if (id == TLT_CONT_UNREGISTER) {
                    tl.remove(uuid);
                    write(MCConstants.GetTltContPath(spid, uuid), false);
                } else {
                    byte[] data = Arrays.copyOfRange(bytes, 28, bytes.length);
                    byte[] so = new byte[16 + data.length];
                    System.arraycopy(bytes, 12, so, 0, 16);
                    System.arraycopy(data, 0, so, 16, data.length);
                    response = new CmpResponse(Arrays.copyOf(response.toByteArray(), 20 + so.length));
                    response.setInt(12, spid);
                    response.setInt(16, so.length);
                    System.arraycopy(so, 0, response.toByteArray(), 20, so.length);
                }
                break;
            default:
                rc = NOT_SUPPORTED;
        }
        response.setReturnCode(rc);
        response.setInt(8, response.size());
        return response;
    }

    private final RootPAServiceIfc.Stub binder = new RootPAServiceIfc.Stub() {
        @Override
        public CommandResult getDeviceId(SUID out) {
            out.suid = suid.clone();
            return new CommandResult(OK);
        }

        @Override
        public CommandResult getVersion(Version out) {
            Bundle version = new Bundle();
            // These are fixed numbers, 0x20000 plus the key's index (for example, CMP gets
            // 0x20007), not the versions of installed components that a real service reports.
            String[] keys = { "MCI", "SO", "MCLF", "CONT", "MCCONF", "TLAPI", "DRAPI", "CMP" };
            for (int i = 0; i < keys.length; i++) {
                version.putInt(keys[i], 0x20000 + i);
            }
            out.productId = "MC-SIM-" + SecureElement.BinaryHex.of(Arrays.copyOf(suid, 2));
            out.version = version;
            return new CommandResult(OK);
        }

        @Override
        public CommandResult acquireLock(int uid) {
            synchronized (RootPaService.this) {
                if (lockOwner != null && lockOwner != uid) {
                    return new CommandResult(LOCKED);
                }
                lockOwner = uid;
                return new CommandResult(OK);
            }
        }

        @Override
        public CommandResult releaseLock(int uid) {
            synchronized (RootPaService.this) {
                if (lockOwner == null || lockOwner != uid) {
                    return new CommandResult(LOCKED);
                }
                lockOwner = null;
                return new CommandResult(OK);
            }
        }

        @Override
        public CommandResult getSPContainerStructure(SPID spid, SPContainerStructure out) {
            synchronized (RootPaService.this) {
                out.state = sps.getOrDefault(spid.spid(), SPContainerState.UNDEFINED);
                out.tcList = new ArrayList<>();
                for (Map.Entry<String, TrustletContainerState> e : tlts.getOrDefault(spid.spid(), new LinkedHashMap<>()).entrySet()) {
                    String h = e.getKey();
                    UUID id = UUID.fromString(h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-"
                            + h.substring(16, 20) + "-" + h.substring(20));
                    out.tcList.add(new TrustletContainer(id, new TrustletContainerStateParcel(e.getValue())));
                }
                return new CommandResult(OK);
            }
        }

        @Override
        public CommandResult getSPContainerState(SPID spid, SPContainerStateParcel out) {
            synchronized (RootPaService.this) {
                out.setEnumeratedValue(sps.getOrDefault(spid.spid(), SPContainerState.UNDEFINED));
                return new CommandResult(OK);
            }
        }

        @Override
        public CommandResult isRootContainerRegistered(BooleanResult out) {
            out.result = root;
            return new CommandResult(OK);
        }

        @Override
        public CommandResult isSPContainerRegistered(SPID spid, BooleanResult out) {
            synchronized (RootPaService.this) {
                out.result = sps.containsKey(spid.spid());
                return new CommandResult(OK);
            }
        }

        @Override
        public CommandResult doProvisioning(final int uid, final SPID spid) {
            if (spid == null || spid.spid() < 0) {
                return new CommandResult(BAD_ARGUMENT);
            }
            // Provisioning is only queued on the main looper, so the OK returned here comes before
            // any provisioning broadcast. A test sees the broadcasts only once it idles that
            // looper, for example through TzDevice.await.
            new Handler(Looper.getMainLooper()).post(() -> provision(uid, spid.spid()));
            return new CommandResult(OK);
        }

        @Override
        public CommandResult executeCmpCommands(int uid, List<CmpCommand> commands, List<CmpResponse> responses) {
            for (CmpCommand command : commands) {
                CmpResponse response = execute(command);
                responses.add(response);
                if (response.returnCode() != OK && !command.ignoreError()) {
                    return new CommandResult(response.returnCode());
                }
            }
            return new CommandResult(OK);
        }
    };
}
