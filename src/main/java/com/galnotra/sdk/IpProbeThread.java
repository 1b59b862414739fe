/*
 * Runs one probe round on its own thread. It resets the checker to idle, opens a selector, starts
 * a connect to each candidate, and waits for the first connect-ready key. When candidates exist,
 * the finally block marks the round detected and closes every opened channel and the selector,
 * whether the round succeeded, timed out or hit an IOException.
 */
package com.galnotra.sdk;

import android.util.Pair;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class IpProbeThread extends Thread {

    final IpChecker owner;

    IpProbeThread(IpChecker outer) {
        super();
        owner = outer;
    }

    @Override
    public void run() {
        owner.lock.lock();
        try {
            // Resetting under the lock makes awaitAddress callers block until this round's result.
            owner.state = IpChecker.STATE_IDLE;
        } finally {
            owner.lock.unlock();
        }
        List<SocketChannel> channels = new ArrayList<SocketChannel>();
        List<Pair<String, Integer>> ips = owner.loadCandidates();
        if (ips != null && !ips.isEmpty()) {
            Selector selector = null;
            try {
                selector = Selector.open();
                for (Pair<String, Integer> ip : ips) {
                    owner.connectProbe(ip, selector, channels);
                }
                if (!channels.isEmpty()) {
                    boolean run = true;
                    while(run) {
                        // Waits up to 20 seconds for ready keys. Zero ready keys, whether from a
                        // timeout or a wakeup, ends the round without an address.
                        int num = selector.select(20000L);
                        if (num > 0) {
                            Pair<String, Integer> result = null;
                            Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
                            while (iterator.hasNext()) {
                                SelectionKey key = iterator.next();
                                // A key that is not connect-ready gives null; it is cancelled
                                // below and the loop continues. The first ready key's pair is
                                // reported, and the break leaves any remaining selected keys
                                // unprocessed.
                                result = owner.getAttachedPair(key);
                                // Selected keys stay in the set until removed, so each one is
                                // removed as it is handled.
                                iterator.remove();
                                if (result != null) {
                                    owner.onDetected(result);
                                    run = false;
                                    break;
                                }
                                key.cancel();
                            }
                        } else {
                            run = false;
                        }
                    }
                }
            } catch (IOException ioe) {
                LogUtils.w("IPCheckHelper", "warning:", ioe);
            } finally {
                // Does nothing if onDetected already ran. Otherwise it releases waiters when no
                // candidate answered or an IOException cut the round short.
                owner.markDetected();
                if (!channels.isEmpty()) {
                    for (SocketChannel channel : channels) {
                        if (channel != null) {
                            try {
                                channel.close();
                            } catch (IOException ioe) {
                                LogUtils.w("IPCheckHelper", "warning:", ioe);
                            }
                        }
                    }
                }
                if (selector != null) {
                    try {
                        selector.close();
                    } catch (IOException ioe) {
                        LogUtils.w("IPCheckHelper", "warning:", ioe);
                    }
                }
            }
        }
    }

}
