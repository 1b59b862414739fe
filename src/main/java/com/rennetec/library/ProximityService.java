package com.rennetec.library;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PatternMatcher;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound clients receive an empty LocalBinder, and unbinding stops the service for the last start
 * id. getInstance() hands the live service to static helpers such as prepareForAction; it returns
 * null before onCreate has run and after onDestroy has finished.
 */
public class ProximityService extends Service {
    private WifiManager wifiManager;
    /**
     * Holds -1 until the first onStartCommand. The stop command and onUnbind pass it to
     * stopSelf(int), which stops the service only if no later start request has arrived since.
     */
    private int lastStartId = -1;
    /**
     * Service-clock time of the last Wi-Fi result batch that was processed. Batches that arrive
     * within 500 ms of it are skipped, and only non-empty batches move it forward.
     */
    private long lastWifiScanTime = 0;
    /**
     * Becomes true only when onCreate gets past the credential check and has started every worker.
     * While it is false, onStartCommand returns START_NOT_STICKY and skips all its setup.
     */
    private boolean created = false;
    /**
     * Set by startMonitoring when a Google API client exists and cleared at the end of
     * stopMonitoring; isMonitoring() reports it.
     */
    private boolean monitoring = false;
    private IBinder binder = new LocalBinder();
    /**
     * Marks a Google API connect() call that is still outstanding. It is cleared at the start of
     * startMonitoring and stopMonitoring and again when the connection fails, so the next start
     * can retry.
     */
    private boolean connecting = false;

    private LocationTracker locationListener;

    /**
     * Receives every ScanEvent this class records. It is created in startTrackingThread, after the
     * receivers are registered in onCreate; those receivers only run on the main thread once
     * onCreate has returned, so the field is set by the time they record anything.
     */
    protected TrackingRunnable trackingRunnable;
    private BluetoothLeScanner leScanner;
    private BleScanCallback scanCallback;
    private BluetoothAdapter bluetoothAdapter;
    private boolean bleSupported = false;
    /**
     * These three permission results are cached by startWifiScan (both Wi-Fi permissions) and
     * checkPermissions (Bluetooth) on each onStartCommand. Until those calls run, the fields hold
     * Java's default 0, which is the same value as PERMISSION_GRANTED.
     */
    private int changeWifiPermission;
    private int wifiStatePermission;
    private int bluetoothPermission;
    /**
     * These fields are static, so every instance of the service shares them; onDestroy interrupts
     * whichever threads they currently hold.
     */
    private static Thread monitorThread;
    private static Thread trackingThread;

    /**
     * Service-wide clock shared by the receivers, the scan callbacks and the discovery threads.
     * Throughout this class tick() is called before now() is read for a new timestamp.
     */
    private Clock clock = newClock();
    /**
     * Runs the repeating BLE scan cycle with the start and stop runnables handed to it in
     * createBleScanControl; those runnables ask it to scheduleStop and scheduleNextScan in turn.
     */
    private BleScanControl bleScanControl;
    private ApplicationDataRunner applicationDataRunner;
    private TimingSettings settings;

    /**
     * Null until startMonitorControl runs in onCreate. The Wi-Fi receiver checks it before
     * forwarding a permission-request result to it.
     */
    private MonitorControlRunnable monitorControl;
    private Context appContext;
    /**
     * Static so that static entry points can reach the running service. Every read and write of it
     * goes through instanceLock.
     */
    private static ProximityService instance;
    private final static Object instanceLock = new Object();

    // Pre-Lollipop scan callback
    private BluetoothAdapter.LeScanCallback bleScanCallback;
    /**
     * Built lazily by ensureApiClient, and only when the fused location classes were found on the
     * class path.
     */
    protected GoogleApiClient apiClient = null;
    /**
     * Set by checkLocationListenerAvailable through a reflection lookup; nothing in this class
     * sets it back to false. It gates the location listener, the API client and geofence
     * scheduling.
     */
    protected static boolean locationListenerAvailable = false;
    /**
     * Both requests are rebuilt from ProximityConfig each time the Google API client connects, so
     * they stay null until the first onConnected.
     */
    protected LocationRequest highPriorityRequest;
    protected LocationRequest lowPriorityRequest;
    ProximityConfig globalData = ProximityConfig.getInstance();

    /**
     * Each Handler uses the no-argument constructor at class initialization, so it posts to the
     * looper of the thread that first loads this class. Being static, these handlers are shared by
     * every instance of the service.
     */
    protected static Handler geofenceHandler = new Handler();
    private static Handler regionHandler = new Handler();
    protected static Handler wifiHandler = new Handler();
    private static Handler locationHandler = new Handler();
    protected static Handler pollHandler = new Handler();

