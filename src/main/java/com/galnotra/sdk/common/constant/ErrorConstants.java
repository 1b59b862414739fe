/*
 * Integer result codes. Zero is success, negative values are client-side codes grouped for
 * general, third-party login, third-party payment and QQ sharing failures, and positive values are
 * server-side codes.
 */
package com.galnotra.sdk.common.constant;

public interface ErrorConstants {
  /**
   * Zero, ERR_NETWORK and ERR_UNKNOWN have the same values as the matching constants in
   * RemoteConstants.
   */
  public static final int ERR_SUCCESS = 0;
  public static final int ERR_NETWORK = -2;
  public static final int ERR_UNKNOWN = -1;
  public static final int ERR_PERMISSION = -4;
  public static final int ERR_PARAM_NOT_VALID = -5;

  public static final int ERR_LOGIN_STATE_INVALID = -3;
  /**
   * Third-party login failures occupy -20 to -24.
   */
  public static final int ERR_LOGIN_THIRD_PARTY_USER_CANCELED = -20;
  public static final int ERR_LOGIN_THIRD_PARTY_USER_AUTH_DENIED = -21;
  public static final int ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED = -22;
  public static final int ERR_LOGIN_THIRD_PARTY_REAUTH_REQUIRED = -23;
  public static final int ERR_LOGIN_THIRD_PARTY_APP_MISCONFIG = -24;

  /**
   * Third-party payment failures occupy -40 to -45, with two further payment codes at -50 and -51.
   */
  public static final int ERR_PAY_THIRD_PARTY_USER_CANCELED = -40;
  public static final int ERR_PAY_THIRD_PARTY_FAILED = -41;
  public static final int ERR_PAY_THIRD_PARTY_PROCESSING = -42;
  public static final int ERR_PAY_THIRD_PARTY_ITEM_OWNED = -43;
  public static final int ERR_PAY_THIRD_PARTY_ITEM_UNAVAILABLE = -44;
  public static final int ERR_PAY_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED = -45;
  public static final int ERR_PAY_THIRD_PARTY_REST_POINTS_NOT_ENOUGH = -50;
  public static final int ERR_PAY_UNSAFE_DEVICE = -51;

  public static final int ERR_SHARE_TO_QQ_PARAMS_ILLEGAL = -66;
  public static final int ERR_SHARE_TO_QQ_USER_CANCEL = -67;
  /**
   * Positive codes are server results: ERR_SERVER_UNKNOWN is 1, while the specific codes lie
   * between 100 and 165.
   */
  public static final int ERR_SERVER_UNKNOWN = 1;

  /**
   * The specific server codes are not listed in numeric order, so check the whole list for a value
   * before adding a new one.
   */
  public static final int ERR_SERVER_RECORD_NOT_FOUND = 101;
  public static final int ERR_SERVER_USER_NOT_REGISTERED = 102;
  public static final int ERR_SERVER_USER_REGISTERED = 103;
  public static final int ERR_SERVER_PHONE_ALREADY_ASSOCIATED = 118;
  public static final int ERR_SERVER_UIN_HAS_BOUND = 114;
  public static final int ERR_SERVER_NO_ASSOCIATED_ID = 122;
  public static final int ERR_SERVER_IDENTIFY = 127;
  public static final int ERR_SERVER_CODE_VERIFICATION = 116;
  public static final int ERR_SERVER_VERIFICATION = 113;
  public static final int ERR_SERVER_SEND_SMS_FAIL=132;
  public static final int ERR_SERVER_SEND_SMS_LIMIT=134;
  public static final int ERR_SERVER_TOKEN_ILLEGAL=107;
  public static final int ERR_SERVER_IDENTITY_HAS_BOUND = 158;
  public static final int ERR_SERVER_DEVICE_ID_ODD = 161;
  public static final int ERR_SERVER_ACTI_CODE_INCORRECT = 150;
  public static final int ERR_SERVER_HAS_NO_PLATFORM_ACCOUNT = 164;
  public static final int ERR_SERVER_NOT_ENOUGH_VOUCHER = 163;
  public static final int ERR_SERVER_HAS_BOUND_ALIPAY = 165;
  /**
   * Same value as ERR_SERVER_UNDEFINED in RemoteConstants.
   */
  public static final int ERR_SERVER_UNDEFINED = 100;
}
