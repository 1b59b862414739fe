/*
 * Provides the domestic SDK's account operations: binding and unbinding a code, associating an
 * account by name and password, and dissociating an account by uid. Each public operation checks
 * its input and the logged-in user, builds a parameter map, and starts a worker thread that is
 * given this object and the caller's callback. Early rejections go straight back through
 * sendResult with code 3 for bad input, 2 for too frequent and 4 for no user. handleIntent
 * registers three result listeners with SdkCore and onIntentReceived removes the same instances,
 * so the two calls are meant to be paired.
 */
package com.galnotra.sdk.domestic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galnotra.sdk.AccountAssociateThread;
import com.galnotra.sdk.AccountDissociateThread;
import com.galnotra.sdk.AssociateCodeRetryThread;
import com.galnotra.sdk.AssociateCodeThread;
import com.galnotra.sdk.Code300Observer;
import com.galnotra.sdk.DomesticFailureCallback;
import com.galnotra.sdk.DomesticProgressCallback;
import com.galnotra.sdk.DomesticSuccessCallback;
import com.galnotra.sdk.JsonObserver;
import com.galnotra.sdk.JsonResultObserver;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.RemoteCallback;
import com.galnotra.sdk.RemoteProxy;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Specific api entry point for the domestic version of SDK to communicate with applications.<br/>
 * This class supports account association (binding) and dissociation operations for the current account.
 * @see com.galnotra.sdk.RemoteCallback
 */
public class SDKRemoteDomestic extends RemoteProxy {
	/**
	 * 30 * 1000L is 30,000 ms; the L suffix makes the product a long.
	 */
	private final static long OPERATION_INTERVAL_MS = 30 * 1000L;
	/**
	 * Deadlines in epoch milliseconds; volatile so a value written through the static setters on
	 * one thread is seen by bind or unbind on another.
	 */
	private volatile long bindAllowedAt = 0L;
	private volatile long unbindAllowedAt = 0L;

	/**
	 * Moves the bind deadline; for example, setting now + 30,000 makes every bind in the next 30
	 * seconds fail with code 2.
	 */
	public static void setAssociateCodeTime(SDKRemoteDomestic domestic, long allowedAt) {
		domestic.bindAllowedAt = allowedAt;
	}

	/**
	 * Moves the deadline that unbind checks, with the same effect as the bind setter.
	 */
	public static void setRetryCodeTime(SDKRemoteDomestic domestic, long allowedAt) {
		domestic.unbindAllowedAt = allowedAt;
	}

	/**
	 * Held in final fields so that onIntentReceived can pass removeListener the same instances
	 * that handleIntent added.
	 */
	private final JsonResultObserver failureCallback = new DomesticFailureCallback(this);
	private final JsonObserver successCallback = new DomesticSuccessCallback(this);
	private final Code300Observer progressCallback = new DomesticProgressCallback(this);

	protected SDKRemoteDomestic(Context context) {
		super(context);
	}


	@Override
	public void handleIntent(Intent intent) {
		// Resetting both deadlines to the current time lets bind and unbind go ahead at once,
		// because they reject only while the deadline is strictly in the future.
		bindAllowedAt = System.currentTimeMillis();
		unbindAllowedAt = System.currentTimeMillis();

		SdkCore.getInstance().addListener(failureCallback, 0);
		SdkCore.getInstance().addListener(successCallback, 0);
		SdkCore.getInstance().addListener(progressCallback, 0);
	}


	@Override
	public void onIntentReceived(Intent intent) {
		SdkCore.getInstance().removeListener(failureCallback);
		SdkCore.getInstance().removeListener(successCallback);
		SdkCore.getInstance().removeListener(progressCallback);
	}


	/**
	 * Static entry point that runs the private abuse-prevention check on the given instance.
	 */
	public static void onRequestFinished(SDKRemoteDomestic domestic) {
		domestic.checkAbusePrevention();
	}

	private void checkAbusePrevention() {
		// The check runs only when a user is logged in; a null user skips it.
		User user = ((UserSessionManager) SdkCore.getInstance().getManager(0)).getUser();
		if (user != null) {
			user.userInfo.isAbusePrevented();
		}
	}

	@Override
	public void bind(String mCode, RemoteCallback callback) {
		// The checks run in order: an empty or null code gives code 3 before the deadline is read,
		// and the user lookup comes last.
		if (TextUtils.isEmpty(mCode)) {
			sendResult(callback, false, 3, "Invalid parameter", null);
		} else if (bindAllowedAt > System.currentTimeMillis()) {
			sendResult(callback, false, 2, "Operation too frequent", null);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
			if (user == null) {
				sendResult(callback, false, 4, "No user logged in", null);
			} else {
				// The uid is turned into a string by concatenation; SdkCore then adds the package
				// fields to the same map.
				params.put("app_uid", "" + user.getAppUid());
				params.put("app_token", user.getAppToken());
				SdkCore.getInstance().fillPackageInfo(params);
				params.put("id", mCode);
				// An assoc_type of "0" marks a bind; unbind sends the same keys with "1" and a
				// different worker thread.
				params.put("assoc_type", "0");
				AssociateCodeThread thread = new AssociateCodeThread(this, callback, params);
				thread.start();
			}
		}
	}


	@Override
	public void unbind(String mCode, RemoteCallback callback) {
		if (TextUtils.isEmpty(mCode)) {
			sendResult(callback, false, 3, "Invalid parameter", null);
		} else if (unbindAllowedAt > System.currentTimeMillis()) {
			sendResult(callback, false, 2, "Operation too frequent", null);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
			if (user == null) {
				sendResult(callback, false, 4, "No user logged in", null);
			} else {
				params.put("app_uid", "" + user.getAppUid());
				params.put("app_token", user.getAppToken());
				SdkCore.getInstance().fillPackageInfo(params);
				params.put("id", mCode);
				params.put("assoc_type", "1");
				AssociateCodeRetryThread thread = new AssociateCodeRetryThread(this, callback, params);
				thread.start();
			}
		}
	}

	@Override
	public void subscribeCount(String userName, String password, int assocType, RemoteCallback callback) {
		// Both the name and the password must be non-empty; the assocType value itself is not
		// range-checked here.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			sendResult(callback, false, 3, "Invalid parameter", null);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
			if (user == null) {
				sendResult(callback, false, 4, "No user logged in", null);
			} else {
				params.put("app_uid", "" + user.getAppUid());
				params.put("app_token", user.getAppToken());
				SdkCore.getInstance().fillPackageInfo(params);
				params.put("id", userName);
				params.put("code", password);
				params.put("assoc_type", "" + assocType);
				// assocType goes both into the params as a string and straight to the thread.
				AccountAssociateThread thread = new AccountAssociateThread(this, callback, assocType, params);
				thread.start();
			}
		}
	}


	@Override
	public void subscribe(String uid, int dissocType, RemoteCallback callback) {
		// Only 0 and 1 are accepted for dissocType; for example, 2 with a valid uid gives code 3
		// before any user lookup.
		if (TextUtils.isEmpty(uid) || (dissocType != 0 && dissocType != 1)) {
			sendResult(callback, false, 3, "Invalid parameter", null);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
			if (user == null) {
				sendResult(callback, false, 4, "No user logged in", null);
			} else {
				params.put("app_uid", "" + user.getAppUid());
				params.put("app_token", user.getAppToken());
				SdkCore.getInstance().fillPackageInfo(params);
				params.put("id", uid);
				params.put("assoc_type", "" + dissocType);
				AccountDissociateThread thread = new AccountDissociateThread(this, callback, dissocType, params);
				thread.start();
			}
		}
	}

}
