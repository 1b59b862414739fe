/*
 * Tracks a player's online and offline time against server time and calls an AbuseTimeListener as
 * thresholds are crossed. Once enabled and started, a Timer fires IntervalTask every 5 seconds.
 * Each tick posts a SystemTimeSync to the SDK's timer handler, which fetches server time, updates
 * the totals stored in shared preferences and calls evaluateIntervals with the old and new totals.
 * wasOffline is shared with SystemTimeSync: startTimer sets it so that the first measured gap
 * after a start is handled apart from normal ticks. enabled gates scheduling, so calling start
 * before enable does nothing.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 防沉迷定时器
 */
public class AbusePreventionTimer {

    private static final String TAG = "AbusePreventionTimer";

    /**
     * Period between ticks; each tick only triggers a server time sync, not a local time count.
     */
    private static final long TICK_MS = 5 * 1000L;
    private static final long FIVE_MINUTES_MS = 5 * 60 * 1000L;
    private static final long THREE_MINUTES_MS = 3 * 60 * 1000L;
    private static final long ONE_MINUTE_MS = 60 * 1000L;
    private static final long HALF_MINUTE_MS = 30 * 1000L;
    private static final long QUARTER_MINUTE_MS = 15 * 1000L;
    /**
     * Offline total at which both stored totals are reset and onOfflineLimitReached fires; it has
     * the same value as FIVE_MINUTES_MS.
     */
    private static final long OFFLINE_LIMIT_MS = 5 * 60 * 1000L; // 5分钟

    private final Timer timer;
    private IntervalTask task;
    /**
     * Weak, so the timer does not keep the context alive; getContext then returns null, and
     * callers skip their preference work.
     */
    private WeakReference<Context> contextRef;
    /**
     * enabled is changed only by enable and disable; scheduled records whether a task is on the
     * timer and is changed only inside the synchronized start and stop methods.
     */
    private volatile boolean enabled;
    private volatile boolean scheduled;
    private AbuseTimeListener listener;

    /**
     * Package-visible and volatile because SystemTimeSync reads and clears it on the handler
     * thread.
     */
    volatile boolean wasOffline;

    public AbusePreventionTimer(Context context) {
        contextRef = new WeakReference<Context>(context);
        timer = new Timer();
        wasOffline = false;
        enabled = false;
        scheduled = false;
    }

    /**
     * 开启防沉迷定时器
     */
    public void start() {
        // Has no effect unless enable was called and no task is currently scheduled.
        startTimer();
    }

    /**
     * 停止防沉迷定时器
     */
    public void stop() {
        // Cancels the current task but keeps enabled, so a later start resumes ticking.
        stopTimer();
    }

    /**
     * 启用防沉迷定时器
     */
    public void enable() {
        enabled = true;
        startTimer();
    }

    /**
     * 禁用防沉迷定时器
     */
    public void disable() {
        enabled = false;
        // Clearing enabled makes any later start a no-op until enable is called again.
        stopTimer();
    }

    public void setListener(AbuseTimeListener listener) {
        // Read at each evaluation; while it is null every threshold is still evaluated but no
        // callback is made.
        this.listener = listener;
    }

    private synchronized void startTimer() {
        // Both conditions prevent duplicate tasks: enabling twice or calling start while ticking
        // keeps a single 5-second schedule.
        if (enabled && !scheduled) {
            // 下次同步时把间隔计入离线时长
            wasOffline = true;

            // A new task is made each time because a cancelled TimerTask cannot be scheduled
            // again; delay 0 syncs immediately.
            task = new IntervalTask();
            timer.scheduleAtFixedRate(task, 0, TICK_MS);
            scheduled = true;
        }
    }

    private synchronized void stopTimer() {
        if (scheduled) {
            // The Timer itself is kept, so startTimer can schedule a fresh task on it later.
            task.cancel();

            scheduled = false;
        }
    }

