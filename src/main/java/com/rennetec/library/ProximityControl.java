/*
 * Static entry points for the host app, each turning a call into an Intent. Scan, mapped-event and
 * notification requests start ProximityActivity with an action string and extras. Service start
 * and stop target ProximityService with a command extra, and a permission result is broadcast.
 * ProximityService.prepareForAction runs before some of the activity starts, and configureService
 * writes settings to ConfigStorage before applying them to ServiceController.
 */
package com.rennetec.library;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;

public class ProximityControl implements Serializable {
	public static void setLocale(Context context, String locale) {
		ProximityService.setLocale(context, locale);
	}

	public static void processMappedEvent(Context context, String id) {
		ProximityService.prepareForAction();
		Intent intent = new Intent(context, ProximityActivity.class);
		
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that isn't an Activity,
		// such as a service or receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("application-mapped-event-action");
		intent.putExtra("eventId",id);
		context.startActivity(intent);
	}

	public static void processScan(Context context, String barcode) {
		Intent intent = new Intent(context, ProximityActivity.class);
		intent.setAction("application-scan-action");
		intent.putExtra("code",barcode);
		context.startActivity(intent);
	}

	public static void processScanAsNotification(Context context, String barcode) {
		Intent intent = new Intent(context, ProximityActivity.class);
		intent.setAction("application-scan-action");
		intent.putExtra("code",barcode);
		// Same action as processScan; the extra flag marks that the scan is to be shown as a
		// notification.
		intent.putExtra("as-notification", true);
		ProximityService.prepareForAction();
		context.startActivity(intent);
	}

	public static void cancelScanAsNotification(Context context, String barcode) {

		Intent intent = new Intent(context, ProximityActivity.class);
		intent.setAction("application-cancel-scan-action");
		intent.putExtra("code",barcode);
		ProximityService.prepareForAction();
		context.startActivity(intent);
	}

	public static void startService(Context context) {
		Intent intent = new Intent(context, ProximityService.class);
		intent.setAction("com.smartwhere.proximity.servicecommand");
		// The "bootstrap" command is the same one ProximityServiceManager sends when auto start is
		// on.
		intent.putExtra("command", "bootstrap");
		context.startService(intent);
	}

	public static void stopService(Context context) {
		Intent intent = new Intent(context, ProximityService.class);
		intent.setAction("com.smartwhere.proximity.servicecommand");
		intent.putExtra("command", "stop");
		context.stopService(intent);
	}

	public static void fireNotification(Context context, ProximityNotification note) {
		Intent intent = new Intent(context, ProximityActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("proximity-notification");
		intent.putExtra("proximityNotification", note);
		context.startActivity(intent);
	}

	public static void configureService(Context context, HashMap<String, String> map) {
		ConfigStorage.saveConfig(context, map);
		// Reloading from storage rather than passing the map gives the controller the same
		// settings a later boot-time load would read.
		ServiceController.getInstance().configure(ConfigStorage.loadConfig(context));
	}

	public static String getLocale(Context context) {
		return ProximityService.getLocale(context);
	}

	public static void setPermissionRequestResult(Context context, boolean requestResult) {
		Intent intent = new Intent("com.smartwhere.proximity.permissionRequestResult");
		// The result travels as the string "true" or "false", not as a boolean extra.
		intent.putExtra("com.smartwhere.proximity.permissionRequestResult", requestResult?"true":"false");
		context.sendBroadcast(intent);
	}

}
