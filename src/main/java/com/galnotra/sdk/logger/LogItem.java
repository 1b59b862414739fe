/*
 * LogItem holds one record: id, type, timestamp and text. Its Builder collects items and turns
 * them into one JSON payload. buildObject writes the caller's parameters first, then device and
 * app fields from Info, then a "content" array holding each distinct non-empty item text parsed as
 * a JSON object. getIds reports the ids of the collected items.
 */
package com.galnotra.sdk.logger;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogItem {

    public static class Builder {

        /**
         * Each add goes through a synchronized wrapper, so append and appendAll can be called from
         * several threads.
         */
        private final List<LogItem> mItemList;
        /**
         * Held weakly so the builder does not keep the Context alive; once it is cleared,
         * handleInternalParam leaves out the package-specific fields.
         */
        private WeakReference<Context> mContextRef = null;

        public Builder(final Context context) {
            mItemList = Collections.synchronizedList(new ArrayList<LogItem>());
            mContextRef = new WeakReference<Context>(context);
        }

        public Builder append(final LogItem item) {
            if (item != null) {
                mItemList.add(item);
            }
            return this;
        }

        public Builder appendAll(final List<LogItem> items) {
            if (items != null && !items.isEmpty()) {
                mItemList.addAll(items);
            }
            return this;
        }

        public List<LogItem> getLogItemList() {
            // Returns a copy, so changes to the returned list do not touch the builder.
            return new ArrayList<LogItem>(mItemList);
        }

        public String buildString(final Map<String, String> loggerParam) {
            final JSONObject object = buildObject(loggerParam);
            // Null when no items were appended.
            return object == null ? null : object.toString();
        }

        public JSONObject buildObject(final Map<String, String> loggerParam) {
            JSONObject object = null;
            if (!mItemList.isEmpty()) {
                object = new JSONObject();
                try {
                    // Caller parameters go in first, so the internal fields written next replace
                    // any keys with the same name; a caller "os_name" becomes "android".
                    if (loggerParam != null && !loggerParam.isEmpty()) {
                        final Set<String> keySet = loggerParam.keySet();
                        for (final String key : keySet) {
                            object.put(key, loggerParam.get(key));
                        }
                    }

                    handleInternalParam(object);

                    final JSONArray arr = new JSONArray();
                    // Items with identical text give a single entry. A text that does not parse as
                    // a JSON object is printed and skipped, and it is not added to the set.
                    final Set<String> entryStrSet = new HashSet<String>();
                    for (final LogItem item : mItemList) {
                        if (item != null) {
                            final String entryStr = item.getText();
                            if (!TextUtils.isEmpty(entryStr) && !entryStrSet.contains(entryStr)) {
                                try {
                                    final JSONObject entry = new JSONObject(entryStr);
                                    arr.put(entry);
                                    entryStrSet.add(entryStr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // If any put throws, the exception is caught below and the object is still
                    // returned with whatever was added before the failure.
                    object.put("content", arr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                object = null;
            }
            return object;
        }

        /**
         * Returns null rather than an empty set when there are no items. Ids come from every
         * non-null item, including those whose text buildObject skipped as empty, invalid or
         * duplicate.
         */
        public Set<Long> getIds() {
            Set<Long> ids = null;
            if (!mItemList.isEmpty()) {
                ids = new HashSet<Long>();
                for (final LogItem item : mItemList) {
                    if (item != null) {
                        ids.add(item.getId());
                    }
                }
            }
            return ids;
        }

        /**
         * org.json's put removes the key when the value is null, so lookups that return null, such
         * as a missing android_id, are left out. app_vercode is sent as a string and is "0" when
         * unavailable.
         */
        private void handleInternalParam(final JSONObject paramsObj) throws Exception {
            paramsObj.put("os_name", "android");
            paramsObj.put("os_ver", Info.getOSVersion());
            paramsObj.put("dev_mode", Info.getDeviceModel());

            Context ctx = null;
            if (mContextRef != null) {
                ctx = mContextRef.get();
            }

            if (ctx != null) {
                paramsObj.put("pack_name", ctx.getPackageName());
                paramsObj.put("app_ver", Info.getVersionName(ctx));
                paramsObj.put("app_vercode", (Info.getVersionCode(ctx) + ""));
                paramsObj.put("android_id", Info.getAndroidId(ctx));
                // May call AdvertisingIdProvider when no ID is cached yet.
                paramsObj.put("google_aid", Info.getGoogleAdId(ctx));
                paramsObj.put("lang", Info.getLocalLanguage(ctx));
            }
        }
    }

    /**
     * Only text reaches the JSON payload; id feeds getIds, and type and timeStamp are kept for
     * callers.
     */
    private long id;
    private int type;
    private long timeStamp;
    private String text;

    public LogItem(final long id, final int type, final long timeStamp, final String text) {
        this.id = id;
        this.type = type;
        this.timeStamp = timeStamp;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(final long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getText() {
        return text;
    }

    /**
     * The builder stores item references, so changing text after append alters what a later
     * buildObject sends.
     */
    public void setText(final String text) {
        this.text = text;
    }
}
