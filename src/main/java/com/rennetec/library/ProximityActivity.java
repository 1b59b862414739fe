/*
 * Turns incoming intents from NFC tags, barcode scans, proximity monitors, notifications, and
 * configuration or permission commands into server reports and user-facing actions. Intents arrive
 * through onCreate or onNewIntent, are stored with setIntent, and are consumed once in onResume,
 * which dispatches on the action string. Proximity triggers go through reportObjectEvent and
 * handleEvent, which post an event to the server in the background, and through processAction,
 * which shows a web page, starts another app, joins a Wi-Fi network, downloads a vCard or forwards
 * a custom action. Tag codes are resolved by TagLookupTask off the main thread and handed to
 * TagService along with this activity. Most paths end in finish(), so the activity usually closes
 * once its work is handed off.
 */
package com.rennetec.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the state shared by the onResume dispatch, the web view cases of processAction and the tag
 * lookup callbacks. handleEvent and processAction are the listener callbacks, and this instance is
 * passed to TagService.handleTag as the receiver of tag results.
 */
public class ProximityActivity extends Activity implements EventListener{
    /**
     * Application context captured in onCreate. It is used for storage, server clients and
     * permission checks, so those do not hold a reference to this short-lived activity.
     */
    protected Context appContext;
    /**
     * Created in onCreate for each activity instance and not read anywhere else in this class.
     */
    public ProximityStore sdkStore;

    /**
     * Built once in onCreate but only shown when processAction handles a web page or HTML action,
     * which calls setContentView with it.
     */
    private WebView webView;
    /**
     * Set only inside the Wi-Fi case of processAction when all three location and Wi-Fi
     * permissions are granted. It stays null otherwise, which makes that case skip straight to
     * finish().
     */
    private WifiManager wifiManager;

    /**
     * Raw id bytes of the last NFC tag seen by this instance. TagLookupTask later reads its first
     * seven bytes to build a decryption key.
     */
    private byte[] tagId;
    /**
     * Second record of the first NDEF message, kept only when the message has more than one
     * record. TagLookupTask checks it for an encrypted payload.
     */
    private NdefRecord extraRecord;
    /**
     * Cleared when a link is followed inside an HTML-text page. After that the back key closes the
     * activity instead of stepping back through web history.
     */
    private boolean canNavigateBack = true;

