/*
 * Runs one account-association request on a background thread. run posts params to the associate
 * endpoint and hands the reply to an AccountAssociateCallback that reads this thread's fields.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.SDKRemoteDomestic;

import java.util.Map;

public class AccountAssociateThread extends Thread {

	final SDKRemoteDomestic domestic;
	final RemoteCallback task;
	/**
	 * 0 updates the phone and 1 the e-mail on success; other values update nothing.
	 */
	final int associateType;
	final Map params;
	
	public AccountAssociateThread(SDKRemoteDomestic domestic, RemoteCallback task, int associateType, Map params) {
		this.domestic = domestic;
		this.task = task;
		this.associateType = associateType;
		this.params = params;
	}
	
	@Override
	public void run() {
		AccountAssociateCallback associateCallback = new AccountAssociateCallback(this);
		SdkCore.getInstance().getHttpsEngine().postToDefaultHostSimple("/api/sdk/account/associate", params, new ProxyCheckRequest(associateCallback, SdkConstants.ApiConstants.getPort(), "/api/sdk/account/associate", params));
	}

}
