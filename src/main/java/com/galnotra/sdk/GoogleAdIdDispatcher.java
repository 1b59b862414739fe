/*
 * Main-thread step that passes an advertising id fetched by GoogleAdIdFetcher to its bridge's
 * callGoogleAidReceived.
 */
package com.galnotra.sdk;

class GoogleAdIdDispatcher implements Runnable {

	final GoogleAdIdFetcher fetcher;
	final String adId;
	
	GoogleAdIdDispatcher(GoogleAdIdFetcher fetcher, String adId) {
		this.fetcher = fetcher;
		this.adId = adId;
	}
	
	@Override
	public void run() {
		fetcher.bridge.callGoogleAidReceived(adId);
	}
	
}