    /**
     * Processes pending events once a second while polling is enabled, and keeps rescheduling
     * itself even when polling is off. Calling removeCallbacks before postDelayed leaves at most
     * one pending copy on the handler, even if the runnable was posted more than once.
     */
    protected Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (globalData.isPollingEnabled()) {
                EventProcessor proc = new EventProcessor(appContext, ProximityConfig.getInstance());
                proc.processPendingEvents();
            }
            pollHandler.removeCallbacks(pollRunnable);
            pollHandler.postDelayed(pollRunnable, 1000);

        }
    };


    /**
     * Requests fused location updates at one of two priorities. The high-priority request is used
     * while the FenceStore reports itself enabled, and the low-priority request otherwise.
     */
    protected Runnable startLocationRunnable = new Runnable() {
        @Override
        public void run (){
            // locationListener is dereferenced without a check. Both the listener and the API
            // client whose onConnected posts this runnable exist only when
            // locationListenerAvailable is true, and prepareForAction checks it before posting.
            Location lastKnownLocation = locationListener.getLastLocation();
            if (ProximityConfig.debugEnabled && lastKnownLocation != null )
                Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation %f %f %f #fences %d",
                        lastKnownLocation.getLatitude(),lastKnownLocation.getLongitude(),lastKnownLocation.getAccuracy(),FenceStore.getInstance(appContext).getFenceCount()));
            else if (ProximityConfig.debugEnabled )
                Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation unknown #fences %d",
                        FenceStore.getInstance(appContext).getFenceCount()));

            // If the store is enabled but onConnected has not yet built highPriorityRequest,
            // nothing is requested, because the low-priority branch is not taken in that case
            // either.
            if (FenceStore.getInstance(appContext).isEnabled()) {
                if (highPriorityRequest != null) {
                    if (ProximityConfig.debugEnabled)
                        Logger.info(appContext, "ProximitySDK",
                                String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d",
                                        highPriorityRequest.getPriority(),
                                        highPriorityRequest.getInterval(),
                                        highPriorityRequest.getFastestInterval()));
                    LocationUpdater.requestUpdates(appContext, highPriorityRequest, locationListener);
                }
            } else if (lowPriorityRequest != null) {
                if (ProximityConfig.debugEnabled)
                    Logger.info(appContext, "ProximitySDK",
                            String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d",
                                    lowPriorityRequest.getPriority(),
                                    lowPriorityRequest.getInterval(),
                                    lowPriorityRequest.getFastestInterval()));
                LocationUpdater.requestUpdates(appContext, lowPriorityRequest, locationListener);
            }
        }
    };

    /**
     * Stopping does not remove updates here. It drops the listener back to the low-priority
     * request, and stopMonitoring runs it synchronously before calling
     * LocationUpdater.removeUpdates.
     */
    protected Runnable stopLocationRunnable = new Runnable() {
        @Override
        public void run (){

            if (locationListener != null ) {
                Location lastKnownLocation = locationListener.getLastLocation();
                if (ProximityConfig.debugEnabled && lastKnownLocation != null )
                    Log.i("ProximitySDK", String.format("mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation %f %f %f #fences %d",
                            lastKnownLocation.getLatitude(),lastKnownLocation.getLongitude(),lastKnownLocation.getAccuracy(),FenceStore.getInstance(appContext).getFenceCount()));
                else if (ProximityConfig.debugEnabled )
                    Log.i("ProximitySDK", String.format("mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation unknown #fences %d",
                            FenceStore.getInstance(appContext).getFenceCount()));

                if (lowPriorityRequest != null) {
                    if (ProximityConfig.debugEnabled)
                        Logger.info(appContext, "ProximitySDK",
                                String.format(Locale.US, "mStopTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d",
                                        lowPriorityRequest.getPriority(),lowPriorityRequest.getInterval(),lowPriorityRequest.getFastestInterval()));
                    LocationUpdater.requestUpdates(appContext, lowPriorityRequest, locationListener);
                }
            }
        }
    };

    /**
     * Starts one MonitoredRegionLogRunnable on its own thread whenever the configured interval is
     * positive. That runnable reposts this one after the interval, so the logging repeats until it
     * sees an interval of 0 or stopMonitoring removes the pending post.
     */
    private Runnable regionLoggingRunnable = new Runnable() {
        @Override
        public void run(){
            if( globalData.getRegionLogInterval() > 0 ) {
                MonitoredRegionLogRunnable t = new MonitoredRegionLogRunnable();
                Thread thread = new Thread(t);
                thread.start();
            }
        }
    };


    /**
     * BLE start step for API 18 to 20, chosen by createBleScanControl below Lollipop. It uses the
     * legacy BluetoothAdapter.startLeScan with the callback created alongside the adapter.
     */
    private Runnable bleScanRunnable = new Runnable() {
        @Override
        public void run() {
            if( bluetoothPermission == PackageManager.PERMISSION_GRANTED ) {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                    if (bluetoothAdapter == null) initBluetoothAdapter();

                    if( bluetoothAdapter != null ) bluetoothAdapter.startLeScan(bleScanCallback);
                    if (ProximityConfig.debugEnabled)
                        Log.i("ProximitySDK", "mTriggerBluetoothSmartScan - starting scan.");

                    // The stop is scheduled even when no scan could be started, so the stop and
                    // next-scan cycle keeps running.
                    bleScanControl.scheduleStop(ProximityConfig.getInstance().getScanDuration());
                } else {
                    if (ProximityConfig.debugEnabled)
                        Log.i("ProximitySDK", "mTriggerBluetoothSmartScan - requires JELLY_BEAN_MR2 or higher.");
                }
            }
        }
    };

    /**
     * BLE start step for Lollipop and later, using BluetoothLeScanner with the control's scan
     * filters. A fresh BleScanCallback is created for each scan so that stopBleScan can stop
     * exactly this scan.
     */
    private Runnable newBleScanRunnable = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void run() {
            // From API 23 on, BLE scans need fine-location permission to return results. Without
            // it the whole scan control is disabled rather than rescheduled, until
            // updateBleScanning enables it again.
            if(  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ) {
                if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - location permission is denied - disabling scan.");
                bleScanControl.disable();
            } else if( bluetoothPermission == PackageManager.PERMISSION_GRANTED ) {
                if (bluetoothAdapter == null) initBluetoothAdapter();

                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                scanCallback = new BleScanCallback();
                // Balanced mode with a report delay of 0 delivers each result to onScanResult as
                // it is seen instead of in batches.
                ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setReportDelay(0L).build();
                ArrayList<ScanFilter> filters =  bleScanControl.getScanFilters();
                if( leScanner != null ) {
                    leScanner.startScan(filters, settings, scanCallback);
                    if (ProximityConfig.debugEnabled)
                        Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - starting scan.");
                } else {
                    if (ProximityConfig.debugEnabled)
                        Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - failed to start scan - mLEScanner is null.");
                }
                // Scheduled whether or not the scanner was obtained, so a missing scanner only
                // costs one cycle before the next attempt.
                bleScanControl.scheduleStop(ProximityConfig.getInstance().getScanDuration());
            }
        }
    };

    /**
     * Runs when a scan window ends: it stops the scan, exits validated beacons whose time-to-live
     * has expired, and then schedules the next scan after getScanInterval(). Only beacons in the
     * ENTERED or DWELLED state are examined.
     */
    private Runnable stopBleScanRunnable = new Runnable() {
        @Override
        public void run() {
            clock.tick();
            stopBleScan();
            ProximityConfig proxData = ProximityConfig.getInstance();
            BeaconStore beaconStore = BeaconStore.getInstance(appContext);
            ArrayList<Beacon> beaconsToScan = beaconStore.getBeacons();

            for (Beacon beacon : beaconsToScan ) {
                switch( beacon.getState() ) {
                    case Beacon.ENTERED:
                    case Beacon.DWELLED:
                        long now = clock.now();
                        long stateTime = beacon.getStateTime();
                        long diff = now - stateTime;
                        boolean isGone = beacon.isTtlExpired();
                        if (ProximityConfig.debugEnabled)
                            Log.i("ProximitySDK", String.format("mStopBluetoothSmartScan - Beacon %d Valid %d Validating %b Now %d stateTime %d diff %d isGone %b",
                                    beacon.getId() ,beacon.getValid(), beacon.isConnected(), now,stateTime,diff,isGone));
                        // A beacon exits only if it was validated by the server (getValid() above
                        // 0) and its TTL has expired. Beacons that were never validated never take
                        // this exit path.
                        if (beacon.getValid() > 0 && isGone) {
                            clock.tick();
                            // The visit is stored while the beacon still holds its entered or
                            // dwelled state and its current visit id.
                            VisitStore.getInstance(appContext).storeBeacon(beacon);
                            Event event = beacon.getEvent(appContext, EventType.EXIT_EVENT);
                            if (event != null) {
                                // This is the dispatch used for every transition in this class. A
                                // delayed action becomes a DelayedEvent scheduled through
                                // EventCanceller; otherwise the event is queued at once on the
                                // VisitStore. Code 3 is the value paired with every EXIT_EVENT
                                // here.
                                if (event.isDelayedAction()) {
                                    DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 3, beacon);
                                    EventCanceller.getInstance(appContext).schedule(appContext, delayedEvent);
                                } else {
                                    getEventCache(appContext).enqueueTransition(3, beacon, event);
                                }
                                // The event is marked shown at the current time, and the updated
                                // copy replaces the beacon's stored exit event.
                                event.markShown(appContext, clock.now());
                                beacon.replaceEvent(EventType.EXIT_EVENT, event);
                            }
                            beacon.setState(Beacon.EXITED);
                            beacon.setStateTime(clock.now());
                            // The TTL counter is reset to the scan-cycle count and sightings are
                            // cleared, so a later re-entry starts both its countdown and its hover
                            // staging fresh.
                            beacon.setTtlCounter(proxData.getScanCycle());
                            beacon.setSightings(0);
                            beaconStore.updateBeacon(beacon);
                            trackingRunnable.recordEvent(appContext, beacon, ScanEvent.swBleExit);
                        }
                        break;

                }
            }
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "mStopBluetoothSmartScan - stopping scan.");
            // Closes the cycle: BleScanControl runs the start runnable again after
            // getScanInterval().
            bleScanControl.scheduleNextScan(proxData.getScanInterval());
        }
    };

    /**
     * Receives the service command and permission-result actions, battery changes, Wi-Fi scan
     * results and network-state changes. Because it is registered without a Handler, onReceive
     * runs on the main thread.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        // Linear search that compares the scan SSID with each network's getMac() value. It returns
        // the first match, or null when none matches.
        private WifiNetwork findNetwork(String ssid, ArrayList<WifiNetwork> networks) {
            for (WifiNetwork network : networks) {
                if (ssid.equals(network.getMac())) {
                    return network;
                }
            }
            return null;
        }

        // Throttled by lastWifiScanTime: a batch arriving less than 500 ms after the last
        // processed one is dropped whole. For example, a batch processed at 10000 followed by
        // another at 10300 gives a difference of 300, so the second is skipped.
        private void processScanResults(List<ScanResult> scanResults, ArrayList<WifiNetwork> networks) {
            if (clock.now() - lastWifiScanTime < 500L) {
                if (ProximityConfig.debugEnabled)
                    Logger.info(appContext, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION - skipping too soon");
            } else if (scanResults != null && scanResults.size() > 0) {
                lastWifiScanTime = clock.now();
                for (ScanResult result : scanResults) {
                    int level = result.level;
                    // Results outside the strict (getRssiMin, getRssiMax) window are ignored
                    // entirely; they neither update network state nor produce a scan record.
                    if (isRssiInRange(level)) {
                        // Maps the dBm level onto 0 to 4 bars, because 5 levels are requested.
                        int signalLevel = WifiManager.calculateSignalLevel(level, 5);
                        String ssid = result.SSID;
                        String bssid = result.BSSID;
                        // State is updated before the record is built. updateNetworkState mutates
                        // the same WifiNetwork object that findNetwork returns further down, so a
                        // network that was just re-entered already carries its new visit id when
                        // the record is added to its visit.
                        updateNetworkState(ssid, networks);
                        WifiScanRecord record = new WifiScanRecord(ssid, bssid, "");
                        record.setLevel(result.level);
                        record.setFrequency(result.frequency);
                        record.setDetails(result.toString());
                        // Uses the last location saved in ProximityStore rather than a fresh fix.
                        // Optional fields are copied only when the location actually has them.
                        Location location = getLastLocation();
                        if (location != null) {
                            record.setLatitude(location.getLatitude());
                            record.setLongitude(location.getLongitude());
                            record.setLocationTime(location.getTime());
                            record.setAccuracy(location.getAccuracy());
                            if (location.hasAltitude()) record.setAltitude(location.getAltitude());
                            if (location.hasSpeed()) record.setSpeed(location.getSpeed());
                            if (location.hasBearing()) record.setBearing(location.getBearing());
                        }
                        record.setTimestamp(clock.now());
                        record.setSignalLevel(signalLevel);
                        if (ProximityConfig.debugEnabled)
                            Logger.info(appContext, "ProximitySDK", "BSSID " + bssid + " SSID " + ssid + " accuracy " + signalLevel + " - " + level);
                        // The record goes to every active fence and Wi-Fi visit through
                        // addWifiScan, and separately to the matching network's own visit.
                        addWifiScan(record);
                        WifiNetwork network = findNetwork(ssid, networks);
                        if (network != null) {
                            addWifiScanToVisit(network.getVisitID(), record);
                        }
                    }
                }
            }
        }

        // The tests run in a fixed order. A network already under server validation only has its
        // state time refreshed; a stale one is revalidated; anything else moves through its state
        // machine. Networks that are not in the store are ignored.
        private void updateNetworkState(String ssid, ArrayList<WifiNetwork> networks) {
            WifiNetwork network = findNetwork(ssid, networks);
            if (network == null) return;

            if (network.isActive()) {
                clock.tick();
                network.setStateTime(clock.now());
                WifiStore.getInstance(appContext).updateNetwork(network);
            } else if (network.isStale()) {
                network.setActive(true);
                network.setStateTime(clock.now());
                WifiStore.getInstance(appContext).updateNetwork(network);
                WifiDiscoveryRunnable runner = new WifiDiscoveryRunnable(network);
                new Thread(runner).start();
            } else {
                switch (network.getCurrentState()) {
                    case WifiNetwork.DISCOVERED:
                        // In the DISCOVERED state the state code selects the action: -1 starts a
                        // server validation, 1 considers connecting, and any other code does
                        // nothing.
                        switch (network.getStateCode()) {
                            case -1: {
                                network.setActive(true);
                                WifiStore.getInstance(appContext).updateNetwork(network);
                                WifiDiscoveryRunnable runner = new WifiDiscoveryRunnable(network);
                                new Thread(runner).start();
                                break;
                            }
                            case 1: {
                                if (ProximityConfig.debugEnabled)
                                    Logger.info(appContext, "ProximitySDK", "Entered Wifi Network " + network.getMac());
                                String connectedSsid = WifiStore.getInstance(appContext).getConnectedSsid();
                                // No connect attempt is made when the device is already on this
                                // SSID according to WifiStore.
                                if (connectedSsid != null && ssid.equals(connectedSsid)) {
                                    if (ProximityConfig.debugEnabled)
                                        Logger.info(appContext, "ProximitySDK", "Already Connected to Wifi Network " + WifiStore.getInstance(appContext).getConnectedSsid());
                                    break;
                                }
                                if (network.getAutoConnect() > 0) {
                                    if (ProximityConfig.debugEnabled)
                                        Logger.info(appContext, "ProximitySDK", "Offer to connect to Wifi Network " + ssid);
                                    connectToNetwork(network);
                                    if (ProximityConfig.debugEnabled)
                                        Logger.info(appContext, "ProximitySDK", "Skipping offer and auto-connecting to Wifi Network " + ssid);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case WifiNetwork.ENTERED:
                        // Dwell time is in seconds and is compared against the entry timestamp in
                        // milliseconds. With a dwell time of 120 and an entry at 50000, a result
                        // at 171000 gives 121000, which is greater than 120000, so the network
                        // dwells. DWELLED has no case of its own, so the dwell fires once per
                        // visit.
                        if (clock.now() - network.getTimestamp() > network.getDwellTime() * 1000L) {
                            network.setCurrentState(WifiNetwork.DWELLED);
                            network.setStateTime(clock.now());
                            Event event = network.buildEvent(appContext, EventType.DWELL_EVENT);
                            if (event != null) {
                                if (event.isDelayedAction()) {
                                    // Code 2 is the value paired with every DWELL_EVENT in this
                                    // class.
                                    DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 2, network);
                                    EventCanceller.getInstance(appContext).schedule(appContext, delayedEvent);
                                } else {
                                    getEventCache(appContext).enqueueTransition(2, network, event);
                                }
                                event.markShown(appContext, clock.now());
                                network.replaceEvent(EventType.DWELL_EVENT, event);
                            }
                            WifiStore.getInstance(appContext).updateNetwork(network);
                            trackingRunnable.recordEvent(appContext, network, ScanEvent.swWifiDwell);
                            if (ProximityConfig.debugEnabled)
                                Logger.info(appContext, "ProximitySDK", "Dwelled Wifi Network " + network.getMac());
                        }
                        break;
                    // Re-entering from EXITED starts a new visit, and resetting the timestamp
                    // makes the dwell time count from this entry. Code 1 is the value paired with
                    // every ENTER_EVENT.
                    case WifiNetwork.EXITED: {
                        network.setCurrentState(WifiNetwork.ENTERED);
                        network.setStateTime(clock.now());
                        network.generateVisitId();
                        network.setTimestamp(clock.now());
                        Event event = network.buildEvent(appContext, EventType.ENTER_EVENT);
                        if (event != null) {
                            if (event.isDelayedAction()) {
                                DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 1, network);
                                EventCanceller.getInstance(appContext).schedule(appContext, delayedEvent);
                            } else {
                                getEventCache(appContext).enqueueTransition(1, network, event);
                            }
                            event.markShown(appContext, clock.now());
                            network.replaceEvent(EventType.ENTER_EVENT, event);
                        }
                        WifiStore.getInstance(appContext).updateNetwork(network);
                        trackingRunnable.recordEvent(appContext, network, ScanEvent.swWifiEnter);
                        if (ProximityConfig.debugEnabled)
                            Logger.info(appContext, "ProximitySDK", "(RE)Entered Wifi Network " + network.getMac());
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // Exits every ENTERED or DWELLED network that has no result in this batch within the
        // alternate RSSI window. Networks in any other state are left alone, and this check is not
        // throttled the way processScanResults is.
        private void checkExits(List<ScanResult> scanResults, ArrayList<WifiNetwork> networks) {
            for (WifiNetwork network : networks) {
                switch (network.getCurrentState()) {
                    case WifiNetwork.ENTERED:
                    case WifiNetwork.DWELLED:
                        boolean found = false;
                        for (ScanResult result : scanResults) {
                            // A network counts as present if any result carries its SSID at an
                            // acceptable level; the loop does not stop at the first match.
                            if (result.SSID.equals(network.getMac()) && isRssiInRangeAlt(result.level)) found = true;
                        }
                        if (!found) {
                            switch (network.getCurrentState()) {
                                case WifiNetwork.ENTERED:
                                case WifiNetwork.DWELLED: {
                                    network.setCurrentState(WifiNetwork.EXITED);
                                    network.setStateTime(clock.now());
                                    // The visit is stored before the exit event is built, while
                                    // the network still has the visit id being closed.
                                    VisitStore.getInstance(appContext).storeNetwork(network);
                                    Event event = network.buildEvent(appContext, EventType.EXIT_EVENT);
                                    if (event != null) {
                                        if (event.isDelayedAction()) {
                                            DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 3, network);
                                            EventCanceller.getInstance(appContext).schedule(appContext, delayedEvent);
                                        } else {
                                            getEventCache(appContext).enqueueTransition(3, network, event);
                                        }
                                        event.markShown(appContext, clock.now());
                                        network.replaceEvent(EventType.EXIT_EVENT, event);
                                    }
                                    WifiStore.getInstance(appContext).updateNetwork(network);
                                    if (ProximityConfig.debugEnabled)
                                        Logger.info(appContext, "ProximitySDK", "queueing wifi exit transition for " + network.getMac() + " for visit " + network.getVisitID());
                                    // The exit is recorded twice: once without a location and once
                                    // with the last saved location.
                                    trackingRunnable.recordEvent(appContext, network, ScanEvent.swWifiExit);
                                    trackingRunnable.recordEvent(appContext, getLastLocation(), network, ScanEvent.swWifiExit);
                                    break;
                                }
                                default:
                                    if (ProximityConfig.debugEnabled)
                                        Logger.info(appContext, "ProximitySDK", "Exiting wifi " + network.getMac() + " but state is not entered or dwelled: " + network.getCurrentState());
                                    break;
                            }
                            if (ProximityConfig.debugEnabled)
                                Logger.info(appContext, "ProximitySDK", "Exiting Wifi Network " + network.getMac());
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // With debugWait set, every broadcast blocks the main thread until a debugger
            // attaches.
            if (ProximityConfig.debugWait) Debug.waitForDebugger();
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "ProximityService BroadcastReceiver OnReceive");

            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            // The command extra is checked before the action, so an intent carrying one of these
            // commands takes that branch whatever its action is.
            if ("bootstrap".equals(command)) {
                if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "Bootstrap Command received");
            } else if ("stop".equals(command)) {
                if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "Stop Command received");
                ProximityService.this.stopSelf(lastStartId);
            } else if ("com.smartwhere.proximity.permissionRequestResult".equalsIgnoreCase(action)) {
                if (ProximityConfig.debugEnabled)
                    Log.i("ProximitySDK", "com.smartwhere.proximity.permissionRequestResult received");
                // The result string is persisted with the current time by monitorControl and
                // becomes the state reported with the next permission request.
                if (monitorControl != null && intent.hasExtra("com.smartwhere.proximity.permissionRequestResult")) {
                    monitorControl.updatePermissionData(intent.getStringExtra("com.smartwhere.proximity.permissionRequestResult"));
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "ACTION_BATTERY_CHANGED intent received");
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                clock.tick();
                if (ProximityConfig.debugEnabled)
                    Logger.info(context, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION received");
                // Scan results are read only when onStartCommand has set wifiManager, and
                // ACCESS_WIFI_STATE and fine location are both granted.
                if (wifiManager != null && wifiStatePermission == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    if (ProximityConfig.debugEnabled)
                        Logger.info(context, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION: " + scanResults.toString());
                    ArrayList<WifiNetwork> networks = WifiStore.getInstance(context).getNetworks();
                    if (scanResults != null && networks != null) {
                        // Exits are evaluated on the full batch before any enter or dwell
                        // processing, so a network missing from this batch is closed before the
                        // remaining results are applied.
                        checkExits(scanResults, networks);
                        processScanResults(scanResults, networks);
                    }
                }
                // BLE scanning is re-evaluated on every scan-results broadcast, even when the
                // permissions above blocked reading the results.
                updateBleScanning();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) && changeWifiPermission == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (ProximityConfig.debugEnabled)
                    Logger.info(context, "ProximitySDK", "NETWORK_STATE_CHANGED_ACTION received");
                if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        String typeName = networkInfo.getTypeName();
                        if (typeName != null && typeName.equals("WIFI")) {
                            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            if (connectionInfo != null) {
                                // getSSID() wraps names that decode as UTF-8 in double quotes, so
                                // "\"Cafe\"" becomes Cafe, which matches the unquoted form kept in
                                // WifiStore.
                                String ssid = connectionInfo.getSSID().replace("\"", "");
                                // When the device switches from one stored SSID to another, the
                                // old network's disconnect is dispatched before the new one's
                                // connect. Code 5 is the value paired with every DISCONNECT_EVENT.
                                if (WifiStore.getInstance(context).getConnectedSsid() != null && !ssid.equals(WifiStore.getInstance(context).getConnectedSsid())) {
                                    WifiNetwork previous = WifiStore.getInstance(context).findBySsid(WifiStore.getInstance(context).getConnectedSsid());
                                    if (previous != null) {
                                        Event event = previous.buildEvent(context, EventType.DISCONNECT_EVENT);
                                        if (event != null) {
                                            if (event.isDelayedAction()) {
                                                DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 5, previous);
                                                EventCanceller.getInstance(context).schedule(context, delayedEvent);
                                            } else {
                                                getEventCache(context).enqueueTransition(5, previous, event);
                                            }
                                            event.markShown(context, clock.now());
                                            previous.replaceEvent(EventType.DISCONNECT_EVENT, event);
                                        }
                                        WifiStore.getInstance(context).updateNetwork(previous);
                                        trackingRunnable.recordEvent(context, previous, ScanEvent.swWifiDisconnect);
                                    }
                                }
                                // The connect event fires only when the SSID differs from the
                                // stored one, so repeated connected broadcasts for the same
                                // network do not repeat it. Code 4 is paired with CONNECT_EVENT
                                // here.
                                if (!ssid.equals(WifiStore.getInstance(context).getConnectedSsid())) {
                                    WifiStore.getInstance(context).setConnectedSsid(ssid);
                                    WifiNetwork network = WifiStore.getInstance(context).findBySsid(ssid);
                                    if (network != null) {
                                        Event event = network.buildEvent(context, EventType.CONNECT_EVENT);
                                        if (event != null) {
                                            if (event.isDelayedAction()) {
                                                DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 4, network);
                                                EventCanceller.getInstance(context).schedule(context, delayedEvent);
                                            } else {
                                                getEventCache(context).enqueueTransition(4, network, event);
                                            }
                                            event.markShown(context, clock.now());
                                            network.replaceEvent(EventType.CONNECT_EVENT, event);
                                        }
                                        WifiStore.getInstance(context).updateNetwork(network);
                                        trackingRunnable.recordEvent(context, network, ScanEvent.swWifiConnect);
                                    }
                                }
                                if (ProximityConfig.debugEnabled)
                                    Logger.info(context, "ProximitySDK", "Connected to Wifi Network " + connectionInfo.getSSID());
                                // The BSSID comes from the broadcast's "bssid" extra, not from
                                // connectionInfo.
                                WifiStore.getInstance(context).setConnectedBssid(intent.getStringExtra("bssid"));
                            } else {
                                if (ProximityConfig.debugEnabled)
                                    Logger.warn(context, "ProximitySDK", "wifiInfo is null");
                            }
                        } else {
                            // When the connection is of a type other than Wi-Fi, the previously
                            // stored network is disconnected and both stored identifiers are
                            // cleared.
                            if (WifiStore.getInstance(context).getConnectedSsid() != null) {
                                WifiNetwork network = WifiStore.getInstance(context).findBySsid(WifiStore.getInstance(context).getConnectedSsid());
                                if (network != null) {
                                    Event event = network.buildEvent(context, EventType.DISCONNECT_EVENT);
                                    if (event != null) {
                                        if (event.isDelayedAction()) {
                                            DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 5, network);
                                            EventCanceller.getInstance(context).schedule(context, delayedEvent);
                                        } else {
                                            getEventCache(context).enqueueTransition(5, network, event);
                                        }
                                        event.markShown(context, clock.now());
                                        network.replaceEvent(EventType.DISCONNECT_EVENT, event);
                                    }
                                    WifiStore.getInstance(context).updateNetwork(network);
                                    trackingRunnable.recordEvent(context, network, ScanEvent.swWifiDisconnect);
                                }
                            }
                            WifiStore.getInstance(context).setConnectedSsid(null);
                            WifiStore.getInstance(context).setConnectedBssid(null);
                        }
                    }
                }
            }
        }
    };

    /**
     * When the fused location classes are absent, locationListener stays null, and the
     * start-location path is not reached because no API client is built either.
     */
    private void initLocationListener() {
        if (locationListenerAvailable) {
            locationListener = new LocationTracker(appContext, globalData);
        }
    }

    /**
     * The binder exposes no methods; binding only keeps the service alive until onUnbind calls
     * stopSelf.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns true when any of accountId, accountKey or appToken is null or empty, and in that
     * case also asks the service to stop. onCreate continues setting up only when this returns
     * false.
     */
    private boolean checkCredentials() {

        boolean result = false;

        if ((ProximityConfig.accountId == null || ProximityConfig.accountId.length() == 0) ||
                (ProximityConfig.accountKey == null || ProximityConfig.accountKey.length() == 0) ||
                (ProximityConfig.appToken == null || ProximityConfig.appToken.length() == 0)){
            result = true;
            Log.i("ProximitySDK", "ProximityService Stopping!  Credentials are not set");
            this.stopSelf();
        }
        return result;
    }

    /**
     * Re-run on every onStartCommand. bleSupported is only ever raised here, and
     * bluetoothPermission feeds both BLE start runnables and the app-start report.
     */
    private void checkPermissions(){
        PackageManager packageManager = this.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bleSupported = true;
        }
        bluetoothPermission = appContext.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
    }


    private void initWifiManager() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Copies every stored preference into Attribute as a string on each onStartCommand. For
     * example, Boolean true becomes "1", and the integer 5 becomes "5".
     */
    private void applyUserAttributes() {
        SharedPreferences userAttributes = appContext.getSharedPreferences("user_attributes", MODE_PRIVATE);
        Map<String, ?> storedAttributes = userAttributes.getAll();
        for (Map.Entry<String, ?> entry : storedAttributes.entrySet()) {
            // attributes are applied as strings, booleans as "1" / "0"
            String value = entry.getValue().toString();
            if (value.equals("true")) value = "1";
            if (value.equals("false")) value = "0";

            Attribute.getInstance(appContext).setAttributeValue(entry.getKey(), value );
        }
    }

    /**
     * Builds the client at most once, and only when the fused location classes exist;
     * startMonitoring relies on it to have a client to connect.
     */
    private void ensureApiClient() {
        if (locationListenerAvailable && (apiClient == null)) {
            buildGoogleApiClient();
        }
    }

    /**
     * Idempotent: the adapter and the legacy LeScanCallback are created together, once.
     * BluetoothManager.getAdapter() returns null on hardware without Bluetooth, which is why
     * callers null-check the adapter after calling this.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBluetoothAdapter() {
        if( bluetoothAdapter == null ) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            bleScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    onBleScanResult(device, rssi, scanRecord);
                }
            };
        }
    }

    /**
     * Watches the fine-location grant once a second and turns each flip into a start or stop
     * message for the main-looper handler. It also raises the permission request screen, carrying
     * the last stored permission state and request time.
     */
    private class MonitorControlRunnable implements Runnable {
        private Context context;
        private Handler handler;
        private boolean permissionGranted = false;
        private String[] permissionData;

        /**
         * The constructor runs on the calling thread, which is the main thread during onCreate. It
         * may start monitoring or clear caches and show the permission request before the polling
         * thread exists.
         */
        public MonitorControlRunnable(Context context, Handler handler) {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK","Proximity Monitoring Control.");

            this.context = context;
            this.handler = handler;
            // Holds the state and time split from the stored "state:millis" string; both parts are
            // read by showPermissionRequest.
            permissionData = readPermissionString(context);
            ServerClient client = new ServerClient(context);
            if( ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
                permissionGranted = true;
                TimingSettings settings1 = TimingSettings.getInstance(context);
                // When the settings are dormant or the server has not yet been contacted, nothing
                // is started here. The run loop starts monitoring only when the grant flips from
                // denied to granted.
                if( settings1.isDormant() ) {
                    if (ProximityConfig.debugEnabled)
                        Logger.info(context,"ProximitySDK","Proximity Monitoring Control.  Dormant.");
                } else if( !client.hasContacted() ) {
                    if (ProximityConfig.debugEnabled)
                        Logger.info(context,"ProximitySDK","Proximity Monitoring Control. Have not made server contact.");
                } else {
                    startMonitoring();
                }
            } else {
                // Without the grant, the beacon, fence and Wi-Fi stores are emptied before the
                // request is shown.
                clearCaches();
                showPermissionRequest(permissionData);
            }
        }
        /**
         * The request time is read from the array before permissionReason runs. That method may
         * rewrite permissionData, so the elapsed time still refers to the previous request.
         * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
         * context.
         */
        private void showPermissionRequest(String[] permission) {
            String lastPermissionState = permission[0];
            String lastRequestTime = permission[1];
            if( ProximityConfig.isPermissionRequestEnabled() ) {
                Intent intent = buildPermissionIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("proximity-permission-request");
                intent.putExtra("proximity-permission-request-reason", permissionReason(lastPermissionState));
                intent.putExtra("proximity-permission-time-since-last-request", elapsedSinceRequest(lastRequestTime));
                context.startActivity(intent);
            }
        }

        /**
         * Compares the cached flag with a live permission check. The flag itself is updated by
         * run(), not here.
         */
        private boolean permissionChanged() {
            boolean result = false;
            boolean permissionState = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if( permissionGranted != permissionState ) {
                result = true;
                if (ProximityConfig.debugEnabled)
                    Log.i("ProximitySDK","Proximity Monitoring Control permission grant has changed to " +  (permissionGranted?"Revoked":"Granted"));
            }
            return result;
        }

        @NonNull
        private Intent buildPermissionIntent() {
            Class<?> c = null;
            if( !ProximityConfig.getPermissionActivityName().equals("")){
                try {
                    c = Class.forName(ProximityConfig.getPermissionActivityName());
                } catch (ClassNotFoundException e) {
                    if (ProximityConfig.debugEnabled)
                        Log.e("ProximitySDK", "Location Permission Activity: " + e.getMessage());
                }
            }
            Intent intent;
            if( c != null ) intent = new Intent(context, c);
            else intent = new Intent(context, ProximityActivity.class);
            return intent;
        }

        @NonNull
        private String elapsedSinceRequest(String lastRequestTime) {
            String timeSinceRequest;
            if( lastRequestTime.equalsIgnoreCase("0") ) timeSinceRequest = "0";
            else {
                long now = System.currentTimeMillis();
                long lastRequest = Long.valueOf(lastRequestTime);
                long diff = now - lastRequest;
                timeSinceRequest = String.valueOf(diff);
            }
            return timeSinceRequest;
        }

        @NonNull
        private String permissionReason(String lastPermissionState) {
            String reason = "unknown";
            if( lastPermissionState.equalsIgnoreCase("") ) reason = "first-request";
            else if( lastPermissionState.equalsIgnoreCase("true") ){
                reason = "user-revoked";
                updatePermissionData("false");
            }
            else if( lastPermissionState.equalsIgnoreCase("false") ) reason = "user-denied";
            return reason;
        }

        /**
         * Writes the new state with the current time and replaces the cached array with the
         * freshly split result.
         */
        public void updatePermissionData(String state){
            permissionData = writePermissionString(context, state);
        }

        @Override
        public void run() {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK","Proximity Monitoring Control thread start.");

            try {
                while(!Thread.interrupted()) {
                    Thread.sleep(1000);
                    if( permissionChanged() ) {
                        if( permissionGranted ) {
                            permissionGranted = false;
                            // On revocation the BLE scan control is disabled right away from this
                            // thread, while stopMonitoring itself runs later on the main thread
                            // when the message is handled.
                            if( bleScanControl != null ) bleScanControl.disable();
                            Message msg = new Message();
                            msg.arg1 = 2;   // stop monitoring
                            handler.sendMessage(msg);
                            showPermissionRequest(permissionData);
                        } else {
                            permissionGranted = true;
                            Message msg = new Message();
                            msg.arg1 = 1;   // start monitoring
                            handler.sendMessage(msg);
                        }
                    }
                }
            } catch (InterruptedException e) {
                if (ProximityConfig.debugEnabled)
                    Log.i("ProximitySDK","Proximity Monitoring Control has been interrupted.");
            }
        }
    }

    /**
     * Adapts Lollipop scan results to the same onBleScanResult path that the legacy callback uses.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private class BleScanCallback extends ScanCallback {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            ScanRecord scanRecord = result.getScanRecord();
            // A result without a scan record is passed on as an empty byte array rather than null.
            byte[] scanBytes = new byte[0];
            if( scanRecord != null ) scanBytes = scanRecord.getBytes();
            onBleScanResult(device, rssi, scanBytes);
        }
    }

    /**
     * API 21 and later stop the BluetoothLeScanner scan; API 18 to 20 stop the legacy callback
     * scan. Clearing the scanner and callback after stopping makes a repeated call a no-op.
     */
    private void stopBleScan() {
            if( Build.VERSION.SDK_INT >= 21 ) {
                if( leScanner != null ) {
                    leScanner.stopScan(scanCallback);
                    leScanner = null;
                    scanCallback = null;
                }
            } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                if (bluetoothAdapter == null) initBluetoothAdapter();

                if( bluetoothAdapter != null ) bluetoothAdapter.stopLeScan(bleScanCallback);
            }
    }

    /**
     * Returns the location last saved in ProximityStore, through a new store object on each call.
     */
    private Location getLastLocation() {
        ProximityStore globals = new ProximityStore(appContext);
        return globals.getLocation();
    }

    /**
     * Asks NetworkChecker whether the current connection is one of the configured network types.
     */
    private boolean isNetworkAllowed() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkChecker checker = new NetworkChecker(appContext,mConnectivityManager);
        return checker.isAllowed(globalData.getNetworkTypes());
    }

    /**
     * True when either the fence store or the Wi-Fi store holds at least one record. Scan records
     * and beacons are cached for visits only when this holds.
     */
    private boolean hasActiveFences() {
        return (FenceStore.getInstance(appContext).getCount() > 0) || (WifiStore.getInstance(appContext).getCount() > 0);
    }

    /**
     * Closes all visits through EventProcessor, then records exits for every stored beacon and
     * network. stopMonitoring calls this before clearCaches empties the stores.
     */
    private void closeAllVisits() {
        if (ProximityConfig.debugEnabled)
            Logger.info(appContext,"ProximitySDK","stopProximityMonitoring: closeVisits()");

        EventProcessor eventProcessor = new EventProcessor(appContext, ProximityConfig.getInstance());
        eventProcessor.closeAll();
        closeBeaconVisits();
        closeWifiVisits();
    }

    /**
     * Every id returned by getBeaconIds() gets a swBleExit record with the last location, whatever
     * the beacon's state. A bad array element is logged and skipped, and the loop carries on. The
     * static instance is still set here, because onDestroy clears it only after stopMonitoring
     * returns.
     */
    private void closeBeaconVisits() {
        JSONArray enteredBeaconList = BeaconStore.getInstance(appContext).getBeaconIds();
        for (int i = 0; ((enteredBeaconList != null) && (i < enteredBeaconList.length())); i++) {
            try {
                Beacon beacon = BeaconStore.getInstance(appContext).getBeaconById(enteredBeaconList.getInt(i));
                if( beacon != null ){
                    if (ProximityConfig.debugEnabled)
                        Logger.info(appContext,"ProximitySDK","closeVisits: Closing visit for beacon: " + beacon.getId() + " visit: " + beacon.getVisitID());
                    ProximityService.getInstance().trackingRunnable.recordEvent(appContext, getLastLocation(),beacon, ScanEvent.swBleExit);
                }
            } catch (JSONException e) {
                Logger.warn(appContext,"ProximitySDK","closeBLEVisits: failed to get value from enteredList: " + e.getMessage());
            }
        }
    }

    /**
     * Same pass as closeBeaconVisits, but for every stored Wi-Fi network, recording swWifiExit.
     */
    private void closeWifiVisits() {
        JSONArray enteredWifiNetworkList = WifiStore.getInstance(appContext).getNetworkIds();
        for (int i = 0; ((enteredWifiNetworkList != null) && (i < enteredWifiNetworkList.length())); i++) {
            try {
                WifiNetwork network = WifiStore.getInstance(appContext).getNetworkById(enteredWifiNetworkList.getInt(i));
                if( network != null ) {
                    if (ProximityConfig.debugEnabled)
                        Logger.info(appContext,"ProximitySDK","closeVisits: Closing visit for wifi: " + network.getId() + " visit: " + network.getVisitID());
                    ProximityService.getInstance().trackingRunnable.recordEvent(appContext, getLastLocation(),network, ScanEvent.swWifiExit);
                }
            } catch (JSONException e) {
                Logger.warn(appContext,"ProximitySDK","closeWifiVisits: failed to get value from enteredList: " + e.getMessage());
            }
        }
    }

    /**
     * Empties the fence, beacon and Wi-Fi stores, in that order.
     */
    private void clearCaches() {
        if (ProximityConfig.debugEnabled)
            Logger.info(appContext,"ProximitySDK", "stopProximityMonitoring: FenceList.getInstance(context).clear()");

        FenceStore.getInstance(appContext).clear();

        if (ProximityConfig.debugEnabled)
            Logger.info(appContext,"ProximitySDK","stopProximityMonitoring: BeaconList.getInstance(context).clear()");

        BeaconStore.getInstance(appContext).clear();

        if (ProximityConfig.debugEnabled)
            Logger.info(appContext,"ProximitySDK","stopProximityMonitoring: globalData.getWifiNetworks().clear()");

        WifiStore.getInstance(appContext).clear();
    }

    /**
     * Shared handler for both scan APIs. Unparseable advertisements are dropped. A beacon not yet
     * in the store is created and possibly sent for validation; one under validation or expired is
     * refreshed; any other beacon runs its state machine and then the hover-range check.
     */
    private void onBleScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        ProximityConfig globalVars = ProximityConfig.getInstance();
        if (ProximityConfig.debugEnabled) {
            Log.i("ProximitySDK", "BeaconScan: scanned device " + bluetoothDevice.getAddress() + " RSSI = " + String.valueOf(rssi) + " Scanrecord " + Arrays.toString(scanRecord));
            String deviceType = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                deviceType = String.valueOf(bluetoothDevice.getType());
            }
            Log.i("ProximitySDK", "BeaconScan: name =" + bluetoothDevice.getName() + " Type = " + deviceType + " toString " + bluetoothDevice.toString());
        }


        BeaconRecord beaconRecord = parseBeacon(scanRecord);
        if (beaconRecord != null) {

            BeaconStore beaconStore = BeaconStore.getInstance(appContext);
            // Beacons are keyed by uuid, major and minor, not by device address.
            Beacon beacon = beaconStore.findBeacon(beaconRecord.uuid, beaconRecord.major, beaconRecord.minor);

            clock.tick();
            if (beacon == null) {

                // Unknown beacon: cache it and validate it in the background if it matches the scan filters
                Beacon newBeacon = new Beacon(beaconRecord.uuid, beaconRecord.major, beaconRecord.minor,bluetoothDevice.getName(),beaconRecord.rssiAt1m);
                newBeacon.setRssi(rssi);
                newBeacon.setStateTime(clock.now());
                // The TTL counter is set to the scan-cycle count on every sighting, which holds
                // off the exit check in stopBleScanRunnable.
                newBeacon.setTtlCounter(globalVars.getScanCycle());
                newBeacon.setPayload(scanRecord);
                newBeacon.setExtraData(bluetoothDevice.getAddress());

                Location lastLocation = getLastLocation();
                if (lastLocation != null) {
                    newBeacon.setSmoothedLatitude(lastLocation.getLatitude());
                    newBeacon.setSmoothedLongitude(lastLocation.getLongitude());
                    if (lastLocation.hasAltitude()) newBeacon.setDistance(lastLocation.getAltitude());
                    if (lastLocation.hasSpeed()) newBeacon.setSmoothedRssi(lastLocation.getSpeed());
                    if (lastLocation.hasBearing()) newBeacon.setLastRssi(lastLocation.getBearing());
                    newBeacon.setExitTime(lastLocation.getTime());
                    newBeacon.setAccuracy(lastLocation.getAccuracy());
                }
                newBeacon.setHoverStart(clock.now());
                beaconStore.addBeacon(newBeacon);
                // Only beacons matching the control's scan filters are sent to the server. Marking
                // the beacon connected first makes further sightings take the refresh-only branch
                // until the validation thread clears it.
                if (bleScanControl.matchesBeacon(newBeacon)) {
                    newBeacon.setConnected(true);     // block validating the beacon until we are done
                    BeaconDiscoveryRunnable runner = new BeaconDiscoveryRunnable(newBeacon);
                    Thread thread = new Thread(runner);
                    thread.start();
                } else {
                    if (ProximityConfig.debugEnabled)
                        Log.i("ProximitySDK", "New Beacon found but not in uuid list. " + newBeacon.getUuid());

                    // A beacon that does not match stays in the store with a created time, so
                    // later sightings find it instead of recreating it.
                    newBeacon.setCreatedTime(clock.now());
                    beaconStore.updateBeacon(newBeacon);
                }
            } else if (beacon.isConnected()) {
                beacon.setRssi(rssi);
                beacon.setStateTime(clock.now());
                beacon.setTtlCounter(globalVars.getScanCycle());
                beaconStore.updateBeacon(beacon);
            } else if (beacon.isExpired()) {
                beacon.setRssi(rssi);
                beacon.setStateTime(clock.now());
                beacon.setTtlCounter(globalVars.getScanCycle());
                beaconStore.updateBeacon(beacon);
                if (bleScanControl.matchesBeacon(beacon)) {
                    beacon.setConnected(true);     // block validating the beacon until we are done
                    BeaconDiscoveryRunnable runner = new BeaconDiscoveryRunnable(beacon);
                    Thread thread = new Thread(runner);
                    thread.start();
                } else {
                    if (ProximityConfig.debugEnabled)
                        Log.i("ProximitySDK", "Existing beacon found but not in uuid list. " + beacon.getUuid());
                    beacon.setCreatedTime(clock.now());
                    beaconStore.updateBeacon(beacon);
                }
            } else {
                clock.tick();
                beacon.setStateTime(clock.now());
                beacon.setTtlCounter(globalVars.getScanCycle());
                beacon.setRssi(rssi);

                Location location = getLastLocation();
                if (location != null) {
                    beacon.setSmoothedLatitude(location.getLatitude());
                    beacon.setSmoothedLongitude(location.getLongitude());
                    beacon.setExitTime(location.getTime());
                    beacon.setAccuracy(location.getAccuracy());
                    if (location.hasAltitude()) beacon.setDistance(location.getAltitude());
                    if (location.hasSpeed()) beacon.setSmoothedRssi(location.getSpeed());
                    if (location.hasBearing()) beacon.setLastRssi(location.getBearing());
                }
                beacon.setHoverStart(clock.now());
                // DISCOVERED only records a sighting and a new visit id, because entering happens
                // in BeaconDiscoveryRunnable after validation. DWELLED has no case, so a dwell
                // fires once per visit.
                switch (beacon.getState()) {
                    case Beacon.DISCOVERED:
                        beacon.setLastSeenTime(clock.now());
                        beacon.generateVisitId();
                        break;
                    case Beacon.ENTERED:
                        // Dwell time is in seconds and is measured from the entry's last-seen
                        // time, which this case does not update. With a dwell time of 60, last
                        // seen at 1000 and now at 62000, the difference of 61000 exceeds 60000, so
                        // the beacon dwells.
                        if (beacon.getValid() > 0 && ((clock.now() - beacon.getLastSeenTime()) > (beacon.getDwellTime() * 1000L))) {

                            Event event = beacon.getEvent(appContext, EventType.DWELL_EVENT);
                            beacon.setState(Beacon.DWELLED);

                            if (event != null) {
                                if (event.isDelayedAction()) {
                                    DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 2, beacon);
                                    EventCanceller.getInstance(appContext).schedule(appContext, delayedEvent);
                                } else {
                                    getEventCache(appContext).enqueueTransition(2, beacon, event);
                                }

                                event.markShown(appContext, clock.now());
                                beacon.replaceEvent(EventType.DWELL_EVENT, event);
                            }
                            trackingRunnable.recordEvent(appContext, beacon, ScanEvent.swBleDwell);
                        }
                        break;
                    // The enter event is fetched while the beacon is still EXITED; the beacon then
                    // gets a new visit and its hover staging is reset to 0.
                    case Beacon.EXITED:
                        Event event = beacon.getEvent(appContext, EventType.ENTER_EVENT);
                        beacon.setState(Beacon.ENTERED);
                        clock.tick();
                        beacon.setLastSeenTime(clock.now());
                        beacon.generateVisitId();
                        beacon.setSightings(0);
                        if (event != null) {
                            if (event.isDelayedAction()) {
                                DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 1, beacon);
                                EventCanceller.getInstance(appContext).schedule(appContext, delayedEvent);
                            } else {
                                getEventCache(appContext).enqueueTransition(1, beacon, event);
                            }
                            clock.tick();
                            event.markShown(appContext, clock.now());
                            beacon.replaceEvent(EventType.ENTER_EVENT, event);
                        }
                        trackingRunnable.recordEvent(appContext, beacon, ScanEvent.swBleEnter);
                        break;
                    default:
                        break;
                }
                // The beacon is saved before listeners are notified, and notification only caches
                // it into active visits when fences exist and the network type is allowed.
                beaconStore.updateBeacon(beacon);
                notifyBeaconListeners(beacon);
            }
            // beacon is non-null only for beacons that were already stored, so a newly created
            // beacon joins hover handling from its next sighting.
            if (beacon != null) {
                handleRangeEvent(appContext, rssi, beaconRecord,beacon);
            }
        }
    }

    /**
     * Compares package name plus build key with the version saved under "sw_ver". On any change it
     * sends an install track and stores the new version. When no version was saved before,
     * readVersion returns an empty string, and only then is the install time "sw_instm" saved; the
     * update time "sw_ugdtm" is saved on every change.
     */
    protected void checkAppVersion(Context context) {
        ProximityConfig globalData = ProximityConfig.getInstance();
        String version = context.getPackageName() + "_" + globalData.getBuildKey(context);
        String savedVersion = readVersion(context);

        if (!version.equals(savedVersion)) {
            sendInstallTrack();
            writeVersion(context, version);
            Clock clock2 = newClock();
            clock2.tick();
            if( savedVersion.equals("") ) {
                globalData.saveSetting(context,"sw_instm", String.valueOf(clock2.now()));
            }
            globalData.saveSetting(context,"sw_ugdtm",String.valueOf(clock2.now()));
        }
    }

    /**
     * Stores a locale override that getLocale returns from then on. Failures are logged and
     * otherwise ignored.
     */
    public static void setLocale(Context context, String locale) {
        try {
            new AttributeStore(context).write("sw_ovrlcl", locale);
            if (ProximityConfig.debugEnabled)
                Logger.info(context, "ProximitySDK", "ProximityService: setLocale to " + locale);
        } catch (Exception ex) {
            if (ProximityConfig.debugEnabled)
                Logger.warn(context, "ProximitySDK", "ProximityService: setLocale failed. " + ex.getMessage());
        }
    }

    /**
     * Starts from the default locale and replaces it with the stored override. If the read throws,
     * the default is returned.
     */
    public static String getLocale(Context context) {
        String locale = Locale.getDefault().toString();
        try {
            locale = (String) new AttributeStore(context).read("sw_ovrlcl");
        } catch (Exception ex) {
            if (ProximityConfig.debugEnabled && ProximityConfig.logLevel >= 2L)
                Logger.warn(context, "ProximitySDK", "ProximityService: getLocale failed. " + ex.getMessage());
        }
        if (ProximityConfig.debugEnabled)
            Logger.info(context, "ProximitySDK", "ProximityService: getLocale to " + locale);
        return locale;
    }

    /**
     * Only intents that carry an action reach EventProcessor. A null intent, as a sticky restart
     * delivers, is ignored.
     */
    private void handleIntent(Intent intent) {
        if(intent != null && intent.getAction() != null) {

            EventProcessor processor = new EventProcessor(appContext, ProximityConfig.getInstance());
            processor.processIntent(intent);

        }
    }

    /**
     * Adds the beacon to the scan cache of every active fence visit and every active Wi-Fi visit,
     * but only when fences exist and the network type is allowed.
     */
    private void notifyBeaconListeners(Beacon beacon) {
        if (hasActiveFences() && isNetworkAllowed()) {
            for (String visitId : FenceStore.getInstance(appContext).getActiveVisitIds()) {
                BeaconScanCache.getInstance().addBeacon(visitId, beacon);
            }
            for (String visitId : WifiStore.getInstance(appContext).getActiveVisitIds()) {
                BeaconScanCache.getInstance().addBeacon(visitId, beacon);
            }
        }
    }

    /**
     * Updates and enables every saved configuration whose quoted SSID matches; only when none
     * matches is a new configuration added. A security type of 1 takes the first branch, and every
     * other value takes the second.
     */
    private void connectToNetwork(WifiNetwork network) {
        boolean configured = false;
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null) list = new ArrayList<>();
        for (WifiConfiguration configuration : list) {
            // WifiConfiguration keeps SSIDs wrapped in double quotes, so the comparison uses the
            // quoted form of getMac().
            if (configuration.SSID.equals("\"" + network.getMac() + "\"")) {
                configuration.SSID = "\"" + network.getMac() + "\"";
                configuration.preSharedKey = "\"" + network.getPassword() + "\"";
                wifiManager.updateNetwork(configuration);
                wifiManager.enableNetwork(configuration.networkId, true);
                configured = true;
            }
        }
        if (!configured) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = "\"" + network.getMac() + "\"";
            String key = "\"" + network.getPassword() + "\"";
            if (network.getSecurityType() == 1) {
                // WPA / WPA2 personal
                configuration.preSharedKey = key;
                configuration.status = WifiConfiguration.Status.ENABLED;
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                // addNetwork returns the new network id, and enableNetwork with true also disables
                // the other saved networks so that this one is tried.
                int networkId = wifiManager.addNetwork(configuration);
                if (ProximityConfig.debugEnabled)
                    Log.d("ProximitySDK", "add Network returned " + networkId);
                boolean enabled = wifiManager.enableNetwork(networkId, true);
                if (ProximityConfig.debugEnabled)
                    Log.d("ProximitySDK", "enableNetwork returned " + enabled);
            } else {
                // WEP
                configuration.status = WifiConfiguration.Status.DISABLED;
                configuration.priority = 40;
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                configuration.wepKeys[0] = key;
                configuration.wepTxKeyIndex = 0;
                // Wi-Fi is switched on first, and the configuration is saved before it is enabled.
                wifiManager.setWifiEnabled(true);
                int networkId = wifiManager.addNetwork(configuration);
                if (ProximityConfig.debugEnabled)
                    Log.d("ProximitySDK", "add Network returned " + networkId);
                boolean saved = wifiManager.saveConfiguration();
                if (ProximityConfig.debugEnabled)
                    Log.d("ProximitySDK", "saveConfiguration returned " + saved);
                boolean enabled = wifiManager.enableNetwork(networkId, true);
                if (ProximityConfig.debugEnabled)
                    Log.d("ProximitySDK", "enableNetwork returned " + enabled);
            }
        }
    }

    /**
     * Adds the record to every active fence and Wi-Fi visit, under the same fence and network-type
     * condition as notifyBeaconListeners.
     */
    private void addWifiScan(WifiScanRecord record) {
        if (hasActiveFences() && isNetworkAllowed()) {
            for (String visitId : FenceStore.getInstance(appContext).getActiveVisitIds()) {
                WifiScanCache.getInstance().addScan(visitId, record);
            }
            for (String visitId : WifiStore.getInstance(appContext).getActiveVisitIds()) {
                WifiScanCache.getInstance().addScan(visitId, record);
            }
        }
    }

    /**
     * Null or empty visit ids are skipped, so a network that has never entered adds nothing here.
     */
    private void addWifiScanToVisit(String visitId, WifiScanRecord record) {
        if (visitId != null && visitId.length() > 0) {
            WifiScanCache.getInstance().addScan(visitId, record);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published first, so static helpers see the service even if the
        // credential check below stops it.
        synchronized( instanceLock ) { instance = this; }
        appContext = this.getApplicationContext();

        Logger.info(appContext, "ProximitySDK", "ProximityService version: " + ProximityConfig.getInstance().getSdkVersion());

        ProximityConfig.packageName = appContext.getPackageName();
        settings = TimingSettings.getInstance(appContext);

        // load saved settings
        HashMap<String, String> savedSettings = ConfigStorage.loadConfig(appContext);
        // Saved settings are applied before checkCredentials reads the static account fields.
        if (savedSettings != null) {
            ServiceController.getInstance().configure(savedSettings);
        }
        if (ProximityConfig.debugEnabled)
            Log.i("ProximitySDK", "Debugging enabled");
        if (ProximityConfig.debugEnabled)
            Log.i("ProximitySDK", "OnCreate-start");

        if (ProximityConfig.debugWait) {
            Debug.waitForDebugger();
        }

        // The order matters: receivers, scan control and location listener come before the monitor
        // control, because its constructor may call startMonitoring at once. The tracking runnable
        // exists before any broadcast can be handled, since broadcasts wait for onCreate to return
        // on the main thread.
        if (!checkCredentials()) {
            if (checkAdvertisingIdAvailable()) {
                loadAdvertiserId();
            }
            checkLocationListenerAvailable();
            registerWifiReceiver();
            registerNfcReceiver();
            createBleScanControl();
            initLocationListener();
            startMonitorControl();
            startTrackingThread();
            startApplicationDataRunner();
            startDelayedEventRunner();
            // Starts the one-second pending-event poll, which runs until onDestroy removes it.
            pollHandler.post(pollRunnable);

            this.created = true;

            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "OnCreate-exit");
        }
    }

    /**
     * Runs the DelayedActionRunner singleton on a new thread; onDestroy stops it through the same
     * singleton.
     */
    private void startDelayedEventRunner() {
        if (ProximityConfig.debugEnabled)
            Log.i("ProximitySDK","startDelayedEventRunner: DelayedActionRunner.start()");

        DelayedActionRunner eventRunner = DelayedActionRunner.getInstance(appContext);
        Thread thread = new Thread(eventRunner);
        thread.start();
    }

    /**
     * After resetting the timing settings, the first application-data run is 10 s away when a
     * short delay applies; otherwise it is the tracking delay in minutes converted to
     * milliseconds, so 15 minutes gives 900000 ms.
     */
    private void startApplicationDataRunner() {
        settings.reset();
        long now = System.currentTimeMillis();
        applicationDataRunner = new ApplicationDataRunner(appContext);
        if( settings.shouldUseShortDelay(now) ) {
            applicationDataRunner.schedule(10000L);
        } else {
            applicationDataRunner.schedule( settings.getTrackingDelayMinutes(now)*60000L);
        }
    }

    /**
     * Each call replaces the static tracking thread reference with a new running thread.
     */
    private void startTrackingThread() {
        trackingRunnable = new TrackingRunnable(appContext);
        trackingThread = new Thread(trackingRunnable);
        trackingThread.start();
    }

    /**
     * The handler runs on the main looper, so start and stop requests from the polling thread are
     * carried out on the same thread as the broadcast receivers. arg1 equal to 1 starts
     * monitoring, and any other value stops it.
     */
    private void startMonitorControl() {
        Handler handler = new Handler(
                Looper.getMainLooper()
        ) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if( msg.arg1 == 1 ) startMonitoring();
                else stopMonitoring();
            }
        };
        monitorControl = new MonitorControlRunnable(appContext,handler);
        monitorThread = new Thread(monitorControl);
        monitorThread.start();
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    protected static ProximityService getInstance() {
        synchronized( instanceLock ) {
            return instance;
        }
    }

    /**
     * Called before the action screen opens for a scan or mapped event: asks for a fresh location fix, so the
     * event the screen reports carries where it happened.
     */
    public static void prepareForAction() {
        ProximityService service = getInstance();
        if (service != null && service.locationListener != null) {
            service.postStartLocationUpdate();
        }
    }

    /**
     * Advertising-ID lookups block, so the platform requires them off the main thread. Any failure
     * stores "unknown", and a null Info stores null.
     */
    private void loadAdvertiserId() {
        AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    ProximityConfig.advertiserId =  info != null ? info.getId() : null;
                } catch (Exception e) {
                    if (ProximityConfig.debugEnabled)
                        Log.d("ProximitySDK", "setAdvertiserId: error: " + e.getLocalizedMessage());

                    ProximityConfig.advertiserId =  "unknown";
                }
                return null;
            }
        };
        task.execute(null,null);
    }

    /**
     * Registers the receiver for service commands, permission results, battery, Wi-Fi and
     * connectivity broadcasts, then enables the ProximityServiceManager component, which onDestroy
     * returns to its default state.
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.smartwhere.proximity.servicecommand");
        filter.addAction("com.smartwhere.proximity.permissionRequestResult");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // API 33 added the export flag; RECEIVER_NOT_EXPORTED means broadcasts from other apps are
        // not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wifiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, filter);
        }

        // Enable the ProximityServiceManager component
        ComponentName receiver = new ComponentName(appContext, ProximityServiceManager.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * The start runnable is chosen by API level; the stop runnable is shared by both.
     */
    private void createBleScanControl(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bleScanControl = new BleScanControl(appContext, newBleScanRunnable, stopBleScanRunnable);
        } else {
            bleScanControl = new BleScanControl(appContext, bleScanRunnable, stopBleScanRunnable);
        }
    }

    private void registerNfcReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addDataScheme("http");
        filter.addDataAuthority( ProximityConfig.domainName, null);
        filter.addDataAuthority( "www." + ProximityConfig.domainName, null);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataPath('/' + ProximityConfig.appToken + "/.*", PatternMatcher.PATTERN_SIMPLE_GLOB );

        registerReceiver(nfcReceiver, filter);
    }

    private BroadcastReceiver nfcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ProximityConfig.debugWait) Debug.waitForDebugger();
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "ProximityService BroadcastReceiver mNfcIntentReceiver OnReceive");

        }
    };

    /**
     * Validates one Wi-Fi network against the server on its own thread, clears the active flag
     * that the receiver set before starting it, and enters the network when the server reports it
     * valid.
     */
    public class WifiDiscoveryRunnable implements Runnable {
        private WifiNetwork network;
        WifiDiscoveryRunnable( WifiNetwork network ) { this.network = network; }

        @Override
        public void run() {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "mTriggerWifinetworkDiscovery - starting.");

            ProximityConfig globalVars = ProximityConfig.getInstance();
            ServerClient client = new ServerClient(appContext);
            // Blocking server call; the returned object, not the original one, is what gets
            // updated and saved.
            WifiNetwork validatedNetwork = client.fetchNetwork(this.network);
            trackingRunnable.setTrackingInterval( globalVars.getTrackingInterval() );
            validatedNetwork.setActive(false);
            Clock clock0 = newClock();
            clock0.tick();
            // The enter time is taken from a separate new clock rather than the shared one.
            validatedNetwork.setEnterTime(clock0.now());
            int currentState = validatedNetwork.getCurrentState();
            // Entry happens only for a positive state code while the network is DISCOVERED or
            // EXITED. In every case the validated network is saved, which also persists the
            // cleared active flag.
            if (validatedNetwork.getStateCode() > 0 && (currentState == WifiNetwork.DISCOVERED || currentState == WifiNetwork.EXITED)) {
                validatedNetwork.setCurrentState(WifiNetwork.ENTERED);
                clock.tick();
                validatedNetwork.setStateTime(clock.now());
                validatedNetwork.generateVisitId();
                validatedNetwork.setTimestamp(clock.now());
                Event event = validatedNetwork.buildEvent(appContext, EventType.ENTER_EVENT);
                if( event != null ) {
                    if (event.isDelayedAction()) {
                        DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 1, validatedNetwork);
                        EventCanceller.getInstance(appContext).schedule(appContext, delayedEvent);

                    } else {
                        getEventCache(appContext).enqueueTransition(1, validatedNetwork, event);
                    }
                    event.markShown(appContext, clock.now());
                    validatedNetwork.replaceEvent(EventType.ENTER_EVENT, event);
                }
                trackingRunnable.recordEvent(appContext, validatedNetwork, ScanEvent.swWifiEnter);
            }
            WifiStore.getInstance(appContext).updateNetwork(validatedNetwork);
        }
    }

    /**
     * Validates one beacon against the server on its own thread and enters it when the server
     * marks it valid. Otherwise it refreshes the beacon's times so it stays cached without
     * entering.
     */
    public class BeaconDiscoveryRunnable implements Runnable {
        private Beacon beacon;
        BeaconDiscoveryRunnable( Beacon beacon ) { this.beacon = beacon; }

        @Override
        public void run() {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "mTriggerBeaconDiscovery - starting.");

            ProximityConfig globalVars = ProximityConfig.getInstance();
            ServerClient client = new ServerClient(appContext);
            Beacon validatedBeacon = client.fetchBeacon(this.beacon);
            trackingRunnable.setTrackingInterval( globalVars.getTrackingInterval() );
            validatedBeacon.setConnected(false);    // validation finished
            int currentState = validatedBeacon.getState();
            // Entry requires a positive valid flag from the server and a DISCOVERED or EXITED
            // state. The TTL counter is reset so the first exit check does not fire immediately.
            if( (validatedBeacon.getValid() > 0) && (currentState == Beacon.DISCOVERED || currentState == Beacon.EXITED) ){
                validatedBeacon.setState(Beacon.ENTERED);
                clock.tick();
                validatedBeacon.setStateTime(clock.now());
                validatedBeacon.setLastSeenTime(clock.now());
                validatedBeacon.generateVisitId();
                validatedBeacon.setTtlCounter(globalVars.getScanCycle());
                Event event = validatedBeacon.getEvent(appContext, EventType.ENTER_EVENT);
                if( event != null ) {
                    if (event.isDelayedAction()) {
                        DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 1, validatedBeacon);
                        EventCanceller.getInstance(appContext).schedule(appContext, delayedEvent);
                    } else {
                        getEventCache(appContext).enqueueTransition(1, validatedBeacon, event);
                    }
                    event.markShown(appContext, clock.now());
                    validatedBeacon.replaceEvent(EventType.ENTER_EVENT, event);
                }
                BeaconStore.getInstance(appContext).updateBeacon(validatedBeacon);
                trackingRunnable.recordEvent(appContext, validatedBeacon, ScanEvent.swBleEnter);
            } else {
                // A beacon that is invalid or already entered keeps its state; only its state
                // time, TTL and created time change.
                clock.tick();
                validatedBeacon.setStateTime(clock.now());
                validatedBeacon.setTtlCounter(globalVars.getScanCycle());
                validatedBeacon.setCreatedTime(clock.now());
                BeaconStore.getInstance(appContext).updateBeacon(validatedBeacon);
            }
        }
    }

    /**
     * A reading stronger than the beacon's advertised 1 m RSSI counts as being within hover range;
     * a weaker one resets the hover staging. For example, with rssiAt1m at -59, a reading of -50
     * is in range.
     */
    protected void handleRangeEvent(Context context, int rssi, BeaconRecord beaconRecord, Beacon beacon) {
        if (rssi > beaconRecord.rssiAt1m) {
            handleBeaconRange(context, rssi, beacon);
        } else {
            resetBeacon(beacon);
        }
    }

    /**
     * Sightings serve as hover stages: 0 is outside, 1 is inside and waiting, and 2 means the
     * hover has fired. At stage 1 the hover fires once the time since entering the range exceeds
     * getHoverTime(), in milliseconds: a timestamp of 10000 with a hover time of 5000 fires at
     * 15500, because 5500 is greater than 5000.
     */
    private void handleBeaconRange( Context context, int rssi, Beacon beacon ) {
        if (beacon.getSightings() == 1) {
            clock.tick();

            if (ProximityConfig.debugEnabled) {
                Log.i("ProximitySDK", "handleInsideHoverRange now = " + clock.now());
                Log.i("ProximitySDK", "handleInsideHoverRange start = " + beacon.getTimestamp());
                Log.i("ProximitySDK", "handleInsideHoverRange diff = " + (clock.now() - beacon.getTimestamp()));
                Log.i("ProximitySDK", "handleInsideHoverRange hovertime = " + beacon.getHoverTime());
                Log.i("ProximitySDK", "handleInsideHoverRange rssi = " + rssi);
            }

            if ((clock.now() - beacon.getTimestamp()) > beacon.getHoverTime()) {
                onHoverRange(context, rssi, beacon);
            }
        } else if (beacon.getSightings() == 0) {
            markBeaconInside(beacon);
        }
    }

    /**
     * Moves the beacon to stage 2, so the hover fires once until resetBeacon returns it to 0. Code
     * 4 is the value paired with HOVER_EVENT here.
     */
    private void onHoverRange(Context context, int rssi, Beacon beacon) {
        Event event = beacon.getEvent(context, EventType.HOVER_EVENT);
        beacon.setSightings(2);
        clock.tick();
        beacon.setStateTime(clock.now());

        if( event != null ) {
            if (event.isDelayedAction()) {
                DelayedEvent delayedEvent = new DelayedEvent(clock.now(), event, null, 4, beacon);
                EventCanceller.getInstance(context).schedule(context, delayedEvent);

            } else {
                getEventCache(context).enqueueTransition(4, beacon, event);
            }
            event.markShown(context, clock.now());
            beacon.replaceEvent(EventType.HOVER_EVENT, event);
        }
        if (ProximityConfig.debugEnabled)
            Log.i("ProximitySDK", "Hovering Triggered: RSSI = " + String.valueOf(rssi));

        trackingRunnable.recordEvent(context, beacon, ScanEvent.swBleHover);
    }

    /**
     * Stores the version string under "sw_ver"; a failure is only logged.
     */
    private void writeVersion( Context context, String sVersion )
    {
        try {
            new AttributeStore(context).write("sw_ver", sVersion);
        } catch (Exception ex) {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "WriteVersion failed. " + ex.getMessage());
        }
    }

    /**
     * Reports Bluetooth and NFC enabled state together with the location, Wi-Fi and connectivity
     * managers to the server; it runs on its own thread because it makes a network call.
     */
    public class AppStartTrackingRunnable implements Runnable{
        @Override
        @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
        public void run(){
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "App start Tracking - starting.");
            ServerClient client = new ServerClient(appContext);
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            boolean isBluetoothEnabled = false;
            NfcAdapter nfc = null;
            NfcManager nfcManager = (NfcManager) appContext.getSystemService(Context.NFC_SERVICE);
            if (nfcManager != null) {
                nfc = nfcManager.getDefaultAdapter();
            }

            if( bluetooth != null )
                try{
                // Bluetooth counts as enabled only when the BLUETOOTH permission is granted, and
                // an exception from isEnabled leaves it false.
                isBluetoothEnabled = (bluetoothPermission == PackageManager.PERMISSION_GRANTED) && bluetooth.isEnabled();
                } catch (Exception ex) {
                    Logger.warn(appContext,"ProximitySDK", "AppStartTrackingServerRunner: error getting bluetooth enabled " + ex.getMessage());
                }
            LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            client.sendAppStart(locationManager, wifiManager, connectivityManager, isBluetoothEnabled, nfc != null && nfc.isEnabled());
        }
    }

    /**
     * Stores state and current time as "state:millis" under "sw_perm" and returns the split pair,
     * so "false:5000" gives ["false", "5000"]. On a write failure it returns ["", "0"], which the
     * request code reads as a first request with no previous time.
     */
    private String[] writePermissionString( Context context, String sVersion )
    {
        String result = sVersion + ":" + String.valueOf(System.currentTimeMillis());
        String[] splitResult;
        try {
            new AttributeStore(context).write("sw_perm", result);
            splitResult = result.split(":");
        } catch (Exception ex) {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "writePermissoinString failed. " + ex.getMessage());
            splitResult = new String[]{"","0"};
        }
        return splitResult;
    }

    /**
     * Both methods post to the static location handler instead of running directly, so the
     * runnables execute on that handler's looper.
     */
    protected void postStopLocationUpdate() {
        locationHandler.post(stopLocationRunnable);
    }
    protected void postStartLocationUpdate() {
        locationHandler.post(startLocationRunnable);
    }

    /**
     * Sends the install event on its own thread, because the server call must not run on the main
     * thread.
     */
    public class InstallTrackingRunnable implements Runnable{
        @Override
        public void run(){
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "Install Tracking - starting.");

            ServerClient client = new ServerClient(appContext);
            client.sendInstall("");
        }
    }

    /**
     * Tear-down order matters. Visits are closed and stores cleared while everything is still
     * wired up; then the caches, scanning, threads, runners and delayed events are shut down; then
     * the receivers are removed; and the static instance is cleared last.
     */
    @Override
    public void onDestroy() {
        if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "onDestroy");

        //Stop all monitoring
        if (ProximityConfig.debugEnabled) Log.i("ProximitySDK","onDestroy: stopProximityMonitoring()");
        // Runs before the caches and runners are torn down, so the exit records made while closing
        // visits still have the tracking runnable and stores to work with.
        stopMonitoring();

        if (ProximityConfig.debugEnabled) Log.i("ProximitySDK","onDestroy: SWBeaconScanCache.setInstance(null)");
        BeaconScanCache.setInstance(null);
        if (ProximityConfig.debugEnabled) Log.i("ProximitySDK","onDestroy: SWWifiScanCache.setInstance(null)");
        WifiScanCache.setInstance(null);

        if( bleScanControl != null ) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK","onDestroy: mBLEScanControl.disable()");
            bleScanControl.disable();
        }

        if( trackingThread != null ) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK","onDestroy: mTrackingRunnerThread.interrupt()");
            trackingThread.interrupt();
        }

        if( monitorThread != null ) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK","onDestroy: mMonitorControlRunnerThread.interrupt()");
            monitorThread.interrupt();
        }

        if( applicationDataRunner != null ) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK","onDestroy: mApplicationDataRunner.stop()");
            applicationDataRunner.stop();
        }

        if (ProximityConfig.debugEnabled) Log.i("ProximitySDK","onDestroy: DelayedActionRunner.cancelAllEvents()");
        EventCanceller.getInstance(appContext).cancelAll(appContext);

        if (ProximityConfig.debugEnabled) Log.i("ProximitySDK","onDestroy: DelayedActionRunner.stop()");
        DelayedActionRunner.getInstance(appContext).stop();
        pollHandler.removeCallbacks(pollRunnable);

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as happens when onCreate stopped at the credential check, so each call is
        // guarded separately.
        try {
            unregisterReceiver(wifiReceiver);
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mIntentReceiver)");
        } catch( Exception ex ) {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mIntentReceiver) failed: " + ex.getMessage());
        }
        try {
            unregisterReceiver(nfcReceiver);
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mNfcIntentReceiver)");
        } catch( Exception ex ) {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mNfcIntentReceiver) failed: " + ex.getMessage());
        }
        // Return the ProximityServiceManager component to its default enabled state
        ComponentName receiver = new ComponentName(appContext, ProximityServiceManager.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
        // The last tracking, app-data and geofence times are reset to -1 so the next service start
        // treats them as not yet run.
        TimingSettings settings = TimingSettings.getInstance(appContext);
        settings.setLastTrackingTime(-1L);
        settings.setLastAppDataTime(-1L);
        settings.setLastGeofenceTime(-1L);
        synchronized( instanceLock ) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Returns the version stored under "sw_ver", or an empty string when it is missing or the read
     * fails.
     */
    private String readVersion( Context context )
    {
        String retString = "";
        try {
            retString = (String) new AttributeStore(context).read("sw_ver");
        } catch (ClassNotFoundException e) {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "readVersion. Version not yet set");
        } catch (Exception ex) {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "readVersion failed. " + ex.getMessage());
        }
        return retString;
    }

    /**
     * Stage 1 of hover staging: the timestamp set here is the start that handleBeaconRange
     * measures hover time from.
     */
    private void markBeaconInside(Beacon beacon) {
        beacon.setSightings(1);
        clock.tick();
        beacon.setTimestamp(clock.now());
        BeaconStore.getInstance(appContext).updateBeacon(beacon);
    }

    /**
     * Repeated on every start request. wifiManager must be set before startWifiScan, which checks
     * it, and the permission fields are refreshed before handleIntent runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (ProximityConfig.debugEnabled) Logger.info(appContext, "ProximitySDK", "onStartCommand-start");
        // Returns START_NOT_STICKY when onCreate did not finish, so the system does not restart a
        // service that has no credentials.
        if (!this.created) return START_NOT_STICKY;
        this.lastStartId = startId;
        applyUserAttributes();
        initWifiManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initBluetoothAdapter();
        }
        startWifiScan();
        checkPermissions();
        handleIntent(intent);
        if (ProximityConfig.debugEnabled) Logger.info(appContext, "ProximitySDK", "onStartCommand-exit");
        // START_STICKY lets the system restart the service after it is killed; the restart
        // delivers a null intent, which handleIntent ignores.
        return START_STICKY;
    }

    /**
     * Returning true asks the platform to call onRebind, rather than onBind, for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        this.stopSelf(lastStartId);
        return true;
    }

    /**
     * Splits the stored "state:millis" string into its two parts. A missing value or a read
     * failure gives ["", "0"], which the request code treats as a first request.
     */
    private String[] readPermissionString( Context context )
    {
        String result;
        try {
            result = (String) new AttributeStore(context).read("sw_perm");
            return result.split(":");
        } catch (Exception ex) {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "readPermissionString failed. " + ex.getMessage());
            return new String[]{"","0"};
        }
    }

    public class LocalBinder extends Binder {

    }

    /**
     * Protected so that subclasses can supply the queue that every non-delayed transition is
     * enqueued on.
     */
    @NonNull
    protected VisitStore getEventCache(Context context) {
        return VisitStore.getInstance(context);
    }

    /**
     * Factory used for the service clock and the short-lived clocks; subclasses can override it to
     * supply a different Clock.
     */
    protected Clock newClock(){ return new Clock(); }

    /**
     * One object serves as both the connection and the failure callback for the Google API client
     * built in buildGoogleApiClient.
     */
    private class GoogleConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "Google Play on Connected triggered");

            if ((ProximityService.this.apiClient != null) && ProximityService.this.apiClient.isConnected()) {
                if (ProximityConfig.debugEnabled)
                    Log.i("ProximitySDK", "onConnected: new GeofenceServerRunner().removeAllFencesFromGooglePlay()");

                // Both requests are rebuilt from the current configuration on every connect.
                // Existing fences are removed and low-priority updates are requested first; the
                // start-location post at the end may then raise the priority.
                createHighPriorityRequest();
                createLowPriorityRequest();
                LocationUpdater.removeAllFences(apiClient);
                LocationUpdater.requestUpdates(appContext,lowPriorityRequest,locationListener);
                new GeofenceServerRunner(appContext).removeAllFences();
            }
            // Runs on every connect, so version changes are detected after monitoring starts
            // rather than in onCreate.
            checkAppVersion(appContext);
            sendAppStartTrack();

            TimingSettings settings = TimingSettings.getInstance( appContext );
            long now = System.currentTimeMillis();
            // A due application-data load is scheduled 10 s out; otherwise it waits for the
            // remaining delay from the timing settings. Geofence loads follow the same rule, but
            // only when the location classes are present.
            if (settings.isApplicationDataDue(now)) {
                new ApplicationDataLoader(appContext).scheduleDelay(10000);
            } else {
                new ApplicationDataLoader(appContext).scheduleDelay(settings.getApplicationDataDelay(now));
            }

            if (ProximityService.locationListenerAvailable) {
                if (settings.isGeofenceDue(now)) {
                    new GeofenceServerRunner(appContext).scheduleDelay(10000);
                } else {
                    new GeofenceServerRunner(appContext).scheduleDelay(settings.getGeofenceDelay(now));
                }
            }

            // Starts the region-logging chain and the location request on their static handlers.
            ProximityService.regionHandler.post(regionLoggingRunnable);
            ProximityService.locationHandler.post(startLocationRunnable);
         }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            // Only clears the in-flight flag, so that a later startMonitoring tries to connect
            // again.
            connecting = false;
        }

        @Override
        public void onConnectionSuspended(int i) {
            if (ProximityConfig.debugEnabled) {
                Log.i("ProximitySDK", "onConnectionSuspended: Connection suspended");
            }
            if (ProximityService.this.apiClient != null)
            {
                if (ProximityConfig.debugEnabled) {
                    Log.i("ProximitySDK", "onConnectionSuspended: connecting...");
                }
                // Reconnects the same client rather than building a new one.
                ProximityService.this.apiClient.connect();
            } else {
                if (ProximityConfig.debugEnabled) {
                    Log.i("ProximitySDK", "onConnectionSuspended: mGoogleApiClient is null.");
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent callers never interleave the assignment of apiClient. The
     * client only carries the fused location API.
     */
    protected synchronized void buildGoogleApiClient() {
        if (ProximityConfig.debugEnabled) {
            Log.i("ProximitySDK", "buildGoogleApiClient");
        }
        GoogleConnectionCallbacks callback = new GoogleConnectionCallbacks();
        apiClient =
                new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(callback)
                        .addOnConnectionFailedListener(callback)
                        .addApi(LocationServices.API)
                        .build();
    }

    /**
     * Caches both Wi-Fi permission results, then asks for a scan when ACCESS_WIFI_STATE and fine
     * location are granted on API 18 or later. Results come back through
     * SCAN_RESULTS_AVAILABLE_ACTION to the Wi-Fi receiver.
     */
    protected void startWifiScan() {
        changeWifiPermission = this.appContext.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
        wifiStatePermission = this.appContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);

        if( wifiStatePermission == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                // A scan is also possible with Wi-Fi switched off when background scanning is
                // always available; isScanAlwaysAvailable exists from API 18, which is why this is
                // inside the version check. A SecurityException from startScan is logged and
                // otherwise ignored.
                if (wifiManager != null && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || wifiManager.isScanAlwaysAvailable())) {
                    boolean bStarted = false;
                    try {
                        bStarted = wifiManager.startScan();
                        if (ProximityConfig.debugEnabled)
                            Logger.debug(appContext, "ProximitySDK", "startWifiStateScan: Starting scan.  Returned " + (bStarted ? "true" : "false"));
                    } catch (SecurityException e) {
                        if (ProximityConfig.debugEnabled)
                            Logger.debug(appContext, "ProximitySDK", "startWifiStateScan: Security Exception");
                    }
                } else {
                    if (ProximityConfig.debugEnabled)
                        Logger.debug(appContext, "ProximitySDK", "startWifiStateScan: Didn't start scan: "
                                + (wifiManager == null ? "wifiManager is null." : "")
                                + (((wifiManager != null) && (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)) ? " wifiManager.state = " + wifiManager.getWifiState() : "")
                                + ((wifiManager != null && wifiManager.isScanAlwaysAvailable()) ? " wifiScanning is always available" : ""));
                }
            }
        } else {
            if (ProximityConfig.debugEnabled)
                Logger.debug(appContext, "ProximitySDK", "startWifiStateScan: Requires JELLY_BEAN_MR2");
        }
    }

    /**
     * Priority, interval and fastest interval all come from the fused settings in ProximityConfig;
     * it is used while the fence store is enabled.
     */
    protected void createHighPriorityRequest() {
        this.highPriorityRequest = LocationRequest.create();
        this.highPriorityRequest.setPriority(ProximityConfig.getInstance().getFusedPriority());
        this.highPriorityRequest.setInterval(ProximityConfig.getInstance().getFusedInterval());
        this.highPriorityRequest.setFastestInterval(ProximityConfig.getInstance().getFusedFastestInterval());
    }

    /**
     * Built from the low-priority settings in ProximityConfig; it is the default request and the
     * one restored when location tracking is stopped.
     */
    protected void createLowPriorityRequest() {
        this.lowPriorityRequest = LocationRequest.create();
        this.lowPriorityRequest.setPriority(ProximityConfig.getInstance().getLowPriority());
        this.lowPriorityRequest.setInterval(ProximityConfig.getInstance().getLowInterval());
        this.lowPriorityRequest.setFastestInterval(ProximityConfig.getInstance().getLowFastestInterval());
    }

    /**
     * Stops BLE scanning only when there are no Wi-Fi networks, no fences and no active scan.
     * Otherwise, when an adapter exists and the hardware supports BLE, scanning is enabled and the
     * next scan is scheduled at once.
     */
    protected void updateBleScanning() {
        if ((WifiStore.getInstance(appContext).getCount() == 0 && (FenceStore.getInstance(appContext).getCount() == 0) && !BleScanControl.getInstance().isScanActive())) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "No WifiNetworks or Geofences enabled for ble scanning... stopping BLE scan");
            if( bleScanControl != null ) bleScanControl.disable();
            stopBleScan();
        } else if( (bluetoothAdapter != null) && bleSupported ) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "starting BLE Scan");
            if (hasActiveFences() && isNetworkAllowed()) {
                // Whether scanning is enabled follows the same fence and network-type rule used
                // for caching scan data.
                BleScanControl.setScanEnabled(true);
            } else {
                BleScanControl.setScanEnabled(false);
            }
            if( bleScanControl != null ) {
                bleScanControl.enable();
                // A delay of 0 starts the next scan cycle right away.
                bleScanControl.scheduleNextScan(0);
            }
        }
    }

    /**
     * Sends the install track on a new thread each time it is called; checkAppVersion calls it on
     * every version change.
     */
    protected void sendInstallTrack() {
        if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "Sending Intall track event.");

        InstallTrackingRunnable i = new InstallTrackingRunnable();
        Thread thread = new Thread(i);
        thread.start();
    }

    /**
     * Sends the app-start track only when app-start tracking is enabled in ProximityConfig, on a
     * new thread.
     */
    protected void sendAppStartTrack() {
        if (ProximityConfig.getInstance().isAppStartTrackingEnabled()) {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "Sending App Start track event.");
            AppStartTrackingRunnable t = new AppStartTrackingRunnable();
            Thread thread = new Thread(t);
            thread.start();
        }
    }

    /**
     * Looks the advertising-ID client up by name, so the service still starts when that library is
     * missing; in that case only a warning is logged.
     */
    private boolean checkAdvertisingIdAvailable(){
        boolean result = false;
        try {
            Class.forName( "com.google.android.gms.ads.identifier.AdvertisingIdClient" );
            result = true;
        } catch (Exception ex){
            Logger.warn(appContext,"ProximitySDK", "Can't locate com.google.android.gms.ads.identifier.AdvertisingIdClient");
        }
        return result;
    }

    /**
     * Reflection check for the fused location listener class; success enables the location
     * listener, the API client and geofence scheduling.
     */
    private void checkLocationListenerAvailable(){
        try {
            Class.forName( "com.google.android.gms.location.LocationListener" );
            locationListenerAvailable = true;
        } catch (Exception ex){
            Logger.warn(appContext,"ProximitySDK", "Can't locate gms.location.LocationListener");
        }
    }

    /**
     * connecting is reset first, so the right-hand test reduces to the client not already being
     * mid-connect. monitoring becomes true whenever a client exists, whether or not connect() was
     * called.
     */
    protected void startMonitoring(){
        connecting = false;
        ensureApiClient();

        if (!(apiClient == null)) {
            if ((apiClient.isConnected() == false) || ((apiClient.isConnecting() == false) && (connecting == false))) {
                connecting = true;
                if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "startProximityMonitoring: attempting to connect to google api");
                apiClient.connect();
            }
            monitoring = true;
        }
    }

    /**
     * Visits are closed first, while the stores still hold their records; pending handler work and
     * location updates are removed next; the API client disconnects after its fences are removed;
     * and the stores are cleared last.
     */
    protected void stopMonitoring() {
        connecting = false;

        closeAllVisits();

        if (ProximityConfig.debugEnabled)
            Log.i("ProximitySDK","stopProximityMonitoring: globalData.cancelAllFenceTimers()");

        globalData.cancelFenceTimers();

        if (geofenceHandler != null && locationListenerAvailable) {
            if (ProximityConfig.debugEnabled)
                Logger.info(appContext,"ProximitySDK", "stopProximityMonitoring: mGeoFenceUpdateHandler.removeCallbacks(mTriggerGeofenceLoad)");

            geofenceHandler.removeCallbacks(new GeofenceServerRunner(appContext).loadRunnable);
        }

        if (regionHandler != null) {
            if (ProximityConfig.debugEnabled)
                Logger.info(appContext,"ProximitySDK", "stopProximityMonitoring: mRegionMonitorHandler.removeCallbacks(mTriggerMonitoredRegionLogging)");

            regionHandler.removeCallbacks(regionLoggingRunnable);
        }

        if (wifiHandler != null) {
            if (ProximityConfig.debugEnabled)
                Logger.info(appContext,"ProximitySDK", "stopProximityMonitoring: mWifiHandler.removeCallbacks(triggerApplicationDataLoad)");

            wifiHandler.removeCallbacks(new ApplicationDataLoader(appContext).loadRunnable);
        }
        if (locationHandler != null) {
            if (ProximityConfig.debugEnabled)
                Logger.info(appContext,"ProximitySDK", "stopProximityMonitoring: mLocationUpdateHandler.removeCallbacks(mStopTriggerLocationUpdate)");
            locationHandler.removeCallbacks(stopLocationRunnable);
            if (ProximityConfig.debugEnabled)
                Logger.info(appContext,"ProximitySDK", "stopProximityMonitoring: mLocationUpdateHandler.removeCallbacks(mTriggerLocationUpdate)");
            locationHandler.removeCallbacks(startLocationRunnable);
        }

        if (locationListener != null) {

            if (ProximityConfig.debugEnabled)
                Logger.info(appContext,"ProximitySDK", "stopProximityMonitoring: mLocationManager.removeUpdates(mLocationListener)");
            // Drops the listener to the low-priority request synchronously before its updates are
            // removed.
            stopLocationRunnable.run();
            LocationUpdater.removeUpdates(appContext, locationListener);
        }

        if (apiClient != null) {

            if (apiClient.isConnected()) {
                if (ProximityConfig.debugEnabled)
                    Logger.info(appContext,"ProximitySDK","stopProximityMonitoring: new GeofenceServerRunner().removeAllFencesFromGooglePlay()");
                GeofenceServerRunner server = new GeofenceServerRunner(appContext);
                server.removeAllFences();

                if (ProximityConfig.debugEnabled)
                    Logger.info(appContext,"ProximitySDK","stopProximityMonitoring: mGoogleApiClient.disconnect()");
                apiClient.disconnect();
            }
        }
        clearCaches();
        monitoring = false;
    }

    public boolean isMonitoring() {
        return this.monitoring;
    }

    /**
     * Reads the Tx power byte at index 12, a 10-byte namespace from 13 to 22 and a 6-byte instance
     * from 23 to 28. The uuid, major and minor stay at their placeholder values.
     */
    protected BeaconRecord parseEddystone(byte[] scanRecord ) {
        BeaconRecord beaconRecord = new BeaconRecord("",0,0,0);
        beaconRecord.setTxPower(scanRecord[EDDYSTONE_POWER]);
        beaconRecord.setNamespaceId(Arrays.copyOfRange(scanRecord, EDDYSTONE_NAMESPACE, EDDYSTONE_INSTANCE ) );
        beaconRecord.setInstanceId( Arrays.copyOfRange(scanRecord, EDDYSTONE_INSTANCE, EDDYSTONE_INSTANCE+6));
        return beaconRecord;
    }

    /**
     * Index of the signed 1 m RSSI byte in an iBeacon advertisement; a byte of 0xC5 reads as -59.
     */
    private static final int IBEACON_RSSI      = 29;

    /**
     * Offsets into the raw advertisement for the Eddystone frame type, Tx power, namespace and
     * instance fields.
     */
    private static final int EDDYSTONE_FRAMETYPE = 11;
    private static final int EDDYSTONE_POWER     = 12;
    private static final int EDDYSTONE_NAMESPACE = 13;
    private static final int EDDYSTONE_INSTANCE  = 23;

    /**
     * Masking with 0xFF reads the frame type as an unsigned value from 0 to 255.
     */
    private int getFrameType(byte[] scanRecord) {
        return scanRecord[EDDYSTONE_FRAMETYPE] & 0xFF;
    }

    /**
     * Returns the beacon to hover stage 0 only if it had moved past 0, so the timestamp is not
     * touched while the beacon stays out of range.
     */
    private void resetBeacon(Beacon beacon) {
        if (beacon.getSightings() != 0) {
            beacon.setSightings(0);
            beacon.setTimestamp(clock.now());
        }
    }

    /**
     * Both bounds are strict. Exits use getRssiMinAlt() while updates use getRssiMin(), so a
     * network can count as still present even when it is too weak to update.
     */
    private boolean isRssiInRangeAlt( int rssi ) {
        return(  rssi > ProximityConfig.getInstance().getRssiMinAlt() && rssi < ProximityConfig.getInstance().getRssiMax() );
    }

    private boolean isRssiInRange(int rssi) {
        return( rssi > ProximityConfig.getInstance().getRssiMin() && rssi < ProximityConfig.getInstance().getRssiMax() );
    }

    /**
     * Compares bytes 5 to 8 of the raw advertisement with a fixed four-byte prefix.
     */
    private boolean isIBeacon( byte[] scanRecord ) {
       return (( scanRecord[5] & 0xFF ) == 0x4C
               && (scanRecord[6] & 0xFF) == 0x00
               && (scanRecord[7] & 0xFF) == 0x02
               && (scanRecord[8] & 0xFF) == 0x15
       );
    }

    /**
     * Compares bytes 5 and 6 with a fixed two-byte value.
     */
    private boolean isEddystone( byte[] scanRecord ){
        return (( scanRecord[5] & 0xFF ) == 0xAA
                && (scanRecord[6] & 0xFF) == 0xFE
        );
    }

    /**
     * Returns a record for an iBeacon-prefixed advertisement, or for an Eddystone one whose frame
     * type is 0; every other advertisement yields null, and onBleScanResult then ignores it.
     */
    private BeaconRecord parseBeacon(byte[] scanRecord) {
        BeaconRecord beaconRecord = null;

        if(isIBeacon(scanRecord)) {

            StringBuilder sb = new StringBuilder();
            // Bytes 9 to 24 are 16 bytes, each written as two lowercase hex digits, which gives a
            // 32-character uuid.
            for (byte Byte : Arrays.copyOfRange(scanRecord, 9, 25)) {
                int out = Byte;
                if (out < 0) out = out & 0xFF;
                sb.append( String.format("%02x", out) );
            }
            String uuid = sb.toString();
            // Major and minor are big-endian pairs: bytes 0x01 and 0x2C give "012c", which parses
            // to 300.
            String majorString = String.format("%02x",scanRecord[25]) + String.format("%02x",scanRecord[26]);
            String minorString = String.format("%02x",scanRecord[27]) + String.format("%02x",scanRecord[28]);
            byte byte1m = scanRecord[IBEACON_RSSI];

            int major = Integer.parseInt(majorString,16);
            int minor = Integer.parseInt(minorString,16);

            if (ProximityConfig.debugEnabled) {
                Log.i("ProximitySDK", "BeaconScan: uuid = " + uuid + " major = " + Integer.toString(major) + " minor = " + Integer.toString(minor) + " rssi_1m = " + (int) byte1m);
            }

            if( uuid.length() == 32  ) {
                beaconRecord = new BeaconRecord(uuid, major, minor, byte1m);
            }

        } else if (isEddystone(scanRecord) ) {

            int frameType = getFrameType(scanRecord);

            switch( frameType ){
                case 0:
                    beaconRecord = parseEddystone(scanRecord);
                    if (ProximityConfig.debugEnabled) {
                        Log.i("ProximitySDK","BeaconScan: EddyStone uuid = " + beaconRecord.uuid + " major = " + Integer.toString(beaconRecord.major) + " minor = " + Integer.toString(beaconRecord.minor) + " rssi_1m = " + beaconRecord.rssiAt1m);
                    }
                    break;
                default:
                    break;
            }
        }
        return beaconRecord;
    }

    /**
     * Builds JSON snapshots of every stored fence, beacon and Wi-Fi network, broadcasts them
     * locally with the last location, and then reposts regionLoggingRunnable after the configured
     * interval. An entry whose put failed is still added, holding whatever fields were set before
     * the failure.
     */
    public class MonitoredRegionLogRunnable implements Runnable {
        @Override
        public void run() {
            if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "mTriggerMonitoredRegionLogging - starting.");

            Intent intent;

            intent = new Intent("proximity-monitored-regions-action");

            // Add geofences to external log

            ArrayList<Fence> list = new ArrayList<>(FenceStore.getInstance(appContext).getFences());

            ArrayList<JSONObject> fences = new ArrayList<JSONObject>();
            for (Fence fence: list) {
                JSONObject f = new JSONObject();
                try {
                    f.put("type", "Geo");
                    f.put("name",fence.getName());
                    f.put("state", fence.getState());
                    // The description holds latitude, longitude and radius, formatted with the US
                    // locale so decimals always use a period.
                    f.put("description", String.format(Locale.US,"%f %f %d", fence.getLatitude(), fence.getLongitude(), fence.getRadius()));
                } catch( JSONException e) {
                    if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "mTriggerMonitoredRegionLogging - Fence Exception: " + e.getLocalizedMessage());
                }
                fences.add(f);
            }
            // Add beacons to external log

            ArrayList<Beacon> beaconList = BeaconStore.getInstance(appContext).getBeacons();
            ArrayList <JSONObject> beacons = new ArrayList<JSONObject>();
            for (Beacon beacon: beaconList) {
                JSONObject b = new JSONObject();
                try {
                    b.put("type", "BLE");

                    if (beacon.getName() != null){
                        b.put("name", beacon.getName());
                    } else {
                        b.put("name", "unknown");
                    }
                    if (beacon.getServerName() != null){
                        b.put("server_name", beacon.getServerName());
                    } else {
                        b.put("server_name", "unknown");
                    }
                    b.put("state", beacon.getState());
                    b.put("rssi", beacon.getRssi() );
                    b.put("description", String.format(Locale.US, "%s %d %d", beacon.getUuid(), beacon.getMajor(), beacon.getMinor()));
                } catch( JSONException e) {
                    if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "mTriggerMonitoredRegionLogging - Beacon Exception: " + e.getLocalizedMessage());
                }
                beacons.add(b);
            }

            // Add wifi networks to log

            ArrayList<WifiNetwork> networkList = WifiStore.getInstance(appContext).getNetworks();
            ArrayList<JSONObject> wifiNetworks = new ArrayList<JSONObject>();
            for (WifiNetwork network: networkList) {
                JSONObject w = new JSONObject();
                try {
                    w.put("type", "WiFi");
                    w.put("name", network.getName());
                    w.put("state", network.getCurrentState());
                    w.put("description", String.format("%s", network.getMac()));
                } catch( JSONException e) {
                    if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "mTriggerMonitoredRegionLogging - WiFi Exception: " + e.getLocalizedMessage());
                }
                wifiNetworks.add(w);
            }
            intent.putExtra("geofences", fences);
            intent.putExtra("beacons", beacons);
            intent.putExtra("wifiNetworks", wifiNetworks);
            // Reads locationListener without a check; the chain is started from onConnected, which
            // exists only when the listener was created.
            intent.putExtra("location", locationListener.getLastLocation());

            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

            // removeCallbacks before postDelayed keeps a single pending logging run on the region
            // handler.
            regionHandler.removeCallbacks(regionLoggingRunnable);
            regionHandler.postDelayed(regionLoggingRunnable, ProximityConfig.getInstance().getRegionLogInterval());
        }
    }

}
