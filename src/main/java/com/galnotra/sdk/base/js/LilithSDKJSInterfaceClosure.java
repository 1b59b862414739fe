/*
 * Turns SDK observer callbacks for login success, login failure, payment and account linking into
 * JSONObject payloads, and passes each one to the held SdkJsApi through callJs under an event
 * name. Both login outcomes use the "login" event, payment uses "pay" and binding uses "link".
 * Failures carry a nested "error" object with "code" and "message" fields. If building a payload
 * throws a JSONException, the exception is printed and the partly built object is still sent, so
 * the JS side gets a call for each callback.
 */
package com.galnotra.sdk.base.js;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkJsApi;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards SDK login, pay and link results to the JS side.
 */

public class LilithSDKJSInterfaceClosure extends SDKObserver{
	/**
	 * The bridge that every callback reports through; it is fixed at construction.
	 */
	final SdkJsApi sdkJsApi;

	public LilithSDKJSInterfaceClosure(SdkJsApi sdkJsApi) {
		this.sdkJsApi =sdkJsApi;
	}

	/**
	 * appUid is sent as a decimal string, which keeps a long exact where a JS number, a double,
	 * cannot hold integers above 2^53.
	 */
	@Override
	protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
		/**
		 * Callback Data
		 */
		JSONObject callbackData = new JSONObject();
		try {
			JSONObject loginTypeObject = new JSONObject();
			loginTypeObject.put("loginTypeValue",loginType.getLoginType());
			loginTypeObject.put("authTypeValue", loginType.getAuthType());
			callbackData.put("loginType", loginTypeObject);
			callbackData.put("appUid", String.valueOf(appUid));
			callbackData.put("appToken", appToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sdkJsApi.callJs("login", callbackData);
	}

	@Override
	protected void onLoginFailed(LoginType loginType, int loginCode) {
		/**
		 * Callback Data
		 */
		JSONObject callbackData = new JSONObject();
		// Failure shares the "login" event with success, so JS tells the two apart by whether
		// "error" is present; "message" is always empty and "code" carries loginCode.
		try {
			/*
			 * Error Data
			 */
			JSONObject errorObject = new JSONObject();
			errorObject.put("code", loginCode);
			errorObject.put("message", "");
			callbackData.put("error",errorObject);
			/*
			 * Login type
			 */
			JSONObject loginTypeObject = new JSONObject();
			loginTypeObject.put("loginTypeValue", loginType.getLoginType());
			loginTypeObject.put("authTypeValue", loginType.getAuthType());
			callbackData.put("loginType",loginTypeObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sdkJsApi.callJs("login", callbackData);
	}

	/**
	 * payValue carries sdkPayCode on both success and failure; the error object added on failure
	 * has a fixed code of -1, so the real reason is only in payValue.
	 */
	@Override
	protected void onPayFinish(boolean succeeded, int sdkPayCode, String skuId, PayType skuType) {
		/*
		 * Callback Data
		 */
		JSONObject callbackData = new JSONObject();
		try {
			callbackData.put("payValue", sdkPayCode);
			callbackData.put("productId", skuId);
			callbackData.put("payType", skuType.getPayType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/*
		 * Error Data
		 */
		if(!succeeded){
			try {
				JSONObject errorObject = new JSONObject();
				errorObject.put("code", -1);
				errorObject.put("message", "Pay failed");
				callbackData.put("error",errorObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sdkJsApi.callJs("pay", callbackData);
	}

	/**
	 * On success the payload has the same shape as a login success. On failure it holds only the
	 * error object, with code -1 and no loginType or uid.
	 */
	@Override
	protected void onBindFinish(boolean succeeded, long uid, String token,LoginType loginType) {
		/*
		 * Callback Data
		 */
		JSONObject callbackData = new JSONObject();
		if(succeeded){
			try {
				JSONObject loginTypeObject = new JSONObject();
				loginTypeObject.put("loginTypeValue", loginType.getLoginType());
				loginTypeObject.put("authTypeValue", loginType.getAuthType());
				callbackData.put("loginType",loginTypeObject);
				callbackData.put("appUid", String.valueOf(uid));
				callbackData.put("appToken", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		/*
		 * Error Data
		 */
		else{
			try {
				JSONObject errorObject = new JSONObject();
				errorObject.put("code", -1);
				errorObject.put("message", "Link failed");
				callbackData.put("error", errorObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sdkJsApi.callJs("link", callbackData);
	}
}
