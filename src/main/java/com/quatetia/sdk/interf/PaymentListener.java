/*
 * Payment callbacks kept in SdkManager: helper setup failure, order start with its number,
 * failure, success and other payments.
 */
package com.quatetia.sdk.interf;

public interface PaymentListener {
    void setupHelperFailed(String error);

    void paymentStart(String orderNo);

    void paymentFailed(String error);

    void paymentSuccess(String googleOrderId);

    void otherPaymentFinish();
}
