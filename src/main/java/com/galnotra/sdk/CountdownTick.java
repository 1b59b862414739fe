/*
 * Redraws the acquire button for one countdown tick. The remaining seconds, read from the handler,
 * go into a unit string in one color, followed by a loading string in another color, and the
 * combined styled text replaces the button label.
 */
package com.galnotra.sdk;

import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.galnotra.sdk.domestic.widget.VerifyWidget;

public class CountdownTick implements Runnable {
    final VerifyWidget.CountdownHandler holder;

    public CountdownTick(VerifyWidget.CountdownHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        SpannableBuilder builder = new SpannableBuilder();
        builder.appendSpan(this.holder.widget.getContext().getString(R.string.lilith_sdk_domestic_widget_verify_loading_unit, Integer.valueOf(VerifyWidget.CountdownHandler.peekRemainingSeconds(this.holder))), new ForegroundColorSpan(this.holder.widget.getContext().getResources().getColor(R.color.lilith_sdk_font_content_black)), 33);
        builder.appendSpan(this.holder.widget.getContext().getString(R.string.lilith_sdk_domestic_widget_verify_loading), new ForegroundColorSpan(this.holder.widget.getContext().getResources().getColor(R.color.lilith_sdk_font_content_blue)), 33);
        // Example: with 42 seconds left, the label shows the unit string formatted with 42, then
        // the loading string.
        VerifyWidget.getAcquireButton(this.holder.widget).setText(builder, TextView.BufferType.SPANNABLE);
    }
}
