package com.rennetec.library;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies configuration keys to {@link ProximityConfig}.
 *
 * Keys: API_KEY, API_SECRET, APPLICATION_ID (credentials), BASE_URL (the server), DOMAIN_NAME (host of tag
 * URLs), URL_SCHEME, CUSTOM_ACTIVITY, SERVICE_AUTO_START, DEBUG_LOG, DEBUG_LEVEL, DEBUG_WAIT, PAYLOAD_KEY,
 * PAYLOAD_DECRYPTION, PERMISSION_REQUEST, PERMISSION_ACTIVITY.
 */
public class ServiceController {
    private static ServiceController instance;

    public static synchronized ServiceController getInstance() {
        if (instance == null) {
            instance = new ServiceController();
        }
        return instance;
    }

    public void configure(HashMap<String, String> values) {
        ProximityConfig config = ProximityConfig.getInstance();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String value = entry.getValue();
            ProximityConfig.runtimeValues.put(entry.getKey(), value);
            switch (entry.getKey()) {
                case "API_KEY":
                    config.setApiKey(value);
                    break;
                case "API_SECRET":
                    config.setApiSecret(value);
                    break;
                case "APPLICATION_ID":
                    config.setApplicationId(value);
                    break;
                case "BASE_URL":
                    ProximityConfig.baseUrl = value;
                    break;
                case "DOMAIN_NAME":
                    ProximityConfig.domainName = value;
                    break;
                case "URL_SCHEME":
                    ProximityConfig.urlScheme = value;
                    break;
                case "CUSTOM_ACTIVITY":
                    ProximityConfig.customActivityName = value;
                    break;
                case "SERVICE_AUTO_START":
                    config.setAutoStart(Boolean.parseBoolean(value));
                    break;
                case "DEBUG_LOG":
                    config.setDebugLogging(Boolean.parseBoolean(value));
                    break;
                case "DEBUG_LEVEL":
                    config.setDebugLevel(Long.parseLong(value));
                    break;
                case "DEBUG_WAIT":
                    config.setDebugWait(Boolean.parseBoolean(value));
                    break;
                case "PAYLOAD_KEY":
                    ProximityConfig.payloadKey = value;
                    break;
                case "PAYLOAD_DECRYPTION":
                    ProximityConfig.payloadDecryption = Boolean.parseBoolean(value);
                    break;
                case "PERMISSION_REQUEST":
                    config.setPermissionRequest(Boolean.parseBoolean(value), null);
                    break;
                case "PERMISSION_ACTIVITY":
                    config.setPermissionRequest(ProximityConfig.isPermissionRequestEnabled(), value);
                    break;
                default:
                    break;
            }
        }
    }
}
