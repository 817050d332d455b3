/*
 * Forwards each result delivered to this ResultReceiver to the listener given at construction.
 */
package com.veltavio.smartonepass.receiver;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.veltavio.smartonepass.receiver.callback.MessageReceiverListener;

public class MessageReceiver extends ResultReceiver {

    public MessageReceiverListener mListener;

    public MessageReceiver(MessageReceiverListener listener) {
        // With no Handler, onReceiveResult runs on the thread that delivers the result instead of
        // being posted to a looper.
        super(null);
        mListener = listener;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        mListener.onReceiveResult(resultCode, resultData);
    }
}
