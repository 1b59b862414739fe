/*
 * Keeps SDK-wide settings in static fields that every caller in the process shares: country and
 * payment-method enable/disable strings, a theme color and a UI language. Setters overwrite the
 * earlier value, and getters return it exactly as stored, so null means unset. Only the language
 * setter filters its input.
 */
package com.brivetor.android.sdk;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class BrivetorConfig {
    protected static String enableCountry = null;
    protected static String disableCountry= null;
    protected static String disablePM = null;
    protected static String enablePM = null;
    /**
     * Starts as white, so getThemeColor returns white until setThemeColor is called.
     */
    @ColorInt
    private static int widgetColor = Color.WHITE;
    private static String mLanguage = null;

    /**
     * Sets the UI language; only non-empty two-letter codes are accepted.
     */
    public static void setLanguage(String language) {
        // A rejected value is ignored rather than clearing the setting, so for example "eng" keeps
        // whatever language was stored before.
        if (!com.brivetor.android.sdk.b.i.a(new String[]{language}) && language.length() == 2) {
            mLanguage = language;
        }
    }

    /**
     * Set Brivetor UI Color
     */
    public static void setThemeColor(@ColorInt int themeColor) {
        widgetColor = themeColor;
    }

    public static void enableCountry(String country) {
        enableCountry = country;
    }

    public static void disableCountry(String country) {
        disableCountry = country;
    }

    public static String getEnableCountry() {
        return enableCountry;
    }

    public static String getDisableCountry() {
        return disableCountry;
    }

    public static void disablePM(String pm) {
        disablePM = pm;
    }

    public static void enablePM(String pm) {
        enablePM = pm;
    }

    public static String getDisablePM() {
        return disablePM;
    }

    public static String getEnablePM() {
        return enablePM;
    }

    public static int getThemeColor() {
        return widgetColor;
    }

    public  static String getLanguage() {
        return mLanguage;
    }
}