    /**
     * Builds a VIEW intent for a page. When the package lookup succeeds, the page URL is wrapped
     * in the app's facewebmodal scheme so the native app opens it. When the package is not
     * installed, the unmodified URL is used, so a browser handles it.
     */
    public static Intent createFacebookIntent(PackageManager pm, String url) {
        String page = url;
        try {
            // Only used as an existence check. NameNotFoundException sends control to the catch
            // branch before the page is rewritten.
            pm.getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            page = "fb://facewebmodal/f?href=" + page;
        } catch (PackageManager.NameNotFoundException e) {
            // The page variable has not been prefixed at this point, so this is the plain web URL.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(page));
    }

    /**
     * Sets up the web view and stores, then routes the launch intent through onNewIntent. This way
     * a first launch and a later re-delivery are both processed by onResume in the same way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remote debugging of web content is switched on only for debug builds, and only from
        // KitKat onward, where the static method exists.
        if (ProximityConfig.isDebugBuild()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // DOM storage, database and app cache are enabled before any page loads, so pages shown
        // later by processAction can use local web storage.
        webView = new WebView(this);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        appContext = getApplicationContext();

        // Uses the application context, so the store does not keep this activity alive.
        sdkStore = new ProximityStore(appContext);

        // Calling onNewIntent here only stores the launch intent with setIntent. The actual
        // handling happens in onResume, which always follows onCreate.
        onNewIntent(getIntent());
    }

    /**
     * Consumes every back key press. The key either walks back through web history or closes the
     * activity. Other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Both conditions must hold. An HTML-text page that has followed a link sets
                    // canNavigateBack to false, and an empty history makes canGoBack false. Either
                    // one makes back finish the activity.
                    if (canNavigateBack && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replacing the stored intent means only the newest delivered intent is processed by the next
     * onResume. An older one that has not been consumed yet is dropped.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // onResume gets called after this to handle the intent
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Single creation point for lookup tasks, used by both the NFC path and startTagLookup.
     * isFinishOnDone decides whether a found tag also closes the activity.
     */
    @NonNull
    private TagLookupTask createTagLookupTask(Context context, boolean isFinishOnDone) {
        return new TagLookupTask(context, isFinishOnDone);
    }

    /**
     * Receives the answer to the location request made in onResume with request code 99. It
     * reports granted or denied through ProximityControl and then closes the activity. Other
     * request codes, or results without fine location, leave the activity open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ProximityConfig.debugLogging) {
            Log.d("ProximitySDK", "onRequestPermissionsResult: ");
        }
        switch (requestCode) {
            // 99 is the request code passed to every requestPermissions call in this class, so
            // only those answers are handled.
            case 99:
                // permissions and grantResults are parallel arrays, so index i pairs a permission
                // name with its result. For example, if fine location is second, grantResults[1]
                // is the value checked.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        int result = grantResults[i];
                        if (ProximityConfig.debugLogging) {
                            Log.d("ProximitySDK", "onRequestPermissionsResult: Location fine permission: " + result);
                        }
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            ProximityControl.setPermissionRequestResult(this, true);
                            finish();
                        } else {
                            ProximityControl.setPermissionRequestResult(this, false);
                            finish();
                        }
                        // Returns after the first fine-location entry, so any later entries in the
                        // same result are not looked at.
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Takes the pending intent and dispatches on its action. Config commands, scans, cancels and
     * mapped events finish immediately. NFC and proximity triggers start lookups or actions.
     * Permission requests may show the system dialog. Any exception thrown anywhere in the
     * dispatch is caught below and closes the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Pull the intent off, we're done with it after this
        Intent intent = getIntent();
        // Because getIntent now returns null, a later onResume, such as one after returning from
        // an app started below, skips all dispatch and does not repeat the action.
        setIntent(null);
        if (intent != null) {
            // The broad catch also covers failed casts of serializable extras, missing extras that
            // are dereferenced, and number parsing errors. Each of these ends the activity instead
            // of crashing it.
            try {
                if (intent.getAction() != null) {
                    // A plain launcher start carries ACTION_MAIN and has nothing to process, so it
                    // leaves the activity open without dispatching.
                    if(!intent.getAction().equals(Intent.ACTION_MAIN)) {
                        if (intent.getAction().equals("proximity-service-configuration")) {
                            if (ProximityConfig.debugLogging) {
                                Log.i("ProximitySDK", "Config Command received");
                            }
                            // A HashMap extra is applied field by field through applyConfig. Any
                            // other extra type, including a missing one, falls back to the
                            // clearValues and configValues extras.
                            Serializable settings = intent.getSerializableExtra("proximity-service-configuration");
                            if (settings instanceof HashMap) {
                                applyConfig((HashMap<String, String>) settings);
                            } else {
                                Logger.error(appContext, "ProximitySDK", "PROXIMITY_SERVICE_CONFIGURATION: Not hashmap.");

                                // Stored config is cleared before the new pairs are saved, so a
                                // command can replace the whole runtime config instead of merging
                                // into it.
                                if (intent.getBooleanExtra("clearValues", false)) {
                                    Logger.error(appContext, "ProximitySDK", "Clearing runtime config.");
                                    ConfigStorage.clearConfig(appContext);
                                }

                                String[] values = intent.getStringArrayExtra("configValues");
                                if (values != null) {
                                    // Values are read as flat key/value pairs, so an odd count
                                    // cannot be paired and is rejected with nothing saved.
                                    if (values.length % 2 == 0) {
                                        // Convert array to hashmap
                                        HashMap<String, String> settingsMap = new HashMap<>();
                                        // Steps two at a time. For example, an array of API_KEY,
                                        // k1, DEBUG_LOG, true becomes the map API_KEY→k1 and
                                        // DEBUG_LOG→true. A repeated key keeps the later value,
                                        // because HashMap.put overwrites.
                                        for (int i = 0; i < values.length; i = i + 2) {
                                            settingsMap.put(values[i], values[i + 1]);
                                        }
                                        ConfigStorage.saveConfig(appContext, settingsMap);
                                        // Services are reconfigured from what storage returns
                                        // after the save, not from settingsMap. This path skips
                                        // the ProximityConfig setters that applyConfig calls.
                                        ServiceController.getInstance().configure(ConfigStorage.loadConfig(appContext));
                                    } else {
                                        Logger.error(appContext, "ProximitySDK", "Unmatched key/value combination");
                                    }
                                }
                            }
                            // Reached for both the HashMap form and the array form of the command,
                            // so configuration never shows any UI.
                            finish();
                        } else if (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
                            // Tag.getId and the NFC extras are only read on API 10 and later.
                            // Older devices log the problem and close.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                                // A missing EXTRA_TAG makes getId throw here, and the outer catch
                                // then finishes the activity.
                                tagId = tag.getId();
                                // Never returns an empty array, because a placeholder message
                                // stands in when there are no NDEF extras. That keeps the msg[0]
                                // and records[0] lookups below in bounds.
                                NdefMessage[] msg = extractNdefMessages(intent);

                                if(msg.length >= 1) {
                                    NdefRecord[] records = msg[0].getRecords();
                                    // The first record is treated as the URL record, and any
                                    // second record is kept as the possibly encrypted payload.
                                    NdefRecord urlRecord = records[0];
                                    if (records.length > 1) {
                                        // extraRecord is only assigned, never cleared, so a record
                                        // from an earlier tag on this same instance stays set when
                                        // a later tag has a single record.
                                        extraRecord = records[1];
                                    }

                                    if (NdefUrlParser.isUrl(urlRecord)) { //is url
                                        NdefUrl currentUrl = NdefUrlParser.parse(urlRecord);
                                        // The tag code is the final path segment of the URL. For
                                        // example, a URL whose path is /t/AB12 gives the code
                                        // AB12.
                                        String code = currentUrl.getUri().getLastPathSegment();

                                        // Passes false, so a found tag does not close the activity
                                        // from the task. A tag not found still finishes it in
                                        // onPostExecute.
                                        createTagLookupTask(appContext, false).execute(code);
                                    }
                                }
                            } else {
                                Logger.error(appContext, "ProximitySDK", "NFC requires GINGERBREAD_MR1 or higher.");
                                finish();
                            }
                        } else if (intent.getAction().equals("application-scan-action")) {
                            // An intent without a code just closes.
                            if (intent.hasExtra("code")) {
                                String barcode = intent.getStringExtra("code");

                                // as-notification is passed through as the task's finishOnDone
                                // flag. It defaults to false when the extra is absent.
                                createTagLookupTask(appContext, intent.getBooleanExtra("as-notification", false))
                                        .execute(barcode);
                            }

                            // finish() only schedules teardown. The task started above keeps
                            // running, and its onPostExecute still runs on this instance.
                            finish();
                        } else if (intent.getAction().equals("application-cancel-scan-action")) {
                            if (intent.hasExtra("code")) {
                                String barcode = intent.getStringExtra("code");

                                EventStore eventStore = EventStore.getInstance(appContext);
                                // The scanned code is passed straight to EventStore.cancelEvent.
                                // No server lookup is made for a cancel.
                                eventStore.cancelEvent(appContext, barcode);
                            }

                            finish();
                        } else if (intent.getAction().equals("application-mapped-event-action")) {
                            if (intent.hasExtra("eventId")) {
                                String eventId = intent.getStringExtra("eventId");
                                // Mapped events may start their own tag lookups, which carry on
                                // after the finish() that follows.
                                processMappedEvent(eventId);
                            }

                            finish();
                        } else if (intent.getAction().equals("beacon")) {
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "onResume: got intent beacon Action:");
                            }
                            // The four proximity branches share one shape. They read the
                            // serialized object, a uuid and a state that defaults to 1, and they
                            // only report and act when an Event extra is present.
                            Beacon beacon = (Beacon) intent.getSerializableExtra("com.smartwhere.proximity.Beacon");
                            String uuid = intent.getStringExtra("uuid");
                            // A state of 1 is assumed when the extra is missing. For a beacon that
                            // maps to event type 10 in reportObjectEvent.
                            int state = intent.getIntExtra("state", 1);

                            if(intent.hasExtra("com.smartwhere.proximity.Event")) {
                                Event event = (Event) intent.getSerializableExtra("com.smartwhere.proximity.Event");

                                // The server report is queued before the action runs. Both use the
                                // same state, and processAction receives it as a string, for
                                // example 4 becomes "4".
                                reportObjectEvent(beacon, uuid, state, event.getId());

                                Action action = event.getAction();
                                processAction(String.valueOf(state), beacon, action);
                            } else {
                                if (ProximityConfig.debugLogging) {
                                    Log.d("ProximitySDK", "onResume: intent doesn't contain the event");
                                }
                            }
                        } else if (intent.getAction().equals("tag")) {
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "onResume: got intent tag Action:");
                            }
                            // ServerTag is not one of the types reportObjectEvent maps, so tag
                            // events are reported with an object type of 0.
                            ServerTag tag = (ServerTag) intent.getSerializableExtra("com.smartwhere.proximity.ServerTag");
                            String uuid = intent.getStringExtra("uuid");
                            int state = intent.getIntExtra("state", 1);

                            if(intent.hasExtra("com.smartwhere.proximity.Event")) {
                                Event event = (Event) intent.getSerializableExtra("com.smartwhere.proximity.Event");

                                // Whatever the state, a ServerTag reaches handleEvent with
                                // objectType 0.
                                reportObjectEvent(tag, uuid, state, event.getId());

                                Action action = event.getAction();
                                processAction(String.valueOf(state), tag, action);
                            } else {
                                if (ProximityConfig.debugLogging) {
                                    Log.d("ProximitySDK", "onResume: tag intent doesn't contain the event");
                                }
                            }
                        } else if (intent.getAction().equals("fence")) {
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "onResume: got intent fence Action:");
                            }
                            // Fence states are offset by 19, so the default state 1 is reported as
                            // type 20.
                            Fence fence = (Fence) intent.getSerializableExtra("com.smartwhere.proximity.Fence");
                            String uuid = intent.getStringExtra("uuid");
                            int state = intent.getIntExtra("state", 1);

                            if (intent.hasExtra("com.smartwhere.proximity.Event")) {
                                Event event = (Event) intent.getSerializableExtra("com.smartwhere.proximity.Event");

                                reportObjectEvent(fence, uuid, state, event.getId());

                                Action action = event.getAction();
                                processAction(String.valueOf(state), fence, action);
                            } else {
                                if (ProximityConfig.debugLogging) {
                                    Log.d("ProximitySDK", "onResume: intent doesn't contain the event");
                                }
                            }
                        } else if (intent.getAction().equals("wifinetwork")) {
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "onResume: got intent wifinetwork Action:");
                            }
                            // Wi-Fi network states are offset by 29, so state 2 is reported as
                            // type 31.
                            WifiNetwork wifiNetwork = (WifiNetwork) intent.getSerializableExtra("com.smartwhere.proximity.WifiNetwork");
                            String uuid = intent.getStringExtra("uuid");
                            int state = intent.getIntExtra("state", 1);

                            if (intent.hasExtra("com.smartwhere.proximity.Event")) {
                                Event event = (Event) intent.getSerializableExtra("com.smartwhere.proximity.Event");

                                reportObjectEvent(wifiNetwork, uuid, state, event.getId());

                                Action action = event.getAction();
                                processAction(String.valueOf(state), wifiNetwork, action);
                            } else {
                                if (ProximityConfig.debugLogging) {
                                    Log.d("ProximitySDK", "onResume: intent doesn't contain the event");
                                }
                            }
                        } else if (intent.getAction().equals("proximity-notification")) {
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "onResume: got intent proximity notification");
                            }
                            // Unlike the branches above, the notification must carry its event. A
                            // missing event throws here and is handled by the outer catch.
                            ProximityNotification notification = (ProximityNotification) intent.getSerializableExtra("proximityNotification");
                            Event event = notification.getEvent();

                            // The object, uuid, state and event all come from the notification
                            // itself, not from separate extras.
                            reportObjectEvent(notification.getProximityObject(), notification.getUUID().toString(), notification.getState(), event.getId());
                            processAction(String.valueOf(notification.getState()), notification.getProximityObject(), notification.getEvent().getAction());
                        } else if (intent.getAction().equals("proximity-permission-request")) {
                            // Exits early if fine location is already granted, if the device is
                            // below API 23 where runtime permissions do not apply, or if no reason
                            // was supplied.
                            if ((ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                    || !intent.hasExtra("proximity-permission-request-reason")) {
                                // Nothing to request here
                                finish();
                                return;
                            }

                            String permissionReceived=intent.getStringExtra("proximity-permission-request-reason");
                            String timeSinceLastRequest=intent.getStringExtra("proximity-permission-time-since-last-request");
                            // A missing or non-numeric value throws here, before any reason is
                            // examined, and the outer catch then closes the activity.
                            long timeSinceLastRequestInMillis=Long.valueOf(timeSinceLastRequest);
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: " + permissionReceived);
                            }
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "onResume: proximity-permission-time-since-last-request: " + timeSinceLastRequest);
                            }

                            // Reasons are compared ignoring case. user-revoked never prompts.
                            // user-denied prompts only while a rationale may still be shown and
                            // the retry interval has passed. unknown and first-request always
                            // prompt. Any other reason leaves the activity open without asking.
                            if(permissionReceived.equalsIgnoreCase("user-revoked")) {
                                if (ProximityConfig.debugLogging) {
                                    Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: Don't request because the user just revoked permission");
                                }
                                finish();
                            } else if (permissionReceived.equalsIgnoreCase("user-denied")) {
                                // A false result after a denial means the user chose not to be
                                // asked again, so prompting would show no dialog.
                                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        Manifest.permission.ACCESS_FINE_LOCATION)){
                                    // User selected the never ask again
                                    if (ProximityConfig.debugLogging) {
                                        Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: User requested to never be asked again...");
                                    }
                                    finish();
                                } else {
                                    // Prompts only if more than getPermissionRetryMillis has
                                    // passed since the last request. The comparison is strict, so
                                    // elapsed time exactly equal to the interval is still treated
                                    // as too soon.
                                    if(timeSinceLastRequestInMillis > ProximityConfig.getPermissionRetryMillis()){
                                        // request permission
                                        ActivityCompat.requestPermissions(this,
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                99);
                                    } else {
                                        if (ProximityConfig.debugLogging) {
                                            Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: Don't request because it's inside of the interval");
                                        }
                                        finish();
                                    }
                                }
                            } else if (permissionReceived.equalsIgnoreCase("unknown")
                                    || permissionReceived.equalsIgnoreCase("first-request")){
                                // request permission
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        99);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The message is logged only with debug logging on. The activity always closes.
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "onResume: No action. Exception: " + e.getMessage());
                }
                finish();
            }
        }
    }

    /**
     * Applies the five known keys to the ProximityConfig singleton and ignores all others. It then
     * saves the whole map, unknown keys included, and reconfigures services from what storage
     * returns.
     */
    private void applyConfig(HashMap<String, String> hashMap) {
        ProximityConfig config = ProximityConfig.getInstance();

        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Setters run in the map's iteration order. Because each key appears only once in a
            // map, the order does not change the result.
            switch (key) {
                case "DEBUG_LOG":
                    // parseBoolean yields true only for "true" in any letter case. Any other text,
                    // or null, sets debug logging to false.
                    config.setDebugLogging(Boolean.valueOf(Boolean.parseBoolean(value)));
                    break;
                case "DEBUG_LEVEL":
                    // A non-numeric level throws NumberFormatException. That stops the loop before
                    // the save below, and the caller's catch finishes the activity.
                    config.setDebugLevel(Long.valueOf(Long.parseLong(value)));
                    break;
                case "API_KEY":
                    config.setApiKey(value);
                    break;
                case "API_SECRET":
                    config.setApiSecret(value);
                    break;
                case "APPLICATION_ID":
                    config.setApplicationId(value);
                    break;
            }
        }

        // Saving to datastore after loop
        ConfigStorage.saveConfig(appContext, hashMap);

        // Re-configure live services after updated settings are loaded
        ServiceController.getInstance().configure(ConfigStorage.loadConfig(appContext));
    }

