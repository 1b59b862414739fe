package com.rennetec.library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Weekly time windows: a JSON array of {"days":[1..7 (Calendar.SUNDAY..SATURDAY)], "start":"HH:mm",
 * "end":"HH:mm"}. An empty schedule holds every time.
 */
public class Schedule implements Serializable {
    private final List<int[]> windows = new ArrayList<int[]>(); // {day, startMinute, endMinute}

    public void load(JSONArray array) throws JSONException {
        windows.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            int start = minutes(item.getString("start"));
            int end = minutes(item.getString("end"));
            JSONArray days = item.getJSONArray("days");
            for (int d = 0; d < days.length(); d++) {
                windows.add(new int[]{days.getInt(d), start, end});
            }
        }
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    public boolean isInSchedule(long time) {
        if (windows.isEmpty()) {
            return true;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        for (int[] w : windows) {
            if (w[0] == day && minute >= w[1] && minute < w[2]) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the start of the first window at or after the given time, or -1 when there is none.
     */
    public long nextScheduledTime(long time) {
        if (isInSchedule(time)) {
            return time;
        }
        long best = -1;
        for (int[] w : windows) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            cal.set(Calendar.HOUR_OF_DAY, w[1] / 60);
            cal.set(Calendar.MINUTE, w[1] % 60);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            int ahead = (w[0] - cal.get(Calendar.DAY_OF_WEEK) + 7) % 7;
            cal.add(Calendar.DAY_OF_MONTH, ahead);
            if (cal.getTimeInMillis() < time) {
                cal.add(Calendar.DAY_OF_MONTH, 7);
            }
            if (best < 0 || cal.getTimeInMillis() < best) {
                best = cal.getTimeInMillis();
            }
        }
        return best;
    }
}
