package com.quatetia.sdk;

/**
 * What the game buys: product, price and currency as text, and the game's extra data for the
 * order.
 */
public class PaymentParam {
    final String productId;
    final String price;
    final String currency;
    final String extra;

    public PaymentParam(String productId, String price, String currency, String extra) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.extra = extra;
    }
}
