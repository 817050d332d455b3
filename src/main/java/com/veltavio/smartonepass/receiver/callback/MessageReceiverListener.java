/*
 * Callback that MessageReceiver invokes with each result code and Bundle it receives.
 */
package com.veltavio.smartonepass.receiver.callback;

import android.os.Bundle;

public interface MessageReceiverListener {
    void onReceiveResult(int resultCode, Bundle resultData);
}
