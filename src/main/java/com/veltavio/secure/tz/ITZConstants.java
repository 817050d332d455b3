/*
 * Declares the settings a trust-zone connector reads: service-provider id, install flags, service
 * URLs, subscriber id and trustlet UUID.
 */
package com.veltavio.secure.tz;

import com.veltavio.secure.constant.ISecureConstants;

public interface ITZConstants extends ISecureConstants {
    int GetSPID();
    boolean GetRequiredPerSO();
    boolean GetRequiredTA();
    boolean GetTAEncypted();
    String GetForwardServiceKeyUrl();
    String GetSubscriberUrl();
    String GetSubscriberId();
    String GetUUID();
}
