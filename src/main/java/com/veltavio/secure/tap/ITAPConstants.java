package com.veltavio.secure.tap;

import com.veltavio.secure.constant.ISecureConstants;

/**
 * Settings of the TAP medium; GetUUID names the trusted application (its bundle is raw/ta_&lt;uuid&gt;).
 */
public interface ITAPConstants extends ISecureConstants {
    String GetUUID();
}
