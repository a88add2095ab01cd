package tech.melrolin.app.util;

import com.android.billingclient.api.SkuDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Prices derived from the store's SKU details.
 */
public class SkuDetailsUtils {

    /**
     * A yearly price spread over twelve months, in the SKU's currency; "..." without details.
     */
    public static String getPricePerMonth(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return "...";
        }
        BigDecimal perMonth = BigDecimal.valueOf(skuDetails.getPriceAmountMicros(), 6)
                .divide(BigDecimal.valueOf(12), 2, RoundingMode.HALF_UP);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(skuDetails.getPriceCurrencyCode()));
        return format.format(perMonth);
    }
}
