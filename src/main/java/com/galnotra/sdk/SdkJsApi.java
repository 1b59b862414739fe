/*
 * Exposes SDK actions to a web page: methods tagged @JSCall map bridge names such as pay or faq to
 * LilithSDK calls, and each reads its arguments from a JSONObject that may be null. The
 * constructor registers an SDK observer and registers this object as customer-service listener, so
 * logout and notification counts flow back to the page through callJs. query_skus and
 * get_device_info answer through the ReceiverCallback. get_device_info gathers device and app
 * fields on the calling thread, then hands them to a DeviceInfoTask, which adds the advertising id
 * on another thread and delivers the result on the main thread.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.base.js.LilithSDKJSInterfaceClosure;
import com.galnotra.sdk.base.js.QuerySkusCallback;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkJsApi extends BaseJsHandler implements CustomerServiceInterface.CustomerServiceListener {

	public SdkJsApi(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
		super(activity, webView);
		
		// observer is a field initialiser, so it is already set when the constructor body runs
		// after super.
		LilithSDK.getInstance().addSDKObserver(observer);
		LilithSDK.getInstance().setCustomerServiceListener(this);
	}
	
	/**
	 * Most observer events are dropped here; only logout is forwarded to the page, as the logout
	 * receiver with null params.
	 */
	private final SDKObserver observer = new LilithSDKJSInterfaceClosure(this) {
		
		public void onInvokePayWaiting() {
			// not send to js
		}
		
		public void onInvokePayFailed() {
			// not send to js
		}
		
		public void onInvokePaySuccess() {
			// not send to js
		}
		
		public void onConnect(boolean connected) {
			// not send to js
		}
		
		public void onCancelLogin() {
			// not send to js
		}
		
		public void onLoginSuccess() {
		}
		
		public void onLoginFailure() {
		}

		public void onLoginWait() {
			
		}

		public void onLogoutSuccess() {
			callJs("logout", null);
		}
	};
	
	@JSCall(name = "set_language")
	public void setLanguage(JSONObject results, ReceiverCallback callback) {
		// Example: zh_TW splits into language zh and country TW, en gives a language-only Locale,
		// and any part after the second is ignored. A bare underscore splits into no parts, so no
		// locale is set.
		if (results != null) {
			if (results.has("language")) {
				String value = results.optString("language");
				String language = value;
				String country = null;
				String parts[] = value.split("_");
				if (parts.length > 0) {
					language = parts[0];
					if (parts.length > 1) {
						country = parts[1];
					}
					Locale locale = null;
					if (country != null) {
						locale = new Locale(language, country);
					} else {
						locale = new Locale(language);
					}
					LilithSDK.getInstance().setLocale(locale);
				}
			}
		}
	}
	
	@JSCall(name = "login")
	public void login(JSONObject results, ReceiverCallback callback) {
		// Passes whatever getActivity returns, which is null once the activity has been collected.
		LilithSDK.getInstance().startLogin(getActivity());
	}

	@JSCall(name = "query_skus")
	public void querySkus(JSONObject results, ReceiverCallback callback) {
		// productIds stays null when the key is absent or the array is empty, so the SDK receives
		// null rather than an empty array.
		String[] productIds = null;

		if (results != null) {
			if (results.has("productIds")) {
				JSONArray array = results.optJSONArray("productIds");
				if (array != null && array.length() > 0) {
					productIds = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						productIds[i] = array.optString(i);
					}
				}
			}
		}

		// Without a JS callback no QuerySkusCallback is made, but the query is still sent with a
		// null callback.
		QuerySkusCallback sdkCallback = null;
		if (callback != null) {
			sdkCallback = new QuerySkusCallback(this, callback, productIds);
		}
		LilithSDK.getInstance().querySkuItemDetails(productIds,
				sdkCallback);
	}

	@JSCall(name = "pay")
	public void pay(JSONObject results, ReceiverCallback callback) {
		// productId and ext stay null when their keys are missing; optString reads present values
		// as strings, so a number becomes its text.
		String productId = null;
		String ext = null;
		if (results != null) {
			if (results.has("productId")) {
				productId = results.optString("productId");
			}
			if (results.has("ext")) {
				ext = results.optString("ext");
			}
		}
		LilithSDK.getInstance().startPay(getActivity(), productId, ext);
	}
	
	/**
	 * Converts page params into a Bundle. Tags become a string list under tags, and each entry of
	 * attributes becomes a typed extra under its own key. Whole numbers parsed by org.json arrive
	 * as Integer or Long and decimals as Double, so each keeps its type. Values of other types,
	 * such as nested objects, arrays or JSON null, are skipped.
	 */
	private Bundle buildBundle(JSONObject params) {
		Bundle bundle = new Bundle();
		if (params != null) {
			// tags
			if (params.has("tags")) {
				JSONArray array = params.optJSONArray("tags");
				if (array != null && array.length() > 0) {
					ArrayList<String> tags = new ArrayList<String>();
					String tag = null;
					for(int index = 0; index < array.length(); index++) {
						tag = array.optString(index);
						if (tag != null) {
							tags.add(tag);
						}
					}
					bundle.putStringArrayList("tags", tags);
				}
			}
			// attrs
			if (params.has("attributes")) {
				JSONObject obj = params.optJSONObject("attributes");
				if (obj != null) {
					Iterator<String> keys = obj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						Object value = obj.opt(key);
						if (value instanceof String) {
							bundle.putString(key, (String) value);
						} else if (value instanceof Integer) {
							bundle.putInt(key, (Integer) value);
						} else if (value instanceof Double) {
							bundle.putDouble(key, (Double) value);
						} else if (value instanceof Long) {
							bundle.putLong(key, (Long) value);
						} else if (value instanceof Boolean) {
							bundle.putBoolean(key, (Boolean) value);
						}
					}
				}
			}
		}
		return bundle;
	}
	
	@JSCall(name = "faq")
	public void showFAQs(JSONObject results, ReceiverCallback callback) {
		// faq and conversation share buildBundle, so tags and attributes reach both help screens
		// in the same form.
		LilithSDK.getInstance().showFAQs(getActivity(), buildBundle(results));
	}
	
	@JSCall(name = "conversation")
	public void showConversation(JSONObject results, ReceiverCallback callback) {
		LilithSDK.getInstance().showConversation(getActivity(), buildBundle(results));
	}
	
	@JSCall(name = "ua_report")
	public void uaReport(JSONObject results, ReceiverCallback callback) {
		if (results != null) {
			// optString yields an empty string for a missing token or name, and the report is
			// still sent. args stays null unless a non-empty array is given.
			String token = results.optString("token");
			String name = results.optString("name");
			String[] args = null;
			if (results.has("args")) {
				JSONArray array = results.optJSONArray("args");
				if (array != null && array.length() > 0) {
					args = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						args[i] = array.optString(i);
					}
				}
			}
			LilithSDK.getInstance().report(name, token, args);
		}
	}
	
	@JSCall(name = "ua_report_revenue")
	public void uaReportRevenue(JSONObject results, ReceiverCallback callback) {
		if (results != null) {
			String token = results.optString("token");
			String name = results.optString("name");
			String currency = results.optString("currency");
			// optDouble gives NaN when revenue is missing or not numeric, and that NaN is passed
			// on unchanged.
			double revenue = results.optDouble("revenue");
			String[] args = null;
			if (results.has("args")) {
				JSONArray array = results.optJSONArray("args");
				if (array != null && array.length() > 0) {
					args = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						args[i] = array.optString(i);
					}
				}
			}
			LilithSDK.getInstance().reportWithRevenue(name, token, currency, revenue, args);
		}
	}
	
	@JSCall(name = "get_device_info")
	public void getDeviceInfo(JSONObject results, ReceiverCallback callback) {
		// The OS fields are set even without an activity; the app fields below need one, and the
		// advertising id is added later on a worker thread.
		JSONObject jo = new JSONObject();
		try {
			jo.put("os_version", DeviceUtils.getOSVersion());
			jo.put("os_type", "android");
			jo.put("device_model", DeviceUtils.getDeviceModel());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Activity activity = getActivity();
		if (activity != null) {
			try {
				jo.put("package_name", activity.getPackageName());
				jo.put("android_id", DeviceUtils.getAndroidId(activity));
				// The page reads the version code as a string under the key app_versoin, spelled
				// exactly so.
				jo.put("app_versoin",
						String.valueOf(AppUtils.getVersionCode(activity)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Config values missing from the app come back null and their keys are left out, so
			// the page must treat app_id, game_id and channel_id as optional.
			String appKey = AppUtils.getConfigValue(activity, "lilith_sdk_app_id",
					null);
			if (appKey != null) {
				try {
					jo.put("app_id", appKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String productKey = AppUtils.getConfigValue(activity,
					"lilith_sdk_game_id", null);
			if (productKey != null) {
				try {
					jo.put("game_id", productKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String channelId = AppUtils.getChannelID(activity);
			if (channelId != null) {
				try {
					jo.put("channel_id", channelId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Google Ad Id
		new DeviceInfoTask(this, jo, activity, callback).start();
		
	}

	@JSCall(name = "terms_of_service")
	public void showTermsOfService(JSONObject results, ReceiverCallback callback) {
		LilithSDK.getInstance().startProtocolView(getActivity());
	}

	@JSCall(name = "report")
	public void report(JSONObject results, ReceiverCallback callback) {
		if (results != null) {
			// Sent at once through reportToLilithImmediate; a missing name becomes an empty string
			// and args stays null without a non-empty array.
			String name = results.optString("name");
			String[] args = null;
			if (results.has("args")) {
				JSONArray array = results.optJSONArray("args");
				if (array != null && array.length() > 0) {
					args = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						args[i] = array.optString(i);
					}
				}
			}
			
			LilithSDK.getInstance().reportToLilithImmediate(name, args);
		}
	}

	@Override
	public void onReceiveNotification(int count) {
		// For a count of 3 the page receives receive_notification with '{"count":3}'.
		JSONObject obj = new JSONObject();
		try {
			obj.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callJs("receive_notification", obj);
	}
}
