/*
 * Matches a fixed sequence of key codes against the tail of a list of recent key events, comparing
 * only the codes, which are stored as Pairs with null events so they fit EventPattern.
 */
package com.galnotra.sdk;

import android.util.Pair;
import android.view.KeyEvent;

import java.util.List;

/**
 * @brief 匹配事件列表末尾的按键序列。Pair 的第一个元素是事件（这里为 null），第二个是该事件对应的
 *        keyCode。
 */

public class KeyCodeSequenceMatcher extends EventPattern<KeyEvent, Integer> {
    /**
     * Returns null for a null keys array, otherwise one Pair per code with a null event, in the
     * given order.
     */
    private static final Pair<KeyEvent, Integer>[] toPairs(int... keys) {
        Pair<KeyEvent, Integer>[] pairs = null;
        if (keys != null) {
            pairs = new Pair[keys.length];
            for (int i = 0; i < keys.length; i++) {
                pairs[i] = new Pair<KeyEvent, Integer>(null, keys[i]);
            }
        }
        return pairs;
    }

    /**
     * @brief 构造函数。
     * @param keys
     *            应该考虑顺序和连续性。
     */
    public KeyCodeSequenceMatcher(int... keys) {
        super(toPairs(keys));
    }

    @Override
    public boolean matches(List<Pair<KeyEvent, Integer>> events) {
        // A null list, or one shorter than the pattern, cannot end with it; an empty pattern never
        // matches.
        if (this.events.isEmpty() || events == null
                || events.size() < this.events.size()) {
            return false;
        }

        // Example: a pattern of 3 codes against 5 events gives offset 2, so the pattern is
        // compared with events 2, 3 and 4.
        int offset = events.size() - this.events.size();
        int i = offset;

        for (Pair<KeyEvent, Integer> pair : this.events) {
            if (pair != null) {
                Pair<KeyEvent, Integer> ev = events.get(i);
                if (ev == null
                        || pair.second.intValue() != ev.second.intValue()) {
                    break;
                }

            } else {
                break;
            }
            i++;
        }
        // i reaches events.size() only when every pattern entry matched; a mismatch or a null
        // entry breaks early and leaves i smaller.
        return i >= events.size();
    }
}
