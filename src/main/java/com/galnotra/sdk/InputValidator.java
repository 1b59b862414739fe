/*
 * Validates account input and shows the matching error toasts, and adds small TextView, dialog,
 * toast and string-resource helpers. The is* methods are pure checks over ASCII ranges, fixed
 * lengths and regular expressions. Each validate* method calls one of them and, only on failure
 * and with a non-null Activity, shows a message from string resources through ToastHelper; it
 * returns the same boolean either way. Shared state is limited to static tables filled once at
 * class load: the ID checksum weights and check codes, and SPECIAL_CHARS, which both
 * isValidPassword and the player-ID message read. showErrorToast maps ErrorConstants result codes
 * to messages.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    // Weights and check characters for the 18-digit ID card checksum
    private static int[] ID_CARD_WEIGHTS = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Check character for the 18th ID position, indexed by the weighted sum of the first 17 digits
     * modulo 11; a sum of 35 gives index 2, so the expected character is 'X'.
     */
    private static char[] ID_CARD_CHECK_CODES = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    public static final int NICKNAME_MAX_LENGTH = 16;
    public static final int NICKNAME_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 32;
    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PHONE_NUMBER_LENGTH = 11;
    /**
     * Punctuation allowed alongside ASCII letters and digits in isValidPassword. The set is public
     * and mutable, so adding to it widens that rule; as a HashSet, its iteration order is not
     * guaranteed to match insertion order.
     */
    public static final Set<Character> SPECIAL_CHARS = new HashSet<>();
    public static final int SMS_CODE_LENGTH = 6;

    static {
        SPECIAL_CHARS.add(Character.valueOf('-'));
        SPECIAL_CHARS.add(Character.valueOf('_'));
        SPECIAL_CHARS.add(Character.valueOf('@'));
        SPECIAL_CHARS.add(Character.valueOf('.'));
    }

    /**
     * Accepts 6 to 32 characters, each an ASCII letter, an ASCII digit or one of SPECIAL_CHARS.
     * Any other character, including non-ASCII letters and spaces, returns false at its first
     * occurrence. Example: "abc_12" passes and "abc 12" fails on the space.
     */
    public static boolean isValidPassword(CharSequence password) {
        if (TextUtils.isEmpty(password) || password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            return false;
        }
        int i = 0;
        while (i < password.length()) {
            char ch = password.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || ((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))) {
                i++;
            } else if (!SPECIAL_CHARS.contains(Character.valueOf(ch))) {
                return false;
            } else {
                i++;
            }
        }
        return true;
    }

    /**
     * Checks length only (6 to 16), so any characters are accepted.
     */
    public static boolean isValidNickname(CharSequence nickname) {
        if (TextUtils.isEmpty(nickname) || nickname.length() < NICKNAME_MIN_LENGTH || nickname.length() > NICKNAME_MAX_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * Requires exactly 11 characters, all ASCII digits, so no prefix or separator is allowed.
     */
    public static boolean isValidPhoneNumber(CharSequence phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != PHONE_NUMBER_LENGTH) {
            return false;
        }
        for (int i = 0; i < phoneNumber.length(); i++) {
            char ch = phoneNumber.charAt(i);
            if (ch > '9' || ch < '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Differs from isNumeric only on empty input, which returns false here.
     */
    public static boolean isDigits(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch > '9' || ch < '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires exactly 6 ASCII digits.
     */
    public static boolean isValidSmsCode(CharSequence code) {
        if (TextUtils.isEmpty(code) || code.length() != SMS_CODE_LENGTH) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            char ch = code.charAt(i);
            if (ch > '9' || ch < '0') {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(CharSequence email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Pattern.compile("\\S+@\\S+\\.\\S+").matcher(email).matches();
    }

    /**
     * Requires exactly 8 ASCII letters or digits.
     */
    public static boolean isValidUsername(String username) {
        if (TextUtils.isEmpty(username) || username.length() != 8) {
            return false;
        }
        char[] chars = username.toCharArray();
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            char c = chars[i];
            if ((c < 'a' || c > 'z') && ((c < 'A' || c > 'Z') && (c < '0' || c > '9'))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmailOrPhone(CharSequence value) {
        return isValidEmail(value) || isValidPhoneNumber(value);
    }

    /**
     * An empty sequence returns true because the loop has nothing to reject; the ID checks always
     * pass a fixed 17-character prefix, so that case does not arise there.
     */
    public static boolean isNumeric(CharSequence str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
     */
    private static boolean isLeapYear(int year) {
        return (year % 400 == 0) || (year % 4 == 0 && year % 100 != 0);
    }

    // Also requires the birth date in the ID to be at least 18 years ago
    public static boolean isValidIdCard(CharSequence idCard) {
        // Requires 18 characters with the first 17 being digits; the last character is not checked
        // here. The birth date is read from characters 6 to 13 as yyyyMMdd.
        if (TextUtils.isEmpty(idCard) || idCard.length() != 18 || !isNumeric(idCard.subSequence(0, 17))) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to match the 1-based month in the ID.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        CharSequence birthday = idCard.subSequence(6, 14);
        int year = -1;
        CharSequence str = birthday.subSequence(0, 4);
        if (str != null) {
            try {
                year = Integer.parseInt(str.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The year must lie between 1900 and the current year, inclusive.
        if (year < 1900 || year > currentYear) {
            return false;
        }
        int birthMonth;
        str = birthday.subSequence(4, 6);
        if (str != null) {
            try {
                birthMonth = Integer.parseInt(str.toString());
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
                birthMonth = -1;
            }
        } else {
            birthMonth = -1;
        }
        if (birthMonth < 1 || birthMonth > 12) {
            return false;
        }
        int birthDay;
        str = birthday.subSequence(6, 8);
        if (str != null) {
            try {
                birthDay = Integer.parseInt(str.toString());
            } catch (NumberFormatException e22) {
                e22.printStackTrace();
                birthDay = -1;
            }
        } else {
            birthDay = -1;
        }
        if (birthDay < 1 || birthDay > 31) {
            return false;
        }
        // Compares years, then months, then days: a difference above 18 years passes and one below
        // 18 fails. At exactly 18 the birthday must already have come this year, so the 18th
        // birthday itself passes and the day before fails.
        if (currentYear - year > 18) {
            return true;
        }
        if (currentYear - year < 18) {
            return false;
        }
        if (currentMonth > birthMonth) {
            return true;
        }
        if (currentMonth < birthMonth) {
            return false;
        }
        if (currentDay >= birthDay) {
            return true;
        }
        return false;
    }

    /**
     * Parses a yyyyMMdd sequence and checks year 1900 to currentYear, month 1 to 12 and day 1 to
     * 31, with February limited to 29 in leap years and 28 otherwise. The input needs at least 8
     * characters or subSequence throws. A non-numeric part is printed and treated as -1, which
     * fails its range check.
     */
    public static boolean isValidBirthDate(CharSequence date, int currentYear) {
        int year = -1;
        CharSequence str = date.subSequence(0, 4);
        if (str != null) {
            try {
                year = Integer.parseInt(str.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (year < 1900 || year > currentYear) {
            return false;
        }
        int month;
        str = date.subSequence(4, 6);
        if (str != null) {
            try {
                month = Integer.parseInt(str.toString());
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
                month = -1;
            }
        } else {
            month = -1;
        }
        if (month < 1 || month > 12) {
            return false;
        }
        int day;
        str = date.subSequence(6, 8);
        if (str != null) {
            try {
                day = Integer.parseInt(str.toString());
            } catch (NumberFormatException e22) {
                e22.printStackTrace();
                day = -1;
            }
        } else {
            day = -1;
        }
        if (day < 1 || day > 31) {
            return false;
        }
        // Example: day 29 of February passes for 2000 but fails for 1900, since isLeapYear
        // excludes century years not divisible by 400.
        if (month == 2) {
            if (isLeapYear(year)) {
                if (day > 29) {
                    return false;
                }
            } else if (day > 28) {
                return false;
            }
        }
        return true;
    }

    /**
     * Full ID check without the age rule: 18 characters, 17 leading digits, a birth date accepted
     * by isValidBirthDate against the current year, and a matching check character.
     */
    public static boolean isValidIdCardChecksum(CharSequence idCard) {
        if (TextUtils.isEmpty(idCard) || idCard.length() != 18 || !isNumeric(idCard.subSequence(0, 17)) || !isValidBirthDate(idCard.subSequence(6, 14), Calendar.getInstance().get(Calendar.YEAR))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < ID_CARD_WEIGHTS.length; i++) {
            // Character.digit cannot return -1 here because isNumeric already accepted these 17
            // characters.
            sum += ID_CARD_WEIGHTS[i] * Character.digit(idCard.charAt(i), 10);
        }
        // Upper-casing lets a lower-case 'x' match the 'X' check code.
        if (Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11]) {
            return true;
        }
        return false;
    }

    /**
     * Requires at least 2 characters, each a CJK ideograph in U+4E00..U+9FA5, a full stop, a
     * middle dot (U+00B7) or an ideographic comma (U+3001); Latin letters and spaces fail.
     */
    public static boolean isValidChineseName(CharSequence name) {
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return false;
        }
        Matcher m = Pattern.compile("^[\\u4e00-\\u9fa5\\.\\u00b7\\u3001]+$").matcher(name);
        if (m == null || !m.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Resolves the drawable resource through the view's own Context and hands it to the Drawable
     * overload.
     */
    public static void setRightDrawable(TextView tv, @DrawableRes int id) {
        if (tv != null) {
            Context ctx = tv.getContext();
            if (ctx != null) {
                setRightDrawable(tv, ctx.getResources().getDrawable(id));
            }
        }
    }

    /**
     * Replaces only the right compound drawable and keeps left, top and bottom (indices 0, 1 and 3
     * of getCompoundDrawables). Bounds come from the drawable's intrinsic size, and a null
     * drawable clears the right slot.
     */
    public static void setRightDrawable(TextView tv, Drawable drawable) {
        if (tv != null) {
            Drawable[] oldDrawables = tv.getCompoundDrawables();
            if (oldDrawables != null && oldDrawables.length >= 4) {
                tv.setCompoundDrawablesWithIntrinsicBounds(oldDrawables[0], oldDrawables[1], drawable, oldDrawables[3]);
            }
        }
    }

    public static void setLeftDrawable(TextView tv, @DrawableRes int id) {
        if (tv != null) {
            Context ctx = tv.getContext();
            if (ctx != null) {
                setLeftDrawable(tv, ctx.getResources().getDrawable(id));
            }
        }
    }

    /**
     * Mirror of setRightDrawable for the left slot, index 0.
     */
    public static void setLeftDrawable(TextView tv, Drawable drawable) {
        if (tv != null) {
            Drawable[] oldDrawables = tv.getCompoundDrawables();
            if (oldDrawables != null && oldDrawables.length >= 4) {
                tv.setCompoundDrawablesWithIntrinsicBounds(drawable, oldDrawables[1], oldDrawables[2], oldDrawables[3]);
            }
        }
    }

    /**
     * On API 21 and later it returns a new builder with the Material light alert-dialog theme in
     * place of the default builder created first.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (Build.VERSION.SDK_INT >= 21) {
            return new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        return builder;
    }

    /**
     * Same as setDialogShowListenerWithFlags with navigationBarVisible set to 0.
     */
    public static void setDialogShowListener(Dialog dialog, DialogInterface.OnShowListener listener) {
        setDialogShowListenerWithFlags(dialog, listener, 0);
    }

    /**
     * Marks the dialog window FLAG_NOT_FOCUSABLE and installs a DialogShowListener carrying
     * navigationBarVisible and the caller's listener. It has to run before show(): a showing
     * dialog, a null dialog or an API level below 19 leaves everything unchanged.
     */
    public static void setDialogShowListenerWithFlags(Dialog dialog, DialogInterface.OnShowListener listener, int navigationBarVisible) {
        if (dialog == null || dialog.isShowing() || Build.VERSION.SDK_INT < 19) {
            return;
        }
        Window w = dialog.getWindow();
        if (w != null) {
            w.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        dialog.setOnShowListener(new DialogShowListener(navigationBarVisible, listener));
    }

    /**
     * Posts a ToastRunnable to the main looper, so it may be called from any thread. Only type 100
     * is handled and returns true, even when a null context means nothing is posted; any other
     * type returns false.
     */
    public static boolean postToastMessage(int type, String message, Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        switch (type) {
            case 100:
                if (context != null) {
                    handler.post(new ToastRunnable(context, message));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Looks up a string resource by name in the app package, using primaryName when usePrimary is
     * true and secondaryName otherwise, with no fallback between the two. getIdentifier returns 0
     * for an unknown name, which yields null, as do a null context and an empty name.
     */
    public static String getStringResourceByName(Context context, boolean usePrimary, String primaryName, String secondaryName) {
        String stringValue = null;
        if (context != null) {
            int stringId = 0;
            if (usePrimary) {
                if (!TextUtils.isEmpty(primaryName)) {
                    stringId = context.getResources().getIdentifier(primaryName, "string", context.getPackageName());
                }
            } else if (!TextUtils.isEmpty(secondaryName)) {
                stringId = context.getResources().getIdentifier(secondaryName, "string", context.getPackageName());
            }
            if (stringId > 0) {
                stringValue = context.getResources().getString(stringId);
            }
        }
        return stringValue;
    }

    /**
     * Checks a player ID for 6 to 32 characters, then for the character rule of isValidPassword;
     * each failure shows its own toast when an activity is given. The character message lists
     * SPECIAL_CHARS in the set's iteration order.
     */
    public static boolean validatePlayerId(Activity activity, CharSequence playerId) {
        if (TextUtils.isEmpty(playerId) || playerId.length() < 6 || playerId.length() > 32) {
            if (activity != null) {
                ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_player_id_length, new Object[]{6, 32}), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        boolean legal = InputValidator.isValidPassword(playerId);
        if (!legal && activity != null) {
            StringBuilder sb = new StringBuilder(activity.getString(R.string.lilith_sdk_domestic_err_player_id_char));
            for (Character ch : InputValidator.SPECIAL_CHARS) {
                sb.append(ch);
            }
            ToastHelper.makeText(activity, sb.toString(), Toast.LENGTH_SHORT).show();
        }
        return legal;
    }

    /**
     * Caps length at 16 here, below PASSWORD_MAX_LENGTH, so a 20-character password that
     * isValidPassword accepts gets the length toast and false; the character rule runs only after
     * the length passes.
     */
    public static boolean validatePassword(Activity activity, CharSequence password) {
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            if (activity != null) {
                ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_password_length, new Object[]{6, 16}), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        boolean legal = InputValidator.isValidPassword(password);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_password_char, Toast.LENGTH_SHORT).show();
        }
        return legal;
    }

    public static boolean validatePhone(Activity activity, CharSequence phone) {
        boolean legal = InputValidator.isValidPhoneNumber(phone);
        if (!legal && activity != null) {
            // The message is formatted with the required length of 11 digits.
            ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_phone_format, new Object[]{PHONE_NUMBER_LENGTH}), Toast.LENGTH_SHORT).show();
        }
        return legal;
    }

    public static boolean validateVerifyCode(Activity activity, CharSequence code) {
        boolean legal = InputValidator.isValidSmsCode(code);
        if (!legal && activity != null) {
            // The message is formatted with the required code length of 6 digits.
            ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_verify_code_format, new Object[]{SMS_CODE_LENGTH}), Toast.LENGTH_SHORT).show();
        }
        return legal;
    }

    /**
     * Returns isChecked unchanged and shows a toast only when it is false.
     */
    public static boolean validateProtocol(Activity activity, boolean isChecked) {
        if (!isChecked && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_protocol, Toast.LENGTH_SHORT).show();
        }
        return isChecked;
    }

    public static boolean validateEmail(Activity activity, CharSequence email) {
        boolean legal = InputValidator.isValidEmail(email);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_email_format, Toast.LENGTH_SHORT).show();
        }
        return legal;
    }

    /**
     * Uses the checksum check, which unlike isValidIdCard has no minimum-age rule.
     */
    public static boolean validateIdNumber(Activity activity, CharSequence num) {
        boolean legal = InputValidator.isValidIdCardChecksum(num);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_id_number, Toast.LENGTH_SHORT).show();
        }
        return legal;
    }

    public static boolean validateName(Activity activity, CharSequence name) {
        boolean legal = InputValidator.isValidChineseName(name);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_name_number, Toast.LENGTH_SHORT).show();
        }
        return legal;
    }

    /**
     * Accepts either form defined above: an email pattern match or an 11-digit phone number.
     */
    public static boolean validateAliAccount(Activity activity, CharSequence account) {
        boolean legal = InputValidator.isEmailOrPhone(account);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_ali_account, Toast.LENGTH_SHORT).show();
        }
        return legal;
    }

    /**
     * Shows a toast for known result codes. Invalid login state and illegal token share one
     * message, network errors have another, and code 150 has its own; success and undefined server
     * codes show nothing. Any other code shows the unknown-error message, with the code as text,
     * only when needUnknown is true.
     */
    public static void showErrorToast(Context ctx, int resultCode, Bundle headers, boolean needUnknown) {
        String uniResp = null;
        if (ctx != null) {
            switch (resultCode) {
                case ErrorConstants.ERR_LOGIN_STATE_INVALID:
                case ErrorConstants.ERR_SERVER_TOKEN_ILLEGAL:
                    uniResp = ctx.getString(R.string.lilith_sdk_domestic_err_token_illegal);
                    break;
                case ErrorConstants.ERR_NETWORK:
                    uniResp = ctx.getString(R.string.lilith_sdk_domestic_err_network);
                    break;
                case ErrorConstants.ERR_SUCCESS:
                case ErrorConstants.ERR_SERVER_UNDEFINED:
                    break;
                case 150:
                    uniResp = ctx.getString(R.string.lilith_sdk_domestic_err_acti_not_correct);
                    break;
                default:
                    if (needUnknown) {
                        uniResp = ctx.getString(R.string.lilith_sdk_domestic_err_unknown, resultCode + "");
                        break;
                    }
                    break;
            }
            if (!TextUtils.isEmpty(uniResp)) {
                ToastHelper.makeText(ctx, uniResp, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets needUnknown to true, so unrecognized codes still produce a toast.
     */
    public static void showErrorToast(Context ctx, int resultCode, Bundle headers) {
        showErrorToast(ctx, resultCode, headers, true);
    }
}
