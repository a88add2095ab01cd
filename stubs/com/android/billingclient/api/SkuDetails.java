// Stand-in for Play Billing before 4.0 (not served here): a product in the store's catalog.
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /** The formatted price, e.g. "$2.99". */
    public String getPrice() {
        // Builds the text from micros with the US currency symbol and two decimals (2990000 USD
        // micros gives $2.99), where Play Billing returns the store's own localized string.
        return Currency.getInstance(priceCurrencyCode).getSymbol(Locale.US)
                + BigDecimal.valueOf(priceAmountMicros, 6).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