    /**
     * Copies the NDEF message extras into a typed array. Each element is cast one by one, because
     * getParcelableArrayExtra returns Parcelable[] and that cannot be cast as a whole.
     */
    private NdefMessage[] extractNdefMessages(Intent intent) {
        Parcelable[] data = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        NdefMessage[] msg;

        if (data != null) {
            msg = new NdefMessage[data.length];

            for (int i = 0; i < data.length; i++) {
                msg[i] = (NdefMessage) data[i];
            }
        } else {
            // With no message extras, a single message with one empty TNF_UNKNOWN record is
            // returned. Callers can index the first record without checking, and the URL check is
            // what rejects it.
            byte[] empty = new byte[0];
            NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
            NdefMessage emptyMessage = new NdefMessage(new NdefRecord[]{record});
            msg = new NdefMessage[]{emptyMessage};
        }

        return msg;
    }

    /**
     * Converts an object type and state into the numeric event type sent to the server, then hands
     * off to handleEvent. Types other than Beacon, Fence and WifiNetwork stay at 0.
     */
    private void reportObjectEvent(ProximityObject proximityObject, String uuid, int state, int eventId) {
        int objectType = 0;
        if(proximityObject instanceof Beacon){
            // Beacon states do not map in order. 1→10, 4→11, 2→12 and 3→13. Any other state stays
            // at 0.
            if(state == 1) objectType = 10;
            if(state == 4) objectType = 11;
            if(state == 2) objectType = 12;
            if(state == 3) objectType = 13;
        } else if (proximityObject instanceof Fence){
            // Fences use a fixed offset, so states 1 to 4 become 20 to 23.
            objectType = 19 + state;
        } else if (proximityObject instanceof WifiNetwork){
            // Wi-Fi networks use a fixed offset, so states 1 to 4 become 30 to 33.
            objectType = 29 + state;
        }
        // getId is called on the object without a null check. A missing object extra therefore
        // throws here.
        handleEvent(proximityObject.getId(), uuid, objectType, eventId);
    }

