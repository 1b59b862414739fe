/*
 * Finds a reachable proxy address by racing non-blocking TCP connects to a list of candidate
 * ip:port pairs and recording the first one that becomes connect-ready. A probe thread resets the
 * state to idle, loads the candidates, starts the connects, and ends with onDetected or
 * markDetected. Readers call getAddress for a non-blocking snapshot, or awaitAddress to block
 * until a round leaves idle. The state and address are guarded by one lock, whose condition is
 * signalled on that transition. Each network change that reports a current network starts a new
 * round.
 */
package com.galnotra.sdk;

import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class IpChecker implements LifeCycle {

    static final int STATE_IDLE = 0;

    static final int STATE_DETECTED = 1;

    private static final String TAG = "IPCheckHelper";

    /**
     * Moves from idle to detected at most once per round. IpProbeThread writes it back to idle
     * under the lock at the start of each round, and awaitAddress waits while it is idle.
     */
    volatile int state = STATE_IDLE;

    /**
     * Package-visible so IpProbeThread can hold it while resetting the state.
     */
    final Lock lock = new ReentrantLock();

    private final Condition detected = lock.newCondition();

    private final NetworkChangeObserver networkListener = new NetworkChangeListener(this);

    /**
     * Only onDetected writes it. A round that ends without a connect leaves the previous round's
     * address in place, and it stays null until some round succeeds.
     */
    private volatile Pair<String, Integer> address;

    IpChecker() { }

    @Override
    public void onCreate() {
        startDetection();
        SdkCore.getInstance().addListener(networkListener);
    }

    @Override
    public void onDestroy() {
        SdkCore.getInstance().removeListener(networkListener);
    }

    final void startDetection() {
        new IpProbeThread(this).start();
    }

    final List<Pair<String, Integer>> loadCandidates() {
        List<Pair<String, Integer>> candidates = new ArrayList<Pair<String, Integer>>();
        final InputStream stream;
        if (SdkCore.getInstance().isDevelop()) {
            stream = SdkCore.getInstance().getContext().getResources().openRawResource(R.raw.lilith_sdk_dev_ips);
        } else if (SdkCore.getInstance().isDebug()) {
            stream = SdkCore.getInstance().getContext().getResources().openRawResource(R.raw.lilith_sdk_debug_ips);
        } else {
            // load override ips from assets when a custom host is used
            InputStream test = null;
            if (SdkConstants.ApiConstants.USE_CUSTOM_HOST) {
                try {
                    // If the open fails, test stays null and the default raw resource is used
                    // below.
                    test = SdkCore.getInstance().getContext().getAssets().open("lilith_sdk_override_ips");
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (test != null) {
                stream = test;
            } else {
                stream = SdkCore.getInstance().getContext().getResources().openRawResource(R.raw.lilith_sdk_ips);
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = null;
            while((line = reader.readLine()) != null) {
                line = line.trim();
                final String[] pair = line.split(":");
                if (pair != null && pair.length >= 2) {
                    final String ip = pair[0];
                    try {
                        final int port = Integer.parseInt(pair[1]);
                        candidates.add(new Pair<String, Integer>(ip, port));
                    } catch (NumberFormatException nfe) {
                        LogUtils.w(TAG, "warning:", nfe);
                    }
                }
            }
        } catch (IOException ioe) {
            LogUtils.w(TAG, "warning:", ioe);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    LogUtils.w(TAG, "warning:", ioe);
                }
            }
        }
        return candidates;
    }

    /**
     * Gives the pair attached at registration only for a key whose connect is ready. Other keys
     * and non-Pair attachments give null.
     */
    Pair<String, Integer> getAttachedPair(SelectionKey key) {
        Pair<String, Integer> pair = null;
        if (key != null  && key.isConnectable()) {
            Object attachment = key.attachment();
            if (attachment instanceof Pair) {
                pair = (Pair) attachment;
            }
        }
        return pair;
    }

    /**
     * Skips null or empty hosts, negative ports, and calls made while the device reports no
     * network info. The channel is registered for OP_CONNECT with the pair as its attachment
     * before connecting, so the selector hands that pair back once the connect is ready. Opened
     * channels go into the list for the caller to close.
     */
    final void connectProbe(Pair<String, Integer> ip, Selector selector, List<SocketChannel> channels) {
        if (selector != null && ip != null && !TextUtils.isEmpty(ip.first) && ip.second >= 0
                && DeviceUtils.getNetworkInfo(SdkCore.getInstance().getContext()) != null) {
            try {
                final InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ip.first), ip.second);
                final SocketChannel channel = SocketChannel.open();
                channel.configureBlocking(false);
                channel.register(selector, SelectionKey.OP_CONNECT, ip);
                channel.connect(address);
                LogUtils.d(TAG, "checking proxy address, ip=" + ip.first + ", port=" + String.valueOf(ip.second));
                if (channels != null) {
                    channels.add(channel);
                }
            } catch (IOException ioe) {
                LogUtils.w(TAG, "warning:", ioe);
            }
        }
    }

    /**
     * Ends a round without storing an address and wakes awaitAddress waiters. The unlocked check
     * skips the lock once detected, and the check is repeated under the lock so only one
     * transition signals.
     */
    final void markDetected() {
        if (state == STATE_IDLE) {
            lock.lock();
            try {
                if (state == STATE_IDLE) {
                    state = STATE_DETECTED;
                    // wake up threads waiting in awaitAddress
                    detected.signalAll();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Uses the same double-checked transition as markDetected but also stores the pair. Only the
     * first call in a round takes effect.
     */
    void onDetected(Pair<String, Integer> pair) {
        if (state == STATE_IDLE) {
            lock.lock();
            try {
                if (state == STATE_IDLE) {
                    address = pair;
                    state = STATE_DETECTED;
                    detected.signalAll();
                    LogUtils.d(TAG, "proxy address detected, ip=" + address.first + ", port=" + String.valueOf(address.second));
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Returns null while no address has been stored. Otherwise it returns a new Pair built under
     * the lock, so callers never share the stored instance.
     */
    Pair<String, Integer> getAddress() {
        Pair<String, Integer> clone = null;
        if (address != null) {
            lock.lock();
            try {
                clone = new Pair<String, Integer>(address.first, address.second);
            } finally {
                lock.unlock();
            }
        }
        return clone;
    }

    /**
     * Blocks while the round is idle. After a signal it calls itself again while still holding the
     * reentrant lock, so the state is re-checked and a spurious wakeup waits again. It returns a
     * copy of the address once detected, or null if none is stored or the thread was interrupted.
     */
    Pair<String, Integer> awaitAddress() {
        Pair<String, Integer> clone = null;
        lock.lock();
        try {
            if (state == STATE_IDLE) {
                // await releases the lock while waiting and takes it back before returning.
                detected.await();
                clone = awaitAddress();
            } else if (address != null) {
                clone = new Pair<String, Integer>(address.first, address.second);
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        } finally {
            lock.unlock();
        }
        return clone;
    }

}
