/*
 * Gives each operation constant a code string; several constants share one string.
 */
package com.cysanix.smarttouch.sem.tools.common;

public enum UspCodeEnum {
    INSTALL("INSTALL"),
    DELETE("DELETE"),
    LOCK("LOCK"),
    UNLOCK("UNLOCK"),    
    ENABLE("ENABLE"),
    BLOCKING("BLOCKING"),
    SETPPSE("SETPPSE"),
    LOCKTRANS("LOCKTRANS"),
    SETCONFIGDF("SETCONFIGDF"),
    /**
     * Shares "INSTALL" with INSTALL, and MEMBERSHIP_DELETE shares "DELETE", so getCode cannot tell
     * these apart.
     */
    MEMBERSHIP_ISSUE("INSTALL"),
    MEMBERSHIP_DELETE("DELETE");
    
    public String code;
    private UspCodeEnum(String code) {
        this.code = code;
    }
    
    public String getCode() {
        return code;
    }
}
