/*
 * Passes every connectivity broadcast to SupportSession, which compares the new online state with
 * its stored one and reacts only when it changes.
 */
package altenor.obfuscated.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import altenor.obfuscated.core.SupportSession;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SupportSession.onConnectivityChanged();
    }
}
