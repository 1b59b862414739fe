/*
 * Enum of payment methods, each carrying an int type value, with a reverse lookup from that value.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

/**
 * 支付方式及其对应的类型值。
 */

public enum PayType implements Serializable {
	TYPE_NONE(-1),
	TYPE_GOOGLE(2), 
	TYPE_ALI(3),
	TYPE_WECHAT(4), 
	TYPE_UNION(5),
	TYPE_PLAY_PHONE(6), 
	TYPE_MY_CARD(7),
	TYPE_BRIVETOR(8),
	TYPE_HUAWEI_ABROAD(9),
	TYPE_PAYPAL(10),
	TYPE_VOUCHER(100),
	TYPE_SAMSUNG(15);

	private int payType;

	private PayType(int pretend) {
		this.payType = pretend;
	}
	

	public int getPayType() {
		return payType;
	}
	
	/**
	 * Scans every constant: 15 gives TYPE_SAMSUNG, -1 gives TYPE_NONE, and an unlisted value such
	 * as 1 gives null.
	 */
	public static PayType parseValue(int payType){
		PayType[] types = PayType.values();
		if(types != null){
			for(PayType item : types){
				if(item.getPayType() == payType){
					return item;
				}
			}
		}
		return null;
	}
}
