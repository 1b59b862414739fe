/*
 * Enum of login types, each identified by a pair of ints, with a lookup from that pair back to the
 * constant.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

/**
 * 登录类型，由登录方式（loginType）与认证方式（authType）共同确定。
 */

public enum LoginType implements Serializable {

	TYPE_NONE(-1, -1),
	TYPE_QUICK_LOGIN(0, -1),
	TYPE_COMMON_PLATFORM_LOGIN(1, -1), 
	TYPE_LILITH_LOGIN(1, 0), 
	TYPE_MOBILE_LOGIN(1, 1), 
	TYPE_FACEBOOK_LOGIN(2, -1), 
	TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN(4, -1), 
	TYPE_WECHAT_LOGIN(5, -1),
	TYPE_QQ_LOGIN(6, -1),
	TYPE_AUTO_LOGIN(7, -1),
	TYPE_VK_LOGIN(8, -1),
	TYPE_GOOGLE_LOGIN(9, -1);
	
	private int loginType;
	private int authType;
	
	private LoginType(int loginType, int authType) {
		this.loginType = loginType;
		this.authType = authType;
	}
	
	public int getLoginType() {
		return loginType;
	}
	
	public int getAuthType() {
		return authType;
	}
	
	/**
	 * Does a linear scan over all constants, matching both values. For example, (1, 0) gives
	 * TYPE_LILITH_LOGIN, and an unmatched pair such as (1, 5) gives null.
	 */
	public static LoginType parseValue(int loginType, int authType){
		LoginType[] types = LoginType.values();
		if(types != null){
			for(LoginType item : types){
				if(item.getLoginType() == loginType && item.getAuthType() == authType){
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * True for the three constants with login type 1, whatever their auth type.
	 */
	public boolean isPlatformLogin(){
		return loginType == 1;
	}
}
