package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class InputValidator2 {
    public static boolean validatePlayerId(Activity activity, CharSequence playerId) {
        if (TextUtils.isEmpty(playerId) || playerId.length() < 6 || playerId.length() > 32) {
            if (activity != null) {
                ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_player_id_length, new Object[]{6, 32}), 0).show();
            }
            return false;
        }
        boolean legal = InputValidator.isValidPassword(playerId);
        if (!legal && activity != null) {
            StringBuilder sb = new StringBuilder(activity.getString(R.string.lilith_sdk_domestic_err_player_id_char));
            for (Character ch : InputValidator.SPECIAL_CHARS) {
                sb.append(ch);
            }
            ToastHelper.makeText(activity, sb.toString(), 0).show();
        }
        return legal;
    }

    public static boolean validatePassword(Activity activity, CharSequence password) {
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            if (activity != null) {
                ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_password_length, new Object[]{6, 16}), 0).show();
            }
            return false;
        }
        boolean legal = InputValidator.isValidPassword(password);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_password_char, 0).show();
        }
        return legal;
    }

    public static boolean validatePhone(Activity activity, CharSequence phone) {
        boolean legal = InputValidator.isValidPhoneNumber(phone);
        if (!legal && activity != null) {
            ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_phone_format, new Object[]{11}), 0).show();
        }
        return legal;
    }

    public static boolean validateVerifyCode(Activity activity, CharSequence code) {
        boolean legal = InputValidator.isValidSmsCode(code);
        if (!legal && activity != null) {
            ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_verify_code_format, new Object[]{6}), 0).show();
        }
        return legal;
    }

    public static boolean validateProtocol(Activity activity, boolean isChecked) {
        if (!isChecked && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_protocol, 0).show();
        }
        return isChecked;
    }

    public static boolean validateEmail(Activity activity, CharSequence email) {
        boolean legal = InputValidator.isValidEmail(email);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_email_format, 0).show();
        }
        return legal;
    }

    public static boolean validateIdNumber(Activity activity, CharSequence num) {
        boolean legal = InputValidator.isValidIdCardChecksum(num);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_id_number, 0).show();
        }
        return legal;
    }

    public static boolean validateName(Activity activity, CharSequence name) {
        boolean legal = InputValidator.isValidChineseName(name);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_name_number, 0).show();
        }
        return legal;
    }

    public static boolean validateAliAccount(Activity activity, CharSequence account) {
        boolean legal = InputValidator.isEmailOrPhone(account);
        if (!legal && activity != null) {
            ToastHelper.makeTextRes(activity, R.string.lilith_sdk_domestic_err_ali_account, 0).show();
        }
        return legal;
    }

    public static void showErrorToast(Context ctx, int resultCode, Bundle headers, boolean needUnknown) {
        String uniResp = null;
        if (ctx != null) {
            switch (resultCode) {
                case -3:
                case 107:
                    uniResp = ctx.getString(R.string.lilith_sdk_domestic_err_token_illegal);
                    break;
                case -2:
                    uniResp = ctx.getString(R.string.lilith_sdk_domestic_err_network);
                    break;
                case 0:
                case 100:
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
                ToastHelper.makeText(ctx, uniResp, 0).show();
            }
        }
    }

    public static void showErrorToast(Context ctx, int resultCode, Bundle headers) {
        showErrorToast(ctx, resultCode, headers, true);
    }
}
