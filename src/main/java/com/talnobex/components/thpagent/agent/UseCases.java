/*
 * Names the operation THPAgent stores in its configuration before starting a task, each constant
 * paired with a label string.
 */
package com.talnobex.components.thpagent.agent;

public enum UseCases {
    /**
     * The first three labels match THPAgent method names; RECORD_ACTIVATION's label is plain words
     * instead.
     */
    INSTALL_TA("installOrUpdateTA"), UNINSTALL_TA("uninstallTA"), PERSONALIZE_TA("personalizeTA"), RECORD_ACTIVATION("record activation");

    public String methodName;

    UseCases(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return this.methodName;
    }
}
