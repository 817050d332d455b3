package com.talnobex.components.thpagent.agent;

/**
 * Enum describing the possible actions of the activation procedure.
 */
public enum ActivationAction {

    /**
     * Value that identifies the first activation in the TEE.
     */
    ACTIVATE("Activate"),

    /**
     * Value that identifies a reactivation in the TEE.
     */
    REACTIVATE("Reactivate"),

    /**
     * Value used for any other action.
     */
    OTHER("other");

    /**
     * Prefix of the key of the first activation entry
     */
    public static final String FIRST_ACTIVATION_KEY = "firstActivation";

    /**
     * Prefix of the key of the latest activation entry
     */
    public static final String LAST_ACTIVATION_KEY = "lastActivation";

    /**
     * Prefix of the key of the iSUID entry
     */
    public static final String ISUID_KEY = "iSUID";

    /**
     * Text appended right after the TEE internal name by ActivationHelper.getActionLabel. OTHER's
     * text is lower case, unlike the others.
     */
    public String action;

    /**
     * Enumeration constructor
     * @param action value of the specific action
     */
    ActivationAction(String action) {
        this.action = action;
    }

    /**
     * Return the value of the specific action
     * @return the value of the action
     */
    public String getAction() {
        return action;
    }
}
