/*
 * Bridges SDK reporting to TalkingData's ad-tracking API. init reads the app id from the readable
 * config, initialises the library with the context and package name, then posts a
 * TalkingDataEventTask for this reporter to the main thread. Login and register reports use the
 * current user's app uid from the core session manager, report maps only the role_create and
 * role_login events, and revenue reports are dropped.
 */
package com.galnotra.sdk.base.report.talkingdata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.BaseReporter;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.TalkingDataEventTask;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.model.User;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.Map;

public class TalkingDataReporter extends BaseReporter {
    @Override
    protected void initInMainProcess() {

    }

    @Override
    public void reportLogin() {
        // Nothing is sent when no user is in the session, and the uid goes out as its decimal
        // string.
        UserSessionManager um = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        User u = um.getUser();
        if (u != null) {
            TalkingDataAppCpa.onLogin(String.valueOf(u.getAppUid()));
        }
    }

    @Override
    protected void init() {
        Bundle landmine = SdkCore.getInstance().getReadableConfig();
        // Without the app id key nothing is initialised and no event task is posted.
        if (landmine != null && landmine.containsKey("lilith_sdk_talking_data_app_id")) {
            TalkingDataAppCpa.init(SdkCore.getInstance().getContext(), landmine.getString("lilith_sdk_talking_data_app_id"),
                SdkCore.getInstance().getPackageName());
            new Handler(Looper.getMainLooper()).post(new TalkingDataEventTask(this));
        }
    }

    @Override
    public void reportRegister() {
        // Same lookup as reportLogin: no user means no call.
        UserSessionManager um = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        User u = um.getUser();
        if (u != null) {
            TalkingDataAppCpa.onRegister(String.valueOf(u.getAppUid()));

        }
    }

    @Override
    public void report(String eventID, String labelName, Map<String, String> args) {
        // Event ids match case-insensitively, and any other id is ignored.
        if ("role_create".equalsIgnoreCase(eventID)) {
            // The role name joins event_value1 and event_value2 with a dash only when both give
            // text, e.g. 12 and 3 give "12-3", only event_value2=3 gives "3", and a null or empty
            // map gives "".
            StringBuilder sb = new StringBuilder();
            if (args != null) {
                if (args.containsKey("event_value1")) {
                    sb.append(args.get("event_value1"));
                }
                if (args.containsKey("event_value2")) {
                    if (sb.length() > 0) {
                        sb.append('-');
                    }
                    sb.append(args.get("event_value2"));
                }
            }
            TalkingDataAppCpa.onCreateRole(sb.toString());
        } else if ("role_login".equalsIgnoreCase(eventID)) {
            TalkingDataAppCpa.onCustEvent2();
        }
    }

    @Override
    public void reportWithRevenue(String eventId, String labelName, String transactionID, double value, Map<String, String> args) {
    }



}
