/*
 * Collects device identifiers and hardware, network, locale and CPU facts through static methods,
 * most of which return null, false or 0 instead of throwing when a source is missing. Telephony
 * values first check the READ_PHONE_STATE permission. The advertising ID is cached in a
 * per-package preferences file. CPU and memory data come from parsing /proc files, and ABI data
 * comes from parsing getprop output through the nested SystemPropertyReader. Two fallback unique
 * IDs, one for devices marked odd and one for emulators, are each kept in private preferences and
 * in a ProtocolReader properties file, so either copy can restore the other; when both are empty a
 * new ID is generated with SecureRandom.
 */
package com.galnotra.sdk.common.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galnotra.sdk.AdvertisingIdProvider;
import com.galnotra.sdk.ProtocolReader;
import com.galnotra.sdk.SdkConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static-only helper whose only shared state is the constant tables, the SecureRandom instance and
 * the getprop path.
 */
public final class DeviceUtils {

    /**
     * Returns null when the context is null, the phone-state permission is not granted, or no
     * telephony service is available; otherwise it returns whatever TelephonyManager reports.
     */
    public static final String getDeviceId(Context context) {
        String deviceId = null;
        if (context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = (tm == null ? null : tm.getDeviceId());
            }
        }
        return deviceId;
    }

    /**
     * Null only for a null context; otherwise the value comes from the secure settings provider as
     * is.
     */
    public static final String getAndroidId(Context context) {
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * Unlike most methods here, the context must be non-null because it is used directly. A cache
     * miss queries the provider, and only a non-null result is stored, so a failed lookup is tried
     * again on the next call instead of caching the failure.
     */
    public static final String getGoogleAdId(Context context) {
        String id = null;

        SharedPreferences deviceCachePreferences = context.getSharedPreferences(
                context.getPackageName() + ".device_info",
                Context.MODE_PRIVATE);
        final String GOOGLE_AID_KEY = "google_aid";
        if (deviceCachePreferences.contains(GOOGLE_AID_KEY)) {
            id = deviceCachePreferences.getString(GOOGLE_AID_KEY, null);
        } else {
            id = getGoogleAdIdInstantly(context);
            if (id != null) {
                // The apply call writes asynchronously, so a second call made right away can still
                // see a cache miss and query the provider again.
                deviceCachePreferences.edit().putString(GOOGLE_AID_KEY, id).apply();
            }
        }
        return id != null ? id.trim() : null;
    }

    /**
     * Skips the cache and queries the provider on every call. Any exception from the lookup is
     * printed, and the method then returns null.
     */
    public static final String getGoogleAdIdInstantly(Context context) {
        String id = null;
        AdvertisingIdProvider.AdIdInfo advertisingIdInfo = null;
        try {
            advertisingIdInfo = AdvertisingIdProvider.getAdvertisingIdInfo(context);
        } catch (Exception t) {
            t.printStackTrace();
        }
        if (advertisingIdInfo != null) {
            id = advertisingIdInfo.getId();
        }
        return id != null ? id.trim() : null;
    }

    /**
     * Queries the provider again on each call. A failed lookup or a null result reports false, so
     * tracking counts as not limited.
     */
    public static final boolean isLimitAdTrackingEnabled(Context context) {
        AdvertisingIdProvider.AdIdInfo advertisingIdInfo = null;
        try {
            advertisingIdInfo = AdvertisingIdProvider.getAdvertisingIdInfo(context);
        } catch (Exception t) {
            t.printStackTrace();
        }
        return (advertisingIdInfo == null ? false : advertisingIdInfo.isLimitAdTrackingEnabled());
    }

    /**
     * Uses the same null and permission guards as getDeviceId, but returns the SIM serial instead.
     */
    public static final String getSerialNumber(Context context) {
        String serial = null;
        if (context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                serial = (tm == null ? null : tm.getSimSerialNumber());
            }
        }
        return serial;
    }

    /**
     * Uses the same guards as getDeviceId and returns the network operator name.
     */
    public static final String getDeviceCarrier(Context context) {
        String carrier = null;
        if (context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                carrier = (tm == null ? null : tm.getNetworkOperatorName());
            }
        }
        return carrier;
    }

    /**
     * Checks the sysfs files for wlan0 and then eth0 before asking WifiManager, so the first
     * readable address file wins. Trimming removes surrounding whitespace such as the file's
     * trailing newline. If the wlan0 file is empty, its read still returns a non-null empty
     * string, so an empty string is returned and eth0 is never tried.
     */
    public static final String getMacAddress(Context context) {
        String address = readNetAddress("wlan0");
        if (address != null) {
            return address.trim();
        }

        address = readNetAddress("eth0");
        if (address != null) {
            return address.trim();
        }

        // The context is needed only for the WifiManager fallback, so a null context still allows
        // the sysfs reads above.
        if (context == null) {
            // not enough info.
            return null;
        }

        // Fall back to the official API.
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        if (wifiInfo != null) {
            address = wifiInfo.getMacAddress();
            if (address != null) {
                return address.trim();
            }
        }

        return null;
    }

    /**
     * Reads the whole of /sys/class/net/<name>/address in chunks of 1024 characters. A missing
     * interface throws an IOException, which is swallowed, so the method returns null.
     */
    private static final String readNetAddress(String interfaceName) {
        String address = null;
        BufferedReader reader = null;
        try {
            String path = "/sys/class/net/" + interfaceName + "/address";
            StringBuilder fileData = new StringBuilder(1000);
            reader = new BufferedReader(new FileReader(path), 1024);
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            address = fileData.toString();
        } catch (IOException e) {
            // interface not available
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return address;
    }

    /**
     * Returns the type name of the active network, or null when there is no context or no active
     * network.
     */
    public static final String getNetworkType(Context context) {
        NetworkInfo ni = getNetworkInfo(context);
        return (ni == null ? null : ni.getTypeName());
    }

    public static final NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }

        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connManager.getActiveNetworkInfo();
        return ni;
    }

    /**
     * Returns null early for a null context or a missing phone-state permission; otherwise it
     * returns the subscriber ID from TelephonyManager.
     */
    public static final String getIMSI(Context context) {
        String imsi = null;
        if (context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        }
        return imsi;
    }

    /**
     * Maps the screen-size bucket to phone (small, normal) or tablet (large, xlarge). An undefined
     * size, or a null context, gives null.
     */
    public static final String getDeviceType(Context context) {
        String type = null;
        if (context != null) {
            // The mask keeps only the size bits of screenLayout, which also carries other layout
            // flags, so those flags cannot affect the switch.
            switch(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    type = "phone"; break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    type = "phone"; break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    type = "tablet"; break;
                case 4: // Configuration.SCREENLAYOUT_SIZE_XLARGE
                    type = "tablet"; break;
            }
        }
        return type;
    }

    public static final String getDeviceBrand() {
        return Build.BRAND;
    }

    public static final String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Uses the configuration's primary locale and returns null only for a null context.
     */
    public static final Locale getLocal(Context context) {
        if (context == null) {
            return null;
        }

        Locale locale = context.getResources().getConfiguration().locale;
        return locale;
    }

    public static final String getLocalLanguage(Context context) {
        String lang = null;
        Locale locale = getLocal(context);
        if (locale != null) {
            lang = locale.getLanguage();
        }
        return lang;
    }

    public static final String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the long standard-time name of the default zone in the default locale, not the
     * zone's ID.
     */
    public static final String getTimezoneName() {
        String name = null;
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            name = tz.getDisplayName();
        }
        return name;
    }

    /**
     * Reads the input line by line and stops at the first line whose key is Hardware or model name
     * (any case) or exactly Processor, then returns the text after the colon. Because the loop
     * breaks at the first matching line of any kind, the earliest such line in the file decides
     * the result, whatever its key. It returns null when nothing matches or the reader is null.
     * Closing the BufferedReader also closes the reader passed in.
     */
    private static final String parseCpuInfo(Reader reader) {
        String cpuInfo = null;

        if (reader != null) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(reader);
                for (String line = null; (line = br.readLine()) != null;) {
                    // Each whole line must match. For example, "Hardware : Qualcomm" gives
                    // "Qualcomm". The model name pattern requires exactly one whitespace character
                    // between the two words.
                    Pattern p = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)");
                    Matcher m = p.matcher(line);
                    if (m.matches()) {
                        cpuInfo = m.group(1);
                        break;
                    }

                    p = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)");
                    m = p.matcher(line);
                    if (m.matches()) {
                        cpuInfo = m.group(1);
                        break;
                    }

                    p = Pattern.compile("Processor\\s*:\\s*(.*)");
                    m = p.matcher(line);
                    if (m.matches()) {
                        cpuInfo = m.group(1);
                        break;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return cpuInfo;
    }

    /**
     * Returns null when /proc/cpuinfo does not exist. parseCpuInfo takes ownership of the
     * FileReader and closes it.
     */
    public static final String getCPUModel() {
        String cpuInfo = null;

        File cpuFile = new File("/proc/cpuinfo");
        if (cpuFile.exists()) {
            Reader reader = null;
            try {
                reader = new FileReader(cpuFile);
                cpuInfo = parseCpuInfo(reader);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return cpuInfo;
    }

    /**
     * Reads the same data through the standard output of a spawned cat process. A failed exec is
     * printed, and the method then returns null.
     */
    public static final String getCPUModelStrictly() {
        String cpuInfo = null;
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            cpuInfo = parseCpuInfo(new InputStreamReader(process.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cpuInfo;
    }

    // returns MemTotal from /proc/meminfo, in kB.
    public static final long getTotalMemorySize() {
        // Returns 0 when the file is missing, no MemTotal line matches, or the number fails to
        // parse.
        File meminfoFile = new File("/proc/meminfo");
        if (!meminfoFile.exists()) {
            return 0;
        }

        long totalSize = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(meminfoFile));
            for (String line = null; (line = reader.readLine()) != null; ) {
                // The lazy group stops before the spaces ahead of kB. For example, "MemTotal:
                // 3855000 kB" gives group 1 as "3855000", which parses to 3855000.
                Pattern p = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]");
                Matcher m = p.matcher(line);
                if (m.matches()) {
                    String temp = m.group(1);
                    totalSize = Long.parseLong(temp);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return totalSize;
    }

    /**
     * Regexes matched against the whole parsed CPU string. For example, "Intel(R) Core(TM)
     * i5-4570" or any string starting with Genuine marks an emulator.
     */
    private static final String[] emulatorCpuPatterns = {
            "^Genuine.*$",
            "^Intel\\(R\\)\\s+Core\\(TM\\).*$",
    };
    /**
     * Compared case-insensitively against the whole of Build.MODEL.
     */
    private static final String[] emulatorModelNames = {
            "virtual machine",
            "Shouyoudao",
    };
    /**
     * Prefers the cat-based CPU read and falls back to reading the file directly only when that
     * result is empty. If both reads are empty, the model is never checked and the result is
     * false. The result is a boxed Boolean that is never null. Each call spawns a process.
     */
    public static final Boolean isEmulator() {
        boolean isEmulator = false;
        String cpu = getCPUModelStrictly();
        if (TextUtils.isEmpty(cpu)) {
            cpu = getCPUModel();
        }
        if (!TextUtils.isEmpty(cpu)) {
            String raw = null;
            for (String e : emulatorCpuPatterns) {
                if (Pattern.compile(e).matcher(cpu).matches()) {
                    isEmulator = true;
                    break;
                }
            }

            raw = android.os.Build.MODEL;
            // may :"Shouyoudao", "virtual machine"
            for (String m : emulatorModelNames) {
                if (m.equalsIgnoreCase(raw)) {
                    isEmulator = true;
                    break;
                }
            }
        }

        return isEmulator;
    }

    /**
     * Sets the odd-device flag with a synchronous commit. getOddDeviceCompatUniqueId returns null
     * until this has run for the same preferences file.
     */
    public static final void setStatusToOddDevice(Context context) {
        if (context != null) {
            SharedPreferences oddDevicePref = context.getSharedPreferences(
                    SdkConstants.PrefKeys.ODD_DEVICE_KEY,
                    Context.MODE_PRIVATE);
            oddDevicePref.edit().putBoolean("is_odd_device", true).commit();
        }
    }

    /**
     * For a device marked odd, this looks for the ID in preferences first, then in the properties
     * file, and otherwise generates a new one. It returns null for a null context or a device that
     * is not marked.
     */
    public static final String getOddDeviceCompatUniqueId(Context context) {
        String uuid = null;
        if (context != null) {
            SharedPreferences oddDevicePref = context.getSharedPreferences(
                    SdkConstants.PrefKeys.ODD_DEVICE_KEY,
                    Context.MODE_PRIVATE);
            final boolean isOddDevice = (oddDevicePref != null && oddDevicePref.getBoolean("is_odd_device", false));
            if (isOddDevice) {
                uuid = oddDevicePref.getString("uuid", null);

                boolean restoredNow = false;
                if (uuid == null || uuid.length() <= 0) {
                    Properties props = ProtocolReader.readProperties(ProtocolReader.getOddDeviceFile());
                    if (props != null) {
                        uuid = props.getProperty(oddDeviceUuidKey);
                        if (uuid != null && uuid.length() > 0) {
                            restoredNow = true;
                        }
                    }
                }

                // A value restored from the file is copied only into preferences, because the file
                // already holds it.
                if (restoredNow) { // if restored from odd_device file
                    if (oddDevicePref != null) {
                        oddDevicePref.edit().putString("uuid", uuid).commit();
                    }

                } else { // Now generate a uuid and save it.
                    // This check stops a value already found in preferences from being replaced.
                    // Generation happens only when neither store has an ID, and the new ID is
                    // written to both so that either can restore the other later.
                    if (uuid == null || uuid.length() <= 0) {
                        uuid = generateOddDeviceUuid();

                        if (oddDevicePref != null) {
                            oddDevicePref.edit().putString("uuid", uuid).commit();
                        }
                        Properties oddDeviceFile = new Properties();
                        oddDeviceFile.put(oddDeviceUuidKey, uuid);
                        ProtocolReader.writeProperties(oddDeviceFile, ProtocolReader.getOddDeviceFile(), false);
                    }
                }
            }
        }
        return uuid;
    }

    /**
     * Key used in the emulator properties file, separate from the "uuid" key used in preferences.
     */
    private static final String emulatorUuidKey = "emulator_uuid";
    /**
     * On a real device this returns the Android ID. On an emulator it runs the same chain as the
     * odd-device ID (preferences, then file, then a new ID). Here preferences are read only when
     * their is_emulator flag is set, and both the restore and generate paths set that flag.
     */
    public static final String getEmulatorCompatUniqueId(Context context) {
        String uuid = null;
        if (context != null) {
            if (!isEmulator()) {
                uuid = getAndroidId(context);

            } else {
                final String isEmulatorKey = "is_emulator";
                final String uuidKey = "uuid";

                SharedPreferences emulatorPref = context.getSharedPreferences(
                        SdkConstants.PrefKeys.EMULATOR_KEY,
                        Context.MODE_PRIVATE);
                if (emulatorPref != null &&emulatorPref.getBoolean(isEmulatorKey, false)) {
                    uuid = emulatorPref.getString(uuidKey, null);
                }

                boolean restoredNow = false;
                if ((uuid == null || uuid.length() == 0)) {
                    Properties props = ProtocolReader.readProperties(ProtocolReader.getEmulatorFile());
                    if (props != null) {
                        uuid = props.getProperty(emulatorUuidKey);
                        if (uuid != null && uuid.length() > 0) {
                            restoredNow = true;
                        }
                    }
                }

                if (restoredNow) { // if restored from emulator file
                    if (emulatorPref != null) {
                        emulatorPref.edit().putBoolean(isEmulatorKey, true).putString(uuidKey, uuid).commit();
                    }

                } else { // Now generate a uuid, and save it.
                    if (uuid == null || uuid.length() == 0) {
                        uuid = generateEmulatorUuid();

                        if (emulatorPref != null) {
                            emulatorPref.edit().putBoolean(isEmulatorKey, true).putString(uuidKey, uuid).commit();
                        }
                        Properties profile = new Properties();
                        profile.put(emulatorUuidKey, uuid);
                        ProtocolReader.writeProperties(profile, ProtocolReader.getEmulatorFile(), false);
                    }
                }
            }
        }
        return uuid;
    }

    /**
     * Shared random source for both kinds of generated ID.
     */
    private static final SecureRandom secureRandom = new SecureRandom();
    /**
     * Builds "EMU-" followed by 20 hex characters, two per random byte, for 24 characters in
     * total. For example, bytes 0x0F and 0xA7 first give "EMU-0FA7...".
     */
    private static final String generateEmulatorUuid() {
        byte[] data = new byte[10];
        secureRandom.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        sb.append("EMU-");
        for (byte u : data) {
            sb.append(toHex(u));
        }

        return sb.toString();
    }

    /**
     * Same layout as generateEmulatorUuid, with its own prefix instead of "EMU-".
     */
    private static final String generateOddDeviceUuid() {
        byte[] data = new byte[10];
        secureRandom.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        sb.append("LLH-");
        for (byte u : data) {
            sb.append(toHex(u));
        }

        return sb.toString();
    }

    /**
     * Only the first 16 entries can be reached, because toHex masks each index to the range 0 to
     * 15.
     */
    private static final char[] hexDigits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static String toHex(byte data) {
        char[] out = new char[2];
        // The mask removes the sign extension that >> causes on a negative byte. For example, 0xA7
        // (-89) >> 4 is -6, and -6 & 0x0F is 10, giving 'A'; the low nibble 7 gives '7'.
        out[0] = hexDigits[(data >> 4) & 0x0F];
        out[1] = hexDigits[data & 0x0F];
        return new String(out);
    }

    /**
     * Key under which the odd-device ID is stored in its properties file.
     */
    private static final String oddDeviceUuidKey = "odd_device_uuid";

    /**
     * Executable used by getPropertyViaShell when it asks for a single property.
     */
    private static String getpropPath = "/system/bin/getprop";

    /**
     * Prefers the single ro.product.cpu.abi value and uses the first entry of the ABI list only
     * when that value is null. An empty string is not null, so in that case the list is not
     * consulted.
     */
    public static final String retrieveDeviceAbi() {
        String abi = DeviceUtils.getDeviceAbi();
        if (abi == null) {
            List<String> abi2List = DeviceUtils.getDeviceAbiList();
            if (abi2List != null && !abi2List.isEmpty()) {
                abi = abi2List.get(0);
            }
        }
        return abi;
    }

    public static final String getDeviceAbi() {
        String abi = SystemPropertyReader.getProperty("ro.product.cpu.abi");
        abi = (abi != null ? abi.trim().toLowerCase() : null);
        return abi;
    }

    /**
     * Splits on commas, then trims and lowercases each entry. For example, "arm64-v8a,
     * armeabi-v7a" gives [arm64-v8a, armeabi-v7a]. An empty property gives a one-element list
     * holding an empty string, because splitting "" returns [""].
     */
    public static final List<String> getDeviceAbiList() {
        String abis = SystemPropertyReader.getProperty("ro.product.cpu.abilist");
        if (abis == null) {
            return null;
        }

        String[] splits = abis.split(",");
        if (splits == null || splits.length <= 0) {
            return null;
        }

        List<String> list = new ArrayList<String>();
        for (String s : splits) {
            if (s != null) {
                list.add(s.trim().toLowerCase());
            }
        }

        return list;
    }

    public static final class SystemPropertyReader {

        /**
         * Runs getprop with no arguments through sh -c, parses every "[key]: [value]" line into a
         * local map, and looks up the key. If the key is missing from a non-empty listing, it asks
         * for that single key through getPropertyViaShell. If the listing is empty or the command
         * failed, it returns null without trying that fallback. Because the map is local, every
         * call spawns new processes.
         */
        public static String getProperty(String key) {
            String value = null;

            Map<String, String> props = new HashMap<String, String>();

            String sh = "/system/bin/sh";
            File file = new File(sh);
            // Uses /system/bin/sh only when it exists and can be executed; otherwise "sh" is found
            // through the process search path.
            if (!file.exists() || !file.canExecute()) {
                sh = "sh"; // by default
            }

            String cmd = "getprop";
            // For example, "[ro.product.cpu.abi]: [arm64-v8a]" gives the key ro.product.cpu.abi
            // and the value arm64-v8a. The key needs at least one character, while the value may
            // be empty.
            Pattern pattern = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]");
            try {
                Process process = Runtime.getRuntime().exec(new String[] {sh, "-c", cmd});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    Matcher matcher = pattern.matcher(line);
                    // The find call accepts a match anywhere in the trimmed line, and lines that
                    // do not match are skipped.
                    if (!matcher.find())
                        continue;
                    String k = matcher.group(1);
                    String v = matcher.group(2);
                    if (k != null && v != null) {
                        props.put(k.trim(), v.trim());
                    }
                }
            } catch (Exception e) {
            }

            if (props != null && props.size() > 0) { // succeeded, get it.
                if (props.containsKey(key)) {
                    value = props.get(key);
                } else {
                    value = getPropertyViaShell(key);
                    if (value != null) {
                        value = value.trim();
                        props.put(key, value);
                    }
                }
            }

            return value;
        }

        // may be failed!
        public static String getPropertyViaShell(String property){
            String rValue = null;
            BufferedReader reader = null;
            Process process = null;
            try {
                // Runs getprop with the key as its only argument, with stderr merged into stdout,
                // and keeps only the first line of output. The process is destroyed in every case,
                // and any failure gives null.
                process = new ProcessBuilder().command(getpropPath, property).redirectErrorStream(true).start();
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                rValue = reader.readLine();
            } catch (Exception e) {
            } finally {
                if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                if (process != null) {
                    process.destroy();
                }
            }
            return rValue;
        }

    }

}
