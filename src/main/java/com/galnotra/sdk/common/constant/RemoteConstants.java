/*
 * Error codes and the two attribute names for code and message used in remote exchanges, with most
 * codes written as offsets from ERR_SUCCESS.
 */
package com.galnotra.sdk.common.constant;

/**
 * 描述：与远程服务器交互常量接口
 */

public interface RemoteConstants {

  /** 通用的错误码处理 **/
  public static final int ERR_SUCCESS = 0;
  public static final int ERR_NETWORK = -2;
  public static final int ERR_UNKNOWN = -1;

  /** 请求类 **/
  public static final String ATTR_ERR_CODE = "errCode";
  public static final String ATTR_ERR_MSG = "errMsg";

  /** 客户端状态类 **/
  public static final int ERR_FRENQENCY = ERR_SUCCESS + 2;
  public static final int ERR_PARAM = ERR_SUCCESS + 3;
  public static final int ERR_USER_NOT_LOGGED_IN = ERR_SUCCESS + 4;
  public static final int ERR_INCORRECT_LOGIN_TYPE = ERR_SUCCESS + 5;
  /** 用户取消 **/
  public static final int ERR_USER_CANCELED = ERR_SUCCESS + 6;

  /**
   * A fixed 122 rather than an offset, equal to ERR_SERVER_NO_ASSOCIATED_ID in ErrorConstants.
   */
  public static final int ERR_NO_ASSOCIATED_ID = 122;

  /** 资源类范围 20-23 **/
  public static final int ERR_FILE_MD5_MISMATCH = ERR_SUCCESS + 21;
  public static final int ERR_IO = ERR_SUCCESS + 20;
  public static final int ERR_NETWORK_IS_MOBILE = ERR_SUCCESS + 22;
  public static final int ERR_NO_NEED_TO_DOWNLOAD= ERR_SUCCESS + 23;

  /** 授权类 **/
  public static final int ERR_AUTH_INVALID = ERR_SUCCESS + 40;

  /** 服务端错误 * */
  public static final int ERR_SERVER_COMMON = ERR_SUCCESS + 1000; // 1xxx 服务端错误
  public static final int ERR_SERVER_UNDEFINED = 100;// 服务器未定义错误
  public static final int ERR_SERVER_PARAMS = ERR_SERVER_COMMON + 1; // 1xxx 服务端参数错误
  public static final int ERR_SERVER_FILES_NOT_FOUND = ERR_SERVER_COMMON + 2; // 1xxx
																				// 文件找不到的错误
  public static final int ERR_SERVER_OVER_RETRY = ERR_SERVER_COMMON + 3; // 1xxx
																			// 重试次数过多的错误
}