    final Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }


    class IntervalTask extends TimerTask {

        final AbusePreventionTimer outer = AbusePreventionTimer.this;

        private IntervalTask() {
        }

        @Override
        public void run() {
            // Network work is moved off the Timer thread onto the SDK's timer handler; the sync
            // then calls back into evaluateIntervals.
            SdkCore.getInstance().getThreadManager().getTimerHandler().post(new SystemTimeSync(this));
        }

        /**
         * Compares previous and new totals in ms to pick a callback. The offline limit is checked
         * first. Under 3 minutes online, onOfflineMinuteTick fires when the minute count changes:
         * prev 59000 and new 64000 give 0 and 1. From 3 to 5 minutes, onThreeMinutesOnline fires
         * on the first crossing and onOnlineHalfMinuteTick fires per 30-second step. From 5
         * minutes on, onFiveMinutesOnline fires on the crossing and onOnlineQuarterMinuteTick
         * fires per 15-second step.
         */
        final void evaluateIntervals(long prev_online, long prev_offline, long onlineInterval, long offlineInterval) {
            if (offlineInterval >= OFFLINE_LIMIT_MS) {
                Context context = getContext();
                if (context != null) {
                    SharedPreferences pref = context.getSharedPreferences(SdkConstants.PrefKeys.ABUSE_PREVENTION_KEY, 0);
                    // Both totals go back to 0 so counting restarts; commit writes synchronously
                    // on this thread.
                    pref.edit().putLong("offline_interval", 0).putLong("online_interval", 0).commit();
                }

                if (listener != null) {
                    listener.onOfflineLimitReached(onlineInterval, offlineInterval);
                }

            } else if (onlineInterval < THREE_MINUTES_MS) {
                // 当经过1分钟+
                if ((prev_online / ONE_MINUTE_MS) != (onlineInterval / ONE_MINUTE_MS)) {
                    if (listener != null) {
                        listener.onOfflineMinuteTick(onlineInterval, offlineInterval);
                    }
                }

            } else if (onlineInterval >= THREE_MINUTES_MS && onlineInterval < FIVE_MINUTES_MS) {
                // 玩家在线时长>=3分钟的tick
                //  3~3.5分钟
                if (prev_online < THREE_MINUTES_MS) {
                    // When the crossing tick lands within 30 s of the 3-minute mark, as with prev
                    // 178000 and new 183000, the minute tick is also sent before
                    // onThreeMinutesOnline.
                    if ((onlineInterval - THREE_MINUTES_MS) < HALF_MINUTE_MS) {
                        if (listener != null) {
                            listener.onOfflineMinuteTick(onlineInterval, offlineInterval);
                        }
                    }

                    if (listener != null) {
                        listener.onThreeMinutesOnline(onlineInterval, offlineInterval);
                    }
                } else {
                    // 每经过30秒
                    if (((prev_online - THREE_MINUTES_MS) / HALF_MINUTE_MS) != ((onlineInterval - THREE_MINUTES_MS) / HALF_MINUTE_MS)) {
                        if (listener != null) {
                            listener.onOnlineHalfMinuteTick(onlineInterval, offlineInterval);
                        }
                    }
                }

            } else {
                // 玩家在线时长>=5分钟的通知
                if (prev_online < FIVE_MINUTES_MS) {
                    // A crossing within 15 s of the 5-minute mark also sends a half-minute tick
                    // before onFiveMinutesOnline.
                    if ((onlineInterval - FIVE_MINUTES_MS) < QUARTER_MINUTE_MS) {
                        if (listener != null) {
                            listener.onOnlineHalfMinuteTick(onlineInterval, offlineInterval);
                        }
                    }

                    if (listener != null) {
                        listener.onFiveMinutesOnline(onlineInterval, offlineInterval);
                    }

                } else {
                    // 每经过15秒
                    if (((prev_online - FIVE_MINUTES_MS) / QUARTER_MINUTE_MS) != ((onlineInterval - FIVE_MINUTES_MS) / QUARTER_MINUTE_MS)) {
                        if (listener != null) {
                            listener.onOnlineQuarterMinuteTick(onlineInterval, offlineInterval);
                        }
                    }
                }
            }
        }

    }


    /**
     * 防沉迷监听器
     */
    public static interface AbuseTimeListener {
        /**
         * 当玩家在线时长大于5分钟时，每15秒回调一次
         *
         * @param totalOnlineTime  玩家在线总时长
         * @param totalOfflineTime 玩家离线总时长
         */
        void onOnlineQuarterMinuteTick(long totalOnlineTime, long totalOfflineTime);

        /**
         * 当玩家在线时长大于3分钟并小于5分钟时，每半分钟回调一次
         *
         * @param totalOnlineTime  玩家在线总时长
         * @param totalOfflineTime 玩家离线总时长
         */
        void onOnlineHalfMinuteTick(long totalOnlineTime, long totalOfflineTime);

        /**
         * 当玩家第一次大于3分钟并小于5分钟时，回调一次
         *
         * @param totalOnlineTime  玩家在线总时长
         * @param totalOfflineTime 玩家离线总时长
         */
        void onThreeMinutesOnline(long totalOnlineTime, long totalOfflineTime);

        /**
         * 当玩家第一次大于5分钟时，回调一次
         *
         * @param totalOnlineTime  玩家在线总时长
         * @param totalOfflineTime 玩家离线总时长
         */
        void onFiveMinutesOnline(long totalOnlineTime, long totalOfflineTime);

        /**
         * 当玩家在线时长小于3分钟时，每1分钟回调一次
         *
         * @param totalOnlineTime  玩家在线总时长
         * @param totalOfflineTime 玩家离线总时长
         */
        void onOfflineMinuteTick(long totalOnlineTime, long totalOfflineTime);

        /**
         * 玩家下线时长达到5分钟时，回调一次
         *
         * @param totalOnlineTime  玩家在线总时长
         * @param totalOfflineTime 玩家离线总时长
         */
        void onOfflineLimitReached(long totalOnlineTime, long totalOfflineTime);

    }

}
