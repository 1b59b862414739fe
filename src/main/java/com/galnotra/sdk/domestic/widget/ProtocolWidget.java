/*
 * Shows a checkbox next to agreement text in which two phrases are links; tapping either one
 * starts ProtocolActivity for a result, passing the current scale as an extra. Check state and the
 * change listener pass straight through to the CheckBox to meet the ProtocolCheckable contract.
 */
package com.galnotra.sdk.domestic.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.domestic.activity.ProtocolActivity;
import com.galnotra.sdk.SpannableBuilder;
import com.galnotra.sdk.ProtocolCheckable;

public class ProtocolWidget extends LinearLayout implements ProtocolCheckable {

    /**
     * Passed to startActivityForResult; the hosting Activity's onActivityResult receives this code
     * when ProtocolActivity returns.
     */
    public static final int REQUEST_CODE = 100;

    private CheckBox checkBox;
    private TextView protocolText;

    /**
     * 附加到协议页面的缩放比例
     */
    private float protocolActivityScale;

    public ProtocolWidget(Context context) {
        super(context);
        initView(context);
    }

    public ProtocolWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lilith_sdk_domestic_widget_protocol, this);
        checkBox = (CheckBox) findViewById(R.id.check_protocol);
        protocolText = (TextView) findViewById(R.id.text_protocol);
        // The text is joined from four string resources; span2 and span4 are each wrapped in a
        // ProtocolSpan, so both links open the same page.
        SpannableBuilder spannableBuilder = new SpannableBuilder();
        spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span1));
        spannableBuilder.appendSpan(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span2), new ProtocolSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span3));
        spannableBuilder.appendSpan(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span4), new ProtocolSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would show
        // but not respond.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // Stays 1 until setProtocolActivityScale changes it; the value is read when a link is
        // clicked, not when the widget is built.
        protocolActivityScale = 1f;
    }

    @Override
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    @Override
    public boolean getChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setProtocolActivityScale(float scale) {
        protocolActivityScale = scale;
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Inner, non-static class, so it can read the widget's context and current scale at click
     * time.
     */
    class ProtocolSpan extends ClickableSpan {

        private ProtocolSpan() {}

        @Override
        public void onClick(View view) {
            Context context = getContext();
            // startActivityForResult needs an Activity, so if the widget was built with any other
            // kind of Context the click does nothing.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent i = new Intent(activity, ProtocolActivity.class);
                i.putExtra("appended_scale", protocolActivityScale);
                activity.startActivityForResult(i, REQUEST_CODE);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getContext().getResources().getColor(R.color.lilith_sdk_font_content_blue));
            // Links use the blue content colour and are drawn without the default underline.
            ds.setUnderlineText(false);
        }
    }
}
