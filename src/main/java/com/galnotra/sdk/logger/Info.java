/*
 * Static lookups gather device, telephony, network, locale, hardware and app-package facts. Each
 * returns null, false or 0 when there is no Context, a permission is not granted, or a source
 * can't be read. Telephony lookups check READ_PHONE_STATE for this process before touching
 * TelephonyManager. Advertising-ID lookups go through AdvertisingIdProvider, and getGoogleAdId
 * caches the first non-null ID in a per-package SharedPreferences file. Hardware facts come from
 * text files under /sys and /proc, parsed line by line with regular expressions.
 */
package com.galnotra.sdk.logger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galnotra.sdk.AdvertisingIdProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Info {

	/**
	 * 获得IMEI，需要权限：android.permission.READ_PHONE_STATE
	 * 
	 * @param context
	 * @return  maybe null when no phone feature or READ_PHONE_STATE permission is not granted
	 */
    @SuppressLint("MissingPermission")
    public static final String getDeviceId(Context context) {
        String deviceId = null;
        // The permission is checked against this process's own pid and uid, so the result reflects
        // what the app itself was granted. When the check fails, null is returned without asking
        // TelephonyManager.
        if (context != null && context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) 
            	deviceId = tm.getDeviceId();
        }
        return deviceId;
    }

	/**
	 * Reads Settings.Secure.ANDROID_ID with no permission check; a null context gives null.
	 */
	public static final String getAndroidId(Context context) {
		String androidId = null;
		if(context != null) {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	public static final String getGoogleAdId(final Context context) {
		String adid = null;
		// The preference file is named after the package plus ".device_info", for example
		// "com.example.app.device_info", so each app keeps its own cache.
		final SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + ".device_info",Context.MODE_PRIVATE);
		// The test is on key presence, so once an ID is stored the provider is not queried again
		// here. A null result is never stored, so a failed lookup is retried on the next call.
		if(sharedPref.contains("google_aid")) {
			adid = sharedPref.getString("google_aid", null);
		} else {
			adid = getGoogleAdIdInstantly(context);
			if(adid != null) {
				sharedPref.edit().putString("google_aid", adid).apply();
			}
		}
		if(adid != null) {
			adid = adid.trim();
		}
		return adid;
	}

	/**
	 * Queries the provider on every call without caching. Any exception is printed and treated as
	 * no info, which yields null.
	 */
	public static final String getGoogleAdIdInstantly(final Context context) {
    	String adid = null;
    	AdvertisingIdProvider.AdIdInfo info = null;
    	try {
			info = AdvertisingIdProvider.getAdvertisingIdInfo(context);
		} catch(Exception e){
			e.printStackTrace();
		}
    	if (info != null) {
    	    adid = info.getId();
			if(adid != null) {
				adid = adid.trim();
			}
		}
    	return adid;
	}

	/**
	 * Returns the provider's limit-ad-tracking flag, defaulting to false when the provider throws
	 * or returns no info.
	 */
	public static final boolean isLimitAdTrackingEnabled(Context context) {
		boolean isTrackingEnable = false;
		AdvertisingIdProvider.AdIdInfo info = null;
		try {
			info = AdvertisingIdProvider.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(info != null) {
			isTrackingEnable = info.isLimitAdTrackingEnabled();
		}
		return isTrackingEnable;
	}
    
    /**
	 * 
	 * @param context
	 * @return  maybe null when no phone feature or READ_PHONE_STATE permission is not granted
	 */
    @SuppressLint("MissingPermission")
    public static final String getSerialNumber(Context context) {
        String serial = null;
        // Same permission gate as getDeviceId, but returns the SIM serial number.
        if (context != null && context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) 
            	serial = tm.getSimSerialNumber();
        }
        return serial;
    }
    
    /**
     * 获得运营商，需要权限：android.permission.READ_PHONE_STATE
     * 
     * @param context 
	 * @return  maybe null when no phone feature or READ_PHONE_STATE permission is not granted
     */
    public static final String getDeviceCarrier(Context context) {
    	String name = null;
    	// Returns the network operator name under the same READ_PHONE_STATE gate.
    	if(context != null && context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null)
            	name = telephonyManager.getNetworkOperatorName();
    	}
    	return name;
    }
    
    /**
     * 
     * @param context
     * @return  null when can't get mac address
     */
    public static final String getMacAddress(Context context) {
    	String mac = null;
    	// Sources are tried in order: the sysfs wlan0 file, then eth0, then WifiManager; the first
    	// non-null value wins. Trim strips the trailing newline of the sysfs file. An existing but
    	// empty file gives "", which still ends the chain.
    	String address = loadAddress("wlan0");
    	if(address != null) {
    		mac = address.trim();
    	} else if((address = loadAddress("eth0")) != null) {
    		mac = address.trim();
    	} else {
    		if(context != null) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo info = wifiManager.getConnectionInfo();
					if (info != null) {
						String macAddress = info.getMacAddress();
						if (macAddress != null)
							mac = macAddress.trim();
					}
				}
			}
    	}
    	return mac;
    }

	/**
	 * Returns the whole content of /sys/class/net/<name>/address, for example
	 * "/sys/class/net/wlan0/address". A missing file raises FileNotFoundException, an IOException,
	 * so it ends in the null return below.
	 */
	private static final String loadAddress(String interfaceName) {
		BufferedReader reader = null;
		try {
			String filePath = "/sys/class/net/" + interfaceName + "/address";
			StringBuilder sb = new StringBuilder(1000);
			reader = new BufferedReader(new FileReader(filePath), 1024);
			char[] buffer = new char[1024];
			int readc = -1;
			// Reads in 1024-char chunks, appending only the readc chars actually filled on each
			// pass.
			while ((readc = reader.read(buffer)) != -1) {
				String str = String.valueOf(buffer, 0, readc);
				sb.append(str);
			}
			return sb.toString();
		} catch (IOException e) {
			// interface not present or not readable
		} finally {
			// The reader is closed in finally so the file handle is released on success and on
			// error alike.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
    
    /**
     * 获得网络类型
     * 
     * @param context
     * @return
     */
    public static final String getNetworkType(Context context) {
		NetworkInfo activeNetwork = getNetworkInfo(context);
		// getTypeName gives the NetworkInfo type label, such as "WIFI" or "MOBILE"; null when
		// there is no active network.
		return activeNetwork == null ? null : activeNetwork.getTypeName();
    }
    
    /**
     * 获得当前活动网络信息
     * 
     * @param context
     * @return
     */
    public static final NetworkInfo getNetworkInfo(Context context) {
		// Null when the context is null or the system reports no active network.
		NetworkInfo activeNetwork = null;
		if (context == null) {
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetwork = connectivityManager.getActiveNetworkInfo();
		}
		return activeNetwork;
    }
    
    /**
     * 获得手机的IMSI,需要权限：android.permission.READ_PHONE_STATE
     * 
     * @param context
	 * @return  maybe null when no phone feature or READ_PHONE_STATE permission is not granted
     */
    @SuppressLint("MissingPermission")
	public static final String getIMSI(Context context) {
    	String imsi = null;
		// Returns the subscriber ID (IMSI) under the READ_PHONE_STATE gate.
		if (context != null && context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
		}
        return imsi;
    }
    
    /**
     * 获得手机类型，值为平板、手机
     * tablet、 phone
     * 
     * @param context
     * @return  maybe null if context is null
     */
    public static final String getDeviceType(Context context) {
		String deviceType = null;
		if (context == null) {
		} else {
			final Configuration configuration = context.getResources().getConfiguration();
			// Masks the size bits out of screenLayout: SMALL and NORMAL map to "phone", LARGE and
			// XLARGE to "tablet". UNDEFINED or any other value leaves null even with a valid
			// context.
			int screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			switch (screenLayout) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				deviceType = "phone";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				deviceType = "tablet";
				break;
			}
		}
		return deviceType;
    }
    

    /**
     * 手机的品牌
     * 
     * @return
     */
    public static final String getDeviceBrand() {
        return android.os.Build.BRAND;
    }
    
    /**
     * 获得手机的型号
     * 
     * @return
     */
    public static final String getDeviceModel() {
        return android.os.Build.MODEL;
    }
	
	/**
	 * 获得系统区域设置
	 * 
	 * @param context
	 * @return  maybe null if context is null
	 */
	public static final Locale getLocal(Context context) {
		// Reads the primary locale field of the current resource configuration.
		return context == null ? null : context.getResources().getConfiguration().locale;
	}

	/**
	 * 获得系统语言<br>
	 * 返回值例如"en"
	 * 
	 * @param context
	 * @return  maybe null if context is null or get null for locale.getLanguage
	 */
	public static final String getLocalLanguage(Context context) {
		final Locale locale = getLocal(context);
		return locale == null ? null : locale.getLanguage();
	}
	
	/**
	 * 操作系统的版本
	 * 
	 * @return
	 */
	public static final String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 国际化时区名
	 * 例如 中国的是："中国标准时间"
	 * 
	 * @return
	 */
	public static final String getTimezoneName() {
		java.util.TimeZone tz = java.util.TimeZone.getDefault();
		// getDisplayName() uses the default locale and the long, non-daylight form of the zone
		// name.
		return tz == null ? null : tz.getDisplayName();
	}

    /**
     * CPU 型号（Hardware / model name / Processor 字段）
     * 
     * @return  null when object can't be acquired or can't find useful info from system
     */
	public static final String getCPUModel() {
		// Each line is tested against the three patterns in turn, and the first line matching any
		// of them wins. Example: "Hardware : XYZ" gives "XYZ". The hardware and model-name
		// patterns ignore case through character classes; "Processor" must match exactly.
		File file = new File("/proc/cpuinfo");
		if (file.exists()) {
			BufferedReader reader = null;
			String cpuModel = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				while ((line = reader.readLine()) != null) {
					Pattern pattern = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)");
					Matcher matcher = pattern.matcher(line);
					if (matcher.matches()) {
						cpuModel = matcher.group(1);
						break;
					}
					// Exactly one whitespace character must separate "model" and "name".
					pattern = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)");
					matcher = pattern.matcher(line);
					if (matcher.matches()) {
						cpuModel = matcher.group(1);
						break;
					}
					pattern = Pattern.compile("Processor\\s*:\\s*(.*)");
					matcher = pattern.matcher(line);
					if (matcher.matches()) {
						cpuModel = matcher.group(1);
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			// Null when no line matched or reading failed.
			return cpuModel;
		} else {
		}
		return null;
	}
	
	/**
	 * 内存总量，单位kB
	 * 
	 * @return  0 when acqire failed
	 */
	@SuppressWarnings("resource")
	public static final long getTotalMemorySize() {
		File file = new File("/proc/meminfo");
		if (file.exists()) {
			BufferedReader reader = null;
			long retVal = 0;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				while ((line = reader.readLine()) != null) {
					// For "MemTotal:     3809036 kB" the greedy \s* takes the spaces, the lazy
					// group captures "3809036", and the result is 3809036. matches() requires the
					// line to end at "kB".
					Pattern pattern = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]");
					Matcher matcher = pattern.matcher(line);
					if (matcher.matches()) {
						String mem = matcher.group(1);
						retVal = Long.parseLong(mem);
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				// A capture that isn't a plain number is caught here, leaving retVal at 0.
				e.printStackTrace();
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return retVal;
		} else {
			return 0;
		}
	}

	/**
	 * Reads versionCode from this package's PackageInfo; 0 when the context is null or the package
	 * can't be found.
	 */
	public static final int getVersionCode(final Context cxt) {
		int code = 0;
		if(cxt != null) {
			try {
				PackageInfo pi = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
				if(pi != null) {
					code = pi.versionCode;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	/**
	 * Reads versionName the same way; null when the context is null or the package can't be found.
	 */
	public static final String getVersionName(final Context cxt) {
		String name = null;
		if(cxt != null) {
			try {
				PackageInfo pi = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
				if(pi != null) {
					name = pi.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return name;
	}
}
