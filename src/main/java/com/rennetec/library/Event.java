package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds an event's rules (offer interval, schedule, conditions, weight) and its delay settings;
 * the id keys the last-shown time.
 */
public class Event implements Serializable {

    private int id;
    private boolean removeOnExit;
    private String description;
    private String title;
    private Action action;
    private Notification notification;
    private HashMap<String, String> variables;
    private List<Condition> conditions = new ArrayList<Condition>();

    private Schedule schedule;
    private int weight;
    private int offerIntervalMinutes = 0;
    private long delayMinutes;
    private String delaySchedule;
    private long delayedDate;
    private boolean delayOnceBackground;
    private boolean dropIfNotInSchedule;

    public Event(int id) {
        this.id = id;
    }

    int getWeight() {
        // A weight of zero or below, including the unset default, counts as 1, so a satisfied
        // event scores at least 1.
        return (weight > 0) ? weight : 1;
    }

    /**
     * This method identifies whether or not the event criteria has been met, using the event conditions and the given context. Each condition is
     * iterated in turn and its evaluation returns the value obtained when meeting the condition. If all conditions have been met
     * successfully, the aggregated value of those values is returned.
     *
     * @param context The app/service context.
     * @return An aggregated value obtained by all the conditions if all conditions have been met, otherwise -1.
     */
    protected int getSatisfiedValue(Context context) {
        // Checks run in the order offer interval, schedule, conditions, and stop at the first
        // failure with -1. Example: weight 0 and conditions scoring 2 and 3 give 1 + 2 + 3 = 6;
        // with no conditions the score is the weight alone.
        long now = System.currentTimeMillis();
        int value = getWeight();
        // An event recently shown within the offer interval is not satisfied.
        if (offerIntervalMinutes <= 0 || !isRecentlyShown(context, now)) {
            if (schedule == null || schedule.isInSchedule(now)) {
                for (Condition c : conditions) {
                    // We must meet all conditions in order to satisfy the criteria.
                    int conditionValue = c.evaluate(context, c.expression);
                    // A condition returning 0 still counts as met; only a negative value fails,
                    // and the conditions after it are not evaluated.
                    if (conditionValue >= 0) {
                        // Condition has been met.
                        value += conditionValue;
                    } else {
                        if (EventManager.debug) {
                            Log.d("ProximitySDK", "getSatisfiedValue: Condition \"" + c.expression + "\" has not been met for event " + id + ".");
                        }
                        // Return -1 as this condition has not been met.
                        return -1;
                    }
                }
                if (EventManager.debug) {
                    Log.d("ProximitySDK", "getSatisfiedValue: value " + value + " for event " + id + ".");
                }
                // All conditions met - return the aggregated value.
                return value;
            } else {
                if (EventManager.debug) {
                    Log.d("ProximitySDK", "getSatisfiedValue: Outside of schedule for event " + id + ".");
                }
                // Outside of schedule.
                return -1;
            }
        }
        // Event was recently shown and the offer interval has not expired.
        return -1;
    }

    void setOfferIntervalMinutes(int offerIntervalMinutes) {
        this.offerIntervalMinutes = offerIntervalMinutes;
    }

    void setAction(Action action) {
        this.action = action;
    }

    void setNotification(Notification notification) {
        this.notification = notification;
    }

