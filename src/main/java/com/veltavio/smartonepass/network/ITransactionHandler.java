/*
 * Callback contract for network transactions: onStartTransaction fires before sending, then
 * receive or error reports the outcome.
 */
package com.veltavio.smartonepass.network;

import com.veltavio.smartonepass.network.response.base.BaseResponse;

public interface ITransactionHandler {
    void onErrorTransaction(TransactionError error);

    void onReceiveTransaction(BaseResponse response);

    void onStartTransaction();
}
