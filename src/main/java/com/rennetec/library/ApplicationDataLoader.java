package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the application data from the server, on ProximityService's wifiHandler and then once per interval:
 * the Wi-Fi networks to watch, the beacon UUIDs to scan for, the mapped events, and whether the library sleeps.
 */
public class ApplicationDataLoader {
    private static Runnable sharedRunnable;

    private final Context context;
    // One runnable for all loaders, so that removeCallbacks finds the one posted.
    final Runnable loadRunnable;

    public ApplicationDataLoader(Context context) {
        this.context = context.getApplicationContext();
        synchronized (ApplicationDataLoader.class) {
            if (sharedRunnable == null) {
                final Context appContext = this.context;
                sharedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new ApplicationDataLoader(appContext).load();
                            }
                        }).start();
                    }
                };
            }
            loadRunnable = sharedRunnable;
        }
    }

    public void scheduleDelay(long delayMillis) {
        ProximityService.wifiHandler.removeCallbacks(loadRunnable);
        ProximityService.wifiHandler.postDelayed(loadRunnable, delayMillis);
    }

    private void load() {
        ServerClient client = new ServerClient(context);
        JSONObject data = client.fetchApplicationData();
        long now = System.currentTimeMillis();
        TimingSettings settings = TimingSettings.getInstance(context);
        if (data != null) {
            try {
                List<WifiNetwork> networks = new ArrayList<WifiNetwork>();
                JSONArray list = data.optJSONArray("networks");
                for (int i = 0; list != null && i < list.length(); i++) {
                    networks.add(client.parseNetwork(list.getJSONObject(i)));
                }
                WifiStore.getInstance(context).setNetworks(networks);

                List<String> uuids = new ArrayList<String>();
                JSONArray uuidList = data.optJSONArray("beacon_uuids");
                for (int i = 0; uuidList != null && i < uuidList.length(); i++) {
                    uuids.add(uuidList.getString(i));
                }
                ProximityConfig.getInstance().setBeaconUuids(uuids);

                JSONObject mapped = data.optJSONObject("mapped_events");
                if (mapped != null) {
                    MappedEventStore.getInstance(context).save(mapped);
                }
                settings.setDormant(data.optBoolean("dormant", false));
                settings.setLastAppDataTime(now);
                Logger.info(context, "ProximitySDK", "Application data loaded: " + networks.size() + " networks, "
                        + uuids.size() + " beacon uuids");
            } catch (JSONException e) {
                Log.w("ProximitySDK", "ApplicationDataLoader: " + e.getMessage());
            }
        }
        scheduleDelay(data != null ? settings.getApplicationDataDelay(now) : TimingSettings.APP_DATA_INTERVAL_MILLIS);
    }
}