    /**
     * Posts one event report to the server on a background thread. The result is not waited on or
     * checked.
     */
    @Override
    public void handleEvent(int objectId, String uuid, int objectType, int eventId){
        // The arguments are stored under differently named fields. Traced through, sendEvent
        // receives the event id, the object type, the object id and the uuid, in that order.
        BeaconEventTask beaconEvent = new BeaconEventTask(eventId, objectType, objectId, uuid);
        beaconEvent.execute();
    }

    /**
     * Starts a lookup for a known tag code. It is used by processMappedEvent, which asks for the
     * activity to finish once a tag is found.
     */
    protected void startTagLookup(Context context, boolean isFinishOnDone, String tagUniqueCode) {
        TagLookupTask lookupTask = createTagLookupTask(context, isFinishOnDone);
        lookupTask.execute(tagUniqueCode);
    }

    /**
     * Resolves a server-side action code in the background and then runs the result through
     * processAction. Case 126 calls it, so a lookup that returns another type-126 action triggers
     * a further lookup.
     */
    protected void executeActionAsync(final Action baseAction, final String eventId, final Serializable objectArgument) {
        // The code is read on the calling thread before the task starts, from the action's url
        // value.
        final String actionCode = baseAction.getValue("url");

        AsyncTask<Action, Integer, Action> task = new AsyncTask<Action, Integer, Action>() {
            @Override
            protected Action doInBackground(Action... params) {
                Action result = null;

                ServerClient client = new ServerClient(appContext);
                // The network call runs in doInBackground, off the main thread.
                result = client.lookupAction(actionCode);

                return result;
            }

            @Override
            protected void onPostExecute(Action action) {
                // The base action is passed to super instead of the result. The result is used
                // only through the action parameter below.
                super.onPostExecute(baseAction);

                if(action != null) {
                    // Back on the main thread. eventId is passed as processAction's state
                    // argument. Case 126 supplies the original state here, so the chain keeps the
                    // same state. A null lookup result stops the chain.
                    processAction(eventId, objectArgument, action);
                }
            }
        };
        // The varargs contain baseAction and null, but doInBackground ignores its params and reads
        // the captured actionCode instead.
        task.execute(baseAction, null);
    }

    /**
     * Runs each stored mapped event registered for an event id. Type 1 starts a tag lookup that
     * finishes the activity once a tag is found. Type 2 cancels the tag's pending event. Other
     * types are skipped.
     */
    protected void processMappedEvent(String inputEventId){
        // When no runtime values are loaded, services are configured from storage first, so the
        // lookups below run with the saved configuration. A null stored config leaves the services
        // unchanged.
        if (ProximityConfig.runtimeValues.isEmpty()) {
            HashMap<String, String> settings = ConfigStorage.loadConfig(appContext);
            if (settings != null) {
                ServiceController.getInstance().configure(settings);
            }
        }

        MappedEventStore eventStore = MappedEventStore.getInstance(appContext);
        // Every matching mapped event is processed in list order. An empty list only logs.
        ArrayList<MappedEvent> events = eventStore.findEvents(appContext, inputEventId);

        if(events.size() > 0){
            for (int i=0;i < events.size();i++) {
                MappedEvent event = events.get(i);

                // This local tagId comes from the mapped event's tag_id property and hides the NFC
                // tagId field inside the loop.
                String tagId = event.getProperty(appContext, "tag_id");

                switch (event.getType()) {
                    // Type 1 looks the tag up on the server. Each event starts its own task, so
                    // several mappings produce several lookups running at once.
                    case 1:
                        if (ProximityConfig.debugLogging) {
                            Logger.info(appContext, "ProximitySDK", "processMappedEvent: "+inputEventId+" processing event for tag: "+tagId);
                        }
                        startTagLookup(appContext, true, tagId);
                        break;
                    // Type 2 uses the same cancel path as the cancel-scan intent, keyed by the tag
                    // code.
                    case 2:
                        if (ProximityConfig.debugLogging) {
                            Logger.info(appContext, "ProximitySDK", "processMappedEvent: "+inputEventId+" cancelling for tag: "+tagId);
                        }
                        EventStore eventStore1 = EventStore.getInstance(appContext);
                        eventStore1.cancelEvent(appContext, tagId);
                        break;
                }
            }
        } else {
            // Logged even when debug logging is off, unlike the per-event messages above.
            Logger.info(appContext, "ProximitySDK", "processMappedEvent: nothing to process for event "+inputEventId);
        }
    }

