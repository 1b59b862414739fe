package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    private final Host host = new Host(System.out).start();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void callsCrossAProcessBoundaryThroughTheProxy() throws RemoteException {
        final IBinder service = LilithSDK.getInstance(LilithUILessDomestic.class).getRemoteService().asBinder();
        // a binder with no local interface, as the game's process sees the :lilith_sdk one
        Binder otherProcess = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        RemoteService remote = RemoteService.RemoteServiceStub.asInterface(otherProcess);
        assertFalse(remote instanceof RemoteProxy);

        SharedPreferences prefs = host.app().getSharedPreferences(SdkConstants.PrefKeys.LAST_LOGIN_ACCOUNT_KEY, 0);
        prefs.edit().putLong("last_login_ID", 7L).commit();
        remote.reset();
        assertFalse(prefs.contains("last_login_ID"));

        assertFalse(remote.isReady());
        assertNotNull(remote.getConfig());

        final AtomicInteger answered = new AtomicInteger();
        String key = remote.getKeyFor(new RemoteCallback.Stub() {
            @Override
            public void onResult(boolean success, int code, Bundle bundle) {
                answered.set(code);
            }
        });
        SdkCore.getInstance().invokeCallback(key, true, 42, new Bundle());
        assertEquals(42, answered.get());
    }
}
