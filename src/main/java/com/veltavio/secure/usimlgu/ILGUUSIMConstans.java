/*
 * Declares the client ID, app key and UICC ID encryption key that the TSM client setup code reads,
 * on top of the shared secure constants.
 */
package com.veltavio.secure.usimlgu;

import com.veltavio.secure.constant.ISecureConstants;

public interface ILGUUSIMConstans extends ISecureConstants {
    public String GetClientID();
    public String GetAPPKey();
    public String GetUICCIDEncKey();
}