    /**
     * Carries out one action, selected by its numeric type. Web and HTML types show this
     * activity's web view. Most external types start another app and finish. The vCard type
     * finishes after its download completes. Types 126 and 127 delegate to a server lookup or to a
     * custom receiver. Unlisted types do nothing.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void processAction(String inputState, Object inputObject, Action action) {
        // Captured so the anonymous web clients and the custom broadcasts can refer to this
        // activity.
        final Context activity = this;

        if (ProximityConfig.debugLogging) {
            Log.d("ProximitySDK", "processAction: type: " + action.getType());
        }
        // Types 4, 7 and 15 have no case, and neither do any others not listed, so they fall
        // through without acting or finishing.
        switch (action.getType()) {
            // Types 0 and 12 share this case. Both load a URL in the embedded web view after it
            // passes UrlValidator. An invalid URL closes the activity.
            case 0: // in-app web page
            case 12:
                String url = action.getValue("url");
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: url: " + url);
                }

                // parseBoolean treats a missing value as false, so the info script is injected
                // only when includeSWInfo is explicitly "true".
                final boolean includesSoftwareInfo = Boolean.parseBoolean(action.getValue("includeSWInfo"));

                // The client is set before loadUrl, so the close-scheme check and the injection
                // apply from the very first page.
                if (UrlValidator.isValid(url)) {
                    setContentView(webView);
                    webView.setWebViewClient(new WebViewClient() {
                        // A per-client flag that keeps the script to a single injection, even
                        // though onPageFinished runs again for each later page load.
                        private boolean infoInjected = false;

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // The flag is set before the version check. On devices below KitKat,
                            // injection is therefore never tried again for later page loads.
                            if(includesSoftwareInfo && !infoInjected) {
                                infoInjected = true;
                                // evaluateJavascript exists only from KitKat onward, so older
                                // devices get no injection.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    String javascript = new ScriptBuilder(appContext).build();

                                    view.evaluateJavascript(javascript, null);
                                }
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            boolean result = false;

                            // Any link starting with the configured scheme followed by ://close
                            // closes the activity instead of loading.
                            if(url.startsWith(ProximityConfig.urlScheme + "://close")) {
                                finish();
                                result = true;
                            }

                            // Returning false lets the web view load every other link itself, so
                            // back history builds up and the back key can walk it.
                            return result;
                        }
                    });
                    // JavaScript is enabled after the client is set but before the load, so the
                    // first page already runs scripts.
                    webView.getSettings().setJavaScriptEnabled(true);

                    webView.loadUrl(url);
                } else {
                    finish();
                }
                break;
            // Opens the uri value with whatever app handles it. If no app matches, startActivity
            // throws and this activity is not finished.
            case 1: // open uri
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: uri: " + action.getValue("uri"));
                }
                Intent intent_uri = new Intent(Intent.ACTION_VIEW);
                intent_uri.setData(Uri.parse(action.getValue("uri")));
                startActivity(intent_uri);
                finish();
                break;
            // ACTION_DIAL only fills in the dialer. It does not place the call, so no call
            // permission is needed.
            case 2: // phone call
                Intent intent_call = new Intent(Intent.ACTION_DIAL);
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: number: " + action.getValue("number"));
                }
                intent_call.setData(Uri.parse("tel:" + action.getValue("number")));
                startActivity(intent_call);
                finish();
                break;
            // The subject value is sent as the message body through the sms_body extra.
            case 3: // sms
                Intent intent_sms = new Intent(Intent.ACTION_VIEW);
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: number: " + action.getValue("number"));
                }
                intent_sms.setData(Uri.parse("sms:" + action.getValue("number")));
                intent_sms.putExtra("sms_body", action.getValue("subject"));
                startActivity(intent_sms);
                finish();
                break;
            // Builds a send intent with one To address and one Cc address. Missing addresses
            // become empty strings, so the arrays never hold null.
            case 5: // email
                String mailTo = action.getValue("to");
                String cc = action.getValue("cc");
                // Only cc and to get null defaults. subject and message are passed as they are,
                // even when missing.
                if(cc == null){
                    cc = "";
                }
                if(mailTo == null){
                    mailTo = "";
                }
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: to: " + action.getValue("to"));
                }
                String subject = action.getValue("subject");
                String body = action.getValue("message");

                // EXTRA_EMAIL and EXTRA_CC expect string arrays, so each single address is wrapped
                // in one.
                String[] to = {mailTo};
                String[] cc_array = {cc};
                Intent intent_gmail = new Intent(Intent.ACTION_SEND);
                // This type narrows the chooser toward email-capable apps.
                intent_gmail.setType("vnd.android.cursor.item/email");
                intent_gmail.putExtra(Intent.EXTRA_EMAIL, to);
                intent_gmail.putExtra(Intent.EXTRA_CC, cc_array);
                intent_gmail.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent_gmail.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(intent_gmail);
                finish();
                break;
            // The task closes the activity in onPostExecute after the download completes, so this
            // case does not call finish() itself.
            case 6: // vcard download
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: contact_id: " + action.getValue("contact_id"));
                }
                new VcardDownloadTask().execute(action.getValue("contact_id"));
                break;
            // Joins the network named by ssid. It updates a saved network with the same SSID if
            // there is one, otherwise it adds a new one. Nothing happens unless the three
            // permissions have been granted at some point while this instance was alive.
            case 8: // connect to wifi network
                if ((ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appContext,
                        Manifest.permission.ACCESS_WIFI_STATE)
                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appContext,
                        Manifest.permission.CHANGE_WIFI_STATE)
                        == PackageManager.PERMISSION_GRANTED)) {
                    // The manager is fetched from the application context. Once set, the field
                    // stays set for later Wi-Fi actions on this instance.
                    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                }

                // Without the manager, this case goes straight to finish().
                if(wifiManager != null) {
                    String ssid = action.getValue("ssid");
                    String preSharedKey = action.getValue("password");
                    String nameOfWifiType = action.getValue("security");

                    if (ProximityConfig.debugLogging) {
                        Log.d("ProximitySDK", "processAction: ssid: " + action.getValue("ssid"));
                    }

                    //update an already configured network with the same SSID
                    boolean updatedExistingNetwork = false;
                    // getConfiguredNetworks may return null, so an empty list is used instead.
                    // That makes the add branch run.
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    if (list == null) list = new ArrayList<>();
                    for (WifiConfiguration i : list) {
                        // Saved SSIDs are stored in quotes, so the comparison quotes the action's
                        // ssid. For example, Cafe matches a saved entry "Cafe". Every match is
                        // updated and enabled, not just the first one.
                        if (i.SSID.equals("\"" + ssid + "\"")) {
                            i.SSID = "\"" + ssid + "\"";
                            i.preSharedKey = "\"" + preSharedKey + "\"";
                            wifiManager.updateNetwork(i);
                            wifiManager.enableNetwork(i.networkId, true);
                            updatedExistingNetwork = true;
                        }
                    }

                    // If not updated, then do add, otherwise it creates a duplicate one.
                    if (updatedExistingNetwork == false) {
                        // Built but not added. The network actually added is conf, below.
                        WifiConfiguration wifiConfig = new WifiConfiguration();
                        wifiConfig.SSID = ssid;

                        // A second handle to the same system Wi-Fi service. It is used for the
                        // add, save and enable calls in this branch.
                        WifiManager wifi1 = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiConfiguration conf = new WifiConfiguration();
                        conf.SSID = "\"" + ssid + "\"";   // Please note the quotes. String should contain ssid in quotes
                        // Marked as hidden, so the device can connect even when the network does
                        // not broadcast its SSID.
                        conf.hiddenSSID = true;

                        String qutotedPassword = "\"" + preSharedKey + "\"";

                        // A missing, empty or 0 security value selects WPA/WPA2 personal with TKIP
                        // and CCMP. Any other number selects the WEP-style setup. Non-numeric text
                        // makes Integer.valueOf throw NumberFormatException out of processAction.
                        if (nameOfWifiType == null || nameOfWifiType.equals("") || Integer.valueOf(nameOfWifiType) == 0) {
                            conf.preSharedKey = qutotedPassword;
                            conf.status = WifiConfiguration.Status.ENABLED;
                            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                            // addNetwork returns -1 on failure, and enabling id -1 then returns
                            // false. Both results are only logged.
                            int netId = wifi1.addNetwork(conf);
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "add Network returned " + netId);
                            }
                            boolean ret = wifi1.enableNetwork(netId, true);
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "enableNetwork returned " + ret);
                            }
                        } else {
                            // WEP setup. The network starts disabled with priority 40. Both open
                            // and shared-key authentication are allowed, along with 40- and
                            // 104-bit WEP group ciphers.
                            conf.status = WifiConfiguration.Status.DISABLED;
                            conf.priority = 40;
                            // WEP
                            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                            conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                            // The password goes in quotes into key slot 0, and slot 0 is chosen
                            // for transmit.
                            conf.wepKeys[0] = qutotedPassword;
                            conf.wepTxKeyIndex = 0;
                            ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
                            int netId = wifi1.addNetwork(conf);
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "add Network returned " + netId);
                            }
                            // Unlike the WPA branch, this one saves the configuration list before
                            // enabling the new network.
                            boolean ret = wifi1.saveConfiguration();
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "saveConfiguration returned " + ret);
                            }

                            ret = wifi1.enableNetwork(netId, true);
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "enableNetwork returned " + ret);
                            }

                        }
                    }
                }
                // Reached whether or not a network was added, including when no manager was
                // available.
                finish();
                break;
            // Launches an app by package name. If the name is this app's own package, the action
            // is broadcast locally instead, so the host app can handle it in-process.
            case 9: // launch app
                String name = action.getValue("android");
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: name: " + action.getValue("android"));
                }
                // name is dereferenced directly, so an action without an android value throws
                // here.
                if (name.equals(getPackageName())) {
                    Intent i = new Intent("application-launch-action");
                    i.putExtra("state",inputState);

                    i.putExtra("action",action);

                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                } else {
                    // Any object type that is not matched below leaves the referrer as
                    // unknown_unknown.
                    String objectType = "unknown";
                    String objectId = "unknown";

                    Intent launcherIntent = new Intent(Intent.ACTION_VIEW);

                    if (inputObject instanceof Beacon){
                        objectType = "beacon";
                        objectId = String.valueOf(((Beacon)inputObject).getId());
                    } else if (inputObject instanceof Fence){
                        objectType = "geofence";
                        objectId = String.valueOf(((Fence)inputObject).getId());
                    } else if (inputObject instanceof ServerTag){
                        objectType = "tag";
                        // Tags are identified by their unique characters, while all other types
                        // use their numeric id.
                        objectId = String.valueOf(((ServerTag)inputObject).getUnique_chars());
                    } else if (inputObject instanceof WifiNetwork){
                        objectType = "wifi";
                        objectId = String.valueOf(((WifiNetwork)inputObject).getId());
                    }

                    // Opens the store listing for the package. The referrer is
                    // objectType_objectId, for example beacon_42 for beacon 42.
                    launcherIntent.setData(Uri.parse("market://details?id=" + name +
                                "&referrer=" + objectType +"_" + objectId));
                    startActivity(launcherIntent);
                }
                break;
            // The id is appended to the Facebook web address, and createFacebookIntent decides
            // whether the app or a browser opens it.
            case 10: // facebook
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: id: " + action.getValue("id"));
                }
                Intent facebookAppIntent = createFacebookIntent(appContext.getPackageManager(), "https://www.facebook.com/" + action.getValue("id"));
                startActivity(facebookAppIntent);
                finish();
                break;
            // Opens the venue page on the mobile Foursquare site through any handler of web URLs.
            case 11: // foursquare venue
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: venue: " + action.getValue("venue"));
                }
                Intent fourSquareVenueIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://m.foursquare.com/venue/" + action.getValue("venue")));
                startActivity(fourSquareVenueIntent);
                break;
            // Tries the Twitter app's user scheme first. If starting it throws, for example
            // because no app handles the scheme, it falls back to the web profile.
            case 13: // twitter
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: name: " + action.getValue("name"));
                }
                try {
                    Intent twitterAppIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("twitter://user?screen_name="+action.getValue("name")));
                    // NO_HISTORY keeps the app's screen out of the back stack once the user leaves
                    // it.
                    twitterAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(twitterAppIntent);
                } catch(Exception e) {
                    Intent twitterBrowserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/#!/" + action.getValue("name")));
                    startActivity(twitterBrowserIntent);
                }
                finish();
                break;
            // Tries the YouTube app scheme with the video id, and falls back to the web watch
            // page.
            case 14: // youtube
                String video = action.getValue("id");
                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: id: " + action.getValue("id"));
                }
                try {
                    Intent youtubeAppIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("vnd.youtube:"+video));
                    startActivity(youtubeAppIntent);
                }
                catch (ActivityNotFoundException ex) {
                    // Reached only when no activity handles the vnd.youtube scheme.
                    Intent youtubeBrowserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.youtube.com/watch?v="+video));
                    startActivity(youtubeBrowserIntent);
                }
                finish();
                break;
            // Renders the def_page HTML in the web view. Here every navigation stays inside the
            // view and turns off back-navigation through history.
            case 16: // html text
                String payload = action.getValue("def_page");
                final boolean includeSoftwareInfo = Boolean.parseBoolean(action.getValue("includeSWInfo"));

                if (ProximityConfig.debugLogging) {
                    Log.d("ProximitySDK", "processAction: def_page: " + action.getValue("def_page"));
                }

                // Empty or one-character payloads close the activity. A missing payload throws on
                // length().
                if(payload.length() > 1) {
                    setContentView(webView);
                    webView.getSettings().setJavaScriptEnabled(true);

                    // Forwards page load progress to the activity's progress indicator.
                    webView.setWebChromeClient(new WebChromeClient()
                    {
                        public void onProgressChanged(WebView view, int progress) {
                            ((Activity)activity).setProgress(progress * 1000);
                        }
                    });

                    // Unlike the URL case, this client also reports load errors as toasts, and it
                    // handles every navigation itself.
                    webView.setWebViewClient(new WebViewClient() {
                        private boolean infoInjected = false;

                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if(includeSoftwareInfo && !infoInjected) {
                                infoInjected = true;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    String javascript = new ScriptBuilder(appContext).build();

                                    view.evaluateJavascript(javascript, null);
                                }
                            }
                        }

                        // Pre-Marshmallow error callback. It is only called on older devices.
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Toast.makeText((Activity) activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                        }

                        // Marshmallow-and-later error callback. Its description is a CharSequence,
                        // so it is converted before being joined into the message.
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                            Toast.makeText((Activity) activity, "Oh no! " + rerr.getDescription().toString(), Toast.LENGTH_SHORT).show();
                        }

                        // Both auth overrides only call the default behaviour.
                        @Override
                        public void onReceivedHttpAuthRequest (WebView view, final HttpAuthHandler handler, String host, String realm) {
                            super.onReceivedHttpAuthRequest(view, handler, host, realm);
                        }

                        @Override
                        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                            super.onReceivedLoginRequest(view, realm, account, args);
                        }

                        // Always returns true, so the web view never navigates on its own. The
                        // close scheme finishes the activity, and any other link is loaded by hand
                        // after back-navigation has been turned off.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if(url.startsWith(ProximityConfig.urlScheme+"://close")) {
                                finish();
                            } else {
                                canNavigateBack = false;
                                view.loadUrl(url);
                            }
                            return true;
                        }
                    });
                    // The configured base URL resolves relative links and resources in the
                    // payload, and about:blank is used as the history URL for it.
                    webView.loadDataWithBaseURL(ProximityConfig.baseUrl, payload, "text/html", "UTF-8", "about:blank");
                } else {
                    finish();
                }
                break;
            // The action only carries a code, so the real action is fetched from the server and
            // then processed with the same state and object.
            case 126: // action looked up from the server
                executeActionAsync(action, inputState, (Serializable)inputObject);
                break;
            // Sends the object's properties, the state and the action either to a named activity
            // or, when none resolves, as a local broadcast. Object types not listed are not sent.
            // The activity closes in both paths.
            case 127: // custom action
                Class targetActivity = null;

                // An empty name skips reflection and goes straight to the broadcast path.
                if(!ProximityConfig.customActivityName.equals("")) {
                    try {
                        // The name must be a fully qualified class name. If the class is not
                        // found, targetActivity stays null and the broadcast is used instead.
                        targetActivity = Class.forName(ProximityConfig.customActivityName);
                    } catch (ClassNotFoundException e) {
                        if (ProximityConfig.debugLogging) {
                            Log.e("ProximitySDK", "custom action target activity: " + e.getMessage());
                        }
                    }
                }

                // Each object type is sent to the class with action custom-proximity-action, an
                // object_type label and one string extra per property.
                if(targetActivity != null) {
                    if(inputObject instanceof Beacon) {
                        Beacon _beacon = (Beacon)inputObject;
                        Intent intent_custom = new Intent(getApplicationContext(),
                                targetActivity);
                        // NO_HISTORY means the target screen is removed once the user leaves it.
                        intent_custom.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent_custom.setAction("custom-proximity-action");
                        intent_custom.putExtra("object_type", "beacon");
                        //Beacon
                        for (NameValuePair o : _beacon.getBeaconProperties()) {
                            intent_custom.putExtra(o.getName(), o.getValue());
                        }
                        intent_custom.putExtra("state", inputState);
                        intent_custom.putExtra("action", action);
                        startActivity(intent_custom);
                    } else if(inputObject instanceof ServerTag) {
                        ServerTag _tag = (ServerTag)inputObject;
                        Intent intent_custom = new Intent(getApplicationContext(),
                                targetActivity);
                        //ServerTag
                        intent_custom.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent_custom.setAction("custom-proximity-action");
                        intent_custom.putExtra("object_type", "tag");
                        for (NameValuePair o : _tag.getTagProperties()) {
                            intent_custom.putExtra(o.getName(), o.getValue());
                        }
                        intent_custom.putExtra("state", inputState);
                        intent_custom.putExtra("action", action);
                        startActivity(intent_custom);
                    } else if(inputObject instanceof Fence) {
                        Fence _fence = (Fence)inputObject;
                        Intent intent_custom = new Intent(getApplicationContext(),
                                targetActivity);
                        //Geofence
                        intent_custom.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent_custom.setAction("custom-proximity-action");
                        intent_custom.putExtra("object_type", "fence");
                        for (NameValuePair o : _fence.getFenceProperties()) {
                            intent_custom.putExtra(o.getName(), o.getValue());
                        }
                        intent_custom.putExtra("state", inputState);
                        intent_custom.putExtra("action", action);
                        startActivity(intent_custom);
                    } else if(inputObject instanceof WifiNetwork) {
                        WifiNetwork _wifi = (WifiNetwork)inputObject;
                        Intent intent_custom = new Intent(getApplicationContext(),
                                targetActivity);
                        //Wifinetwork
                        intent_custom.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent_custom.setAction("custom-proximity-action");
                        intent_custom.putExtra("object_type", "wifi");
                        for (NameValuePair o : _wifi.getWifiProperties()) {
                            intent_custom.putExtra(o.getName(), o.getValue());
                        }
                        intent_custom.putExtra("state", inputState);
                        intent_custom.putExtra("action", action);
                        startActivity(intent_custom);
                    }

                    // Closes the activity after starting the target, including when the object
                    // type matched none of the branches.
                    finish();
                } else {
                    // Same payload as above, sent through LocalBroadcastManager so that only
                    // receivers in this process get it.
                    if(inputObject instanceof Beacon) {
                        Beacon _beacon = (Beacon)inputObject;
                        Intent i = new Intent("custom-proximity-action");
                        i.putExtra("object_type", "beacon");
                        //Beacon
                        for (NameValuePair o : _beacon.getBeaconProperties()) {
                            i.putExtra(o.getName(), o.getValue());
                        }
                        i.putExtra("state", inputState);
                        i.putExtra("action", action);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                    } else if(inputObject instanceof ServerTag) {
                        ServerTag _tag = (ServerTag)inputObject;
                        Intent i = new Intent("custom-proximity-action");
                        //ServerTag
                        i.putExtra("object_type", "tag");
                        for (NameValuePair o : _tag.getTagProperties()) {
                            i.putExtra(o.getName(), o.getValue());
                        }
                        i.putExtra("state", inputState);
                        i.putExtra("action", action);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                    } else if(inputObject instanceof Fence) {
                        Fence _fence = (Fence)inputObject;
                        Intent i = new Intent("custom-proximity-action");
                        //Geofence
                        i.putExtra("object_type", "fence");
                        for (NameValuePair o : _fence.getFenceProperties()) {
                            i.putExtra(o.getName(), o.getValue());
                        }
                        i.putExtra("state", inputState);
                        i.putExtra("action", action);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                    } else if(inputObject instanceof WifiNetwork) {
                        WifiNetwork _wifi = (WifiNetwork)inputObject;
                        Intent i = new Intent("custom-proximity-action");
                        //Wifinetwork
                        i.putExtra("object_type", "wifi");
                        for (NameValuePair o : _wifi.getWifiProperties()) {
                            i.putExtra(o.getName(), o.getValue());
                        }
                        i.putExtra("state", inputState);
                        i.putExtra("action", action);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                    }

                    // Closes the activity after broadcasting, including when the object type
                    // matched none of the branches.
                    finish();
                }
                break;
        }
    }

    /**
     * Downloads a contact card by id into the external Download folder, then opens it with a vCard
     * viewer. The activity always closes afterwards.
     */
    private class VcardDownloadTask extends AsyncTask<String, Void, Void> {
        private String vcardId;
        private String vcardPath;
        /**
         * Set only after the whole file has been written, so a failure anywhere leaves it false
         * and no viewer is opened.
         */
        private boolean success = false;

