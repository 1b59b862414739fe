/*
 * Converts integer amounts by a fixed per-currency rate and gives a display symbol; both values
 * come from static maps filled once for two currency codes.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

public final class CurrencyUtils {
    public static final String CURRENCY_CNY = "CNY";
    public static final String CURRENCY_USD = "USD";
    private static final Map<String, Float> rateMap = new HashMap<>();
    private static final Map<String, String> symbolMap = new HashMap<>();

    static {
        rateMap.put(CURRENCY_CNY, Float.valueOf(1.0f));
        rateMap.put(CURRENCY_USD, Float.valueOf(6.8f));
        symbolMap.put(CURRENCY_CNY, "\u00a5");
        symbolMap.put(CURRENCY_USD, "$");
    }

    /**
     * An unknown or null code gives 0. Otherwise the product is truncated toward zero, so 3 USD
     * gives 3 * 6.8 = 20.4 and returns 20.
     */
    public static final int convertAmount(int amount, String currency) {
        if (currency == null || !rateMap.containsKey(currency)) {
            return 0;
        }
        float rate = rateMap.get(currency).floatValue();
        return (int) (amount * rate);
    }

    /**
     * Any unknown or null code falls back to "$".
     */
    public static final String getCurrencySymbol(String currency) {
        return (currency == null || !symbolMap.containsKey(currency)) ? "$" : symbolMap.get(currency);
    }
}
