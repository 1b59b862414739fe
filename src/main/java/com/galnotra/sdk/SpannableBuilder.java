package com.galnotra.sdk;

import android.text.SpannableStringBuilder;

/**
 * 拼接带样式文字
 */
public class SpannableBuilder extends SpannableStringBuilder {

    public SpannableBuilder() {
        super();
    }

    /**
     * 追加文字并为其设置样式
     */
    public SpannableBuilder appendSpan(CharSequence text, Object span, int flags) {
        int start = length();
        append(text);
        setSpan(span, start, length(), flags);
        return this;
    }
}