        @Override
        protected Void doInBackground(String... urls) {
            // Only the first argument is used, and it is both the server file name and the local
            // file name.
            vcardId = urls[0];
            try {
                String targetUrl = "http://www.cardhost.example/vcards/" + vcardId + ".vcf";
                URL vcardUrl = new URL(targetUrl);

                // getContent returns the connection's content object. The cast assumes an
                // InputStream, and any other type throws into the catch below.
                InputStream input = (InputStream) vcardUrl.getContent();

                String relativeDownloadDir = "Download";
                String fileName = vcardId + ".vcf";

                String directory = relativeDownloadDir + "/" + fileName;
                // The file is placed at Download/<id>.vcf under external storage. For example, id
                // 7 is written as Download/7.vcf.
                vcardPath = Environment.getExternalStorageDirectory() + "/" + directory;

                OutputStream vcfFile = new FileOutputStream(vcardPath);

                byte buffer[] = new byte[1024];
                int dataSize;
                // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream. The
                // loop also stops on a zero-length read.
                while ((dataSize = input.read(buffer)) > 0) {
                    vcfFile.write(buffer, 0, dataSize);
                }
                vcfFile.close();
                input.close();

                // Streams are closed only on success. An exception during the copy skips both
                // close calls.
                success = true;
            } catch (Exception e) {
                // Errors are logged only with debug logging on. Otherwise the failure is silent
                // apart from the activity closing.
                if (ProximityConfig.debugLogging) {
                    Log.e("ProximitySDK", "error " + e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the download. It only starts the viewer if the file
            // was written.
            if (success) {
                Intent vcardIntent = new Intent();
                vcardIntent.setAction(Intent.ACTION_VIEW);

                // The path is turned into a file: URI and typed as text/x-vcard, so apps that
                // register for contacts can import it.
                Uri uri = Uri.parse("file:///" + vcardPath);

                vcardIntent.setDataAndType(uri, "text/x-vcard");
                startActivity(vcardIntent);
            }

            // Finishes whether or not the download succeeded.
            finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Sends one proximity event report to the server on a background thread. The Boolean result is
     * not used.
     */
    private class BeaconEventTask extends AsyncTask<Void, Void, Boolean> {
        private int eventType;
        private String eventId;
        private int state;
        private int objectId;

        /**
         * The parameter names do not match the fields they are assigned to. Called from
         * handleEvent, eventType receives the event id, objectId receives the object type code,
         * state receives the object id, and eventId receives the uuid.
         */
        BeaconEventTask(int eventId, int eventType, int state, String objectId) {
            super();
            this.eventId = objectId;
            this.eventType = eventId;
            this.objectId = eventType;
            this.state = state;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = null;
            ServerClient client = new ServerClient(appContext);
            // Runs off the main thread. With the assignments above, the server call receives event
            // id, object type, object id and uuid, in that order.
            result = client.sendEvent(eventType, objectId, state, eventId);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Resolves a tag code on the server and passes a found tag to TagService with a new random id.
     * It may try to decrypt a payload from the extra NDEF record first. A missing tag always
     * closes the activity.
     */
    protected class TagLookupTask extends AsyncTask<String, Integer, ServerTag> {
        Context context;
        TagService tagService;
        private final boolean finishOnDone;
        /**
         * Holds the most recent code this task looked up.
         */
        private String lastCode = null;

        public TagLookupTask(Context context, boolean finishOnDone) {
            super();
            this.context = context;
            this.finishOnDone = finishOnDone;
        }

        @Override
        protected ServerTag doInBackground(String... codes) {
            ServerTag tag = null;

            // Only the first code is looked up, and any further arguments are ignored.
            lastCode = codes[0];

            // tagService is created in onPreExecute, which always runs on the main thread before
            // doInBackground. Without that order this line would find it null.
            tag = tagService.lookup(lastCode);

            return tag;
        }

        @Override
        protected void onPostExecute(ServerTag tag) {
            // A null tag means the lookup found nothing, so the activity closes whatever
            // finishOnDone says.
            if (tag != null) {
                // Both branches end the same way, with handleTag and an optional finish. Only the
                // encrypted branch tries decryption first.
                if (extraRecord != null && TagPayloadParser.isEncrypted(extraRecord)) {
                    // Decryption only runs when the payloadDecryption setting is on. Otherwise the
                    // encrypted record is left as it is.
                    if (ProximityConfig.payloadDecryption) {
                        try {
                            TagPayloadParser encryptedPayload = TagPayloadParser.parse(extraRecord);
                            // The 8-byte key is tag id bytes 0 to 6 followed by byte 0 again. An
                            // id shorter than 7 bytes, or no id at all as on the scan path, throws
                            // into the catch below.
                            byte[] tagKey = { tagId[0], tagId[1], tagId[2], tagId[3], tagId[4], tagId[5], tagId[6], tagId[0] };

                            PayloadDecrypter cipher = new PayloadDecrypter(tagKey, ProximityConfig.payloadKey);
                            String decryptedPayload = cipher.decrypt(encryptedPayload.getPayload());
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "Payload decrypted");
                            }
                        } catch (Exception e) {
                            if (ProximityConfig.debugLogging) {
                                Log.d("ProximitySDK", "onPostExecute Decrypt payload: " + e.getMessage());
                            }
                        }
                    }

                    // Each handled tag gets a new random UUID, so two scans of the same tag
                    // produce distinct ids.
                    UUID id = UUID.randomUUID();
                    tagService.handleTag(tag, ProximityActivity.this, id.toString(), finishOnDone);

                    if(finishOnDone) {
                        finish();
                    }
                } else {
                    // The same hand-off as the encrypted branch. finishOnDone is passed along too,
                    // so TagService sees the same choice.
                    UUID id = UUID.randomUUID();
                    tagService.handleTag(tag, ProximityActivity.this, id.toString(), finishOnDone);

                    if(finishOnDone) {
                        finish();
                    }
                }
            } else {
                // No tag was found, so nothing is handed to TagService.
                finish();
            }

            super.onPostExecute(tag);
        }

        /**
         * Builds the TagService on the main thread just before the background lookup. Its
         * ServerClient uses the application context.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tagService = new TagService(context, new ServerClient(appContext));
        }
    }
}
