/*
 * Builds storage keys and action labels for one pair of TEE client and TA UUID. Each key getter
 * joins the ActivationAction prefix, the TEE internal name and the UUID through getKey. It
 * computes the key on its first call and caches it in a public field.
 */
package com.talnobex.components.thpagent.agent;

public class ActivationHelper {

    /**
     * The cached keys are null until their getter first runs. Setting one back to null makes the
     * next getter call rebuild it.
     */
    public String firstActivationKey;
    public String lastActivationKey;
    public String suidKey;

    public String taUUID;
    public TEEClients teeUsed;

    public ActivationHelper(TEEClients teeUsed, String taUUID) {
        this.teeUsed = teeUsed;
        this.taUUID = taUUID;
    }

    // Builds "<prefix>_<TEE internal name>_<TA UUID>"
    private String getKey(String prefix) {
        StringBuilder builder = new StringBuilder();

        builder.append(prefix);
        builder.append("_");
        builder.append(teeUsed.getInternalName());
        builder.append("_");
        builder.append(taUUID);

        return builder.toString();
    }

    /**
     * Joins the internal name and the action text with no separator. For example, internal name
     * "abc" with REACTIVATE gives "abcReactivate".
     */
    public String getActionLabel(ActivationAction action) {
        return teeUsed.getInternalName() + action.getAction();
    }

    /**
     * Later calls return the stored key even if teeUsed or taUUID have since been reassigned. A
     * null teeUsed makes getKey throw NullPointerException.
     */
    public String getFirstActivationKey() {
        if (firstActivationKey == null) {
            firstActivationKey = getKey(ActivationAction.FIRST_ACTIVATION_KEY);
        }
        return firstActivationKey;
    }

    public String getLastActivationKey() {
        if (lastActivationKey == null) {
            lastActivationKey = getKey(ActivationAction.LAST_ACTIVATION_KEY);
        }
        return lastActivationKey;
    }

    public String getSUIDKey() {
        if (suidKey == null) {
            suidKey = getKey(ActivationAction.ISUID_KEY);
        }
        return suidKey;
    }
}