    void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    void addCondition(Condition condition) {
        this.conditions.add(condition);
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setVariables(HashMap<String, String> variables) {
        this.variables = variables;
    }

    /**
     * This method checks whether an event was recently shown to the user.
     *
     * @param context The application/service context.
     * @param now     The event time.
     * @return If the given event was shown within the given offer interval, return true. Otherwise, return false.
     */
    protected boolean isRecentlyShown(Context context, long now) {
        // The long literal keeps large intervals from overflowing int; 30 minutes gives 1800000
        // ms.
        boolean recentlyShown = false;
        // Compare the time since the event was last shown with the offer interval.
        if ((now - getLastShownTime(context)) < (offerIntervalMinutes * 60000L)) {
            // Event has been shown prior the expiration of the minimum interval, so it is no longer valid.
            if (EventManager.debug) {
                Log.d("ProximitySDK", "getSatisfiedValue: Event " + id + " has already been shown within the offer interval: " + offerIntervalMinutes);
            }
            recentlyShown = true;
        }
        return recentlyShown;
    }

    protected long getLastShownTime(Context context) {
        // Get the last time a certain event was shown.
        return EventManager.getInstance().getLastShownTime(context, id);
    }

    protected Schedule createSchedule() {
        return new Schedule();
    }

    void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * The time is stored through EventManager by id, so events sharing an id share one offer
     * interval.
     */
    void markShown(Context context, long shownTime) {
        // Set the last time the event was shown, storing it locally.
        EventManager.getInstance().setLastShownTime(context, id, shownTime);
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * This method determines the date at which a delayed event should be triggered.
     *
     * @param date The date to be checked.
     * @return The delayed date in milliseconds, or -1 if none applies.
     */
    public long calculateDelayedDate(long date) {
        // Returns -1 for a negative delay, a schedule that fails to parse, or an out-of-schedule
        // time when dropIfNotInSchedule is set. Example: 15 minutes adds 900000 ms; with a
        // schedule, a time outside it moves to nextScheduledTime's result.
        long triggerTime = -1;
        if (delayMinutes >= 0) {
            if (delaySchedule != null) {
                // Minutes need to be converted from minutes to milliseconds.
                long scheduledTime = date + ((delayMinutes) * 60000);
                Schedule delaySched = createSchedule();
                try {
                    delaySched.load(new JSONArray(this.delaySchedule));
                    if (delaySched.isInSchedule(scheduledTime)) {
                        triggerTime = scheduledTime;
                    } else if (!dropIfNotInSchedule) {
                        // If not in schedule, use it to derive the date to be used for the notification.
                        triggerTime = delaySched.nextScheduledTime(scheduledTime);
                    }
                } catch (JSONException ex) {
                    if (EventManager.debug) {
                        Log.d("ProximitySDK", "setDelaySchedule: Can't parse delay schedule " + id + ".");
                    }
                }
            } else {
                // Minutes need to be converted from minutes to milliseconds.
                triggerTime = date + ((delayMinutes) * 60000);
            }
        }
        // Stored even when -1, replacing any earlier date returned by getDelayedDate.
        delayedDate = triggerTime;
        return delayedDate;
    }

    public Action getAction() {
        return action;
    }

    public long getDelayMinutes() {
        return delayMinutes;
    }

    public boolean getDelayOnceBackground() {
        return delayOnceBackground;
    }

    public JSONArray getDelaySchedule() {
        // Parses the stored text on each call, so every caller gets its own array; null when no
        // schedule is set.
        if (delaySchedule != null) {
            try {
                return new JSONArray(delaySchedule);
            } catch (JSONException ex) {
                if (EventManager.debug) {
                    Log.d("ProximitySDK", "setDelaySchedule: Can't parse delay schedule " + id + ".");
                }
            }
        }
        return null;
    }

    /**
     * @return The date last calculated by calculateDelayedDate.
     */
    public long getDelayedDate() {
        return delayedDate;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return A flag indicating whether we should drop the event if its date is not within the delay schedule.
     */
    public boolean getDropIfNotInScheduleFlag() {
        return dropIfNotInSchedule;
    }

    public int getId() {
        return id;
    }

    public Notification getNotification() {
        return notification;
    }

    public boolean getRemoveOnExit() {
        return removeOnExit;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public String getTitle() {
        return title;
    }

    public HashMap<String, String> getVariables() {
        return variables;
    }

    public boolean isDelayedAction() {
        // A schedule alone makes the event delayed, even with zero delay minutes.
        return (delayMinutes > 0 || delaySchedule != null) ? true : false;
    }

    public void setDelayMinutes(long delayMinutes) {
        this.delayMinutes = delayMinutes;
    }

    public void setDelayOnceBackground(boolean delayOnceBackground) {
        this.delayOnceBackground = delayOnceBackground;
    }

    public void setDelaySchedule(String jsonString) {
        // Parses only to check the text; the string itself is stored, and text that fails to parse
        // clears any earlier schedule.
        try {
            new JSONArray(jsonString);
            this.delaySchedule = jsonString;
        } catch (JSONException ex) {
            if (EventManager.debug) {
                Log.d("ProximitySDK", "setDelaySchedule: Can't parse delay schedule " + id + ".");
            }
            this.delaySchedule = null;
        }
    }

    public void setDropIfNotInScheduleFlag(boolean dropIfNotInSchedule) {
        this.dropIfNotInSchedule = dropIfNotInSchedule;
    }

    public void setRemoveOnExit(boolean removeOnExit) {
        this.removeOnExit = removeOnExit;
    }
}
