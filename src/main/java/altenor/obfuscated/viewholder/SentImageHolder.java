/*
 * Binds an outgoing image row: a failed-send icon and a sending indicator reflect the event's
 * state, the timestamp is shown when present, and the image goes through bindImage. The hosting
 * Activity must implement View.OnClickListener, because it receives clicks on the failed icon.
 */
package altenor.obfuscated.viewholder;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevo.support.R;

public class SentImageHolder extends ChatViewHolder {
    private ImageView sentImage;
    private TextView sentTimestamp;
    private ImageView failedIcon;
    private ImageView sendingIcon;

    public SentImageHolder(Activity activity, View rootView) {
        super(activity, rootView);
        this.sentImage = (ImageView) rootView.findViewById(R.id.dk__chat_row_image_sent);
        this.sentTimestamp = (TextView) rootView.findViewById(R.id.dk__chat_row_send_timestamp);
        this.failedIcon = (ImageView) rootView.findViewById(R.id.dk__icon_send_failed);
        this.failedIcon.setOnClickListener((View.OnClickListener) activity);
        this.sendingIcon = (ImageView) rootView.findViewById(R.id.dk__icon_sending);
    }

    @Override
    protected void bindContent() {
        // Visibility is set on every bind so a reused row never keeps the previous event's icons.
        this.failedIcon.setVisibility(this.message.isFailed() ? View.VISIBLE : View.GONE);
        if (this.message.isPending()) {
            this.sendingIcon.setVisibility(View.VISIBLE);
            // Starts the animation only when it isn't already running and stops it before hiding,
            // so rebinding a pending event doesn't restart it.
            if ((this.sendingIcon instanceof Animatable) && !((Animatable) this.sendingIcon).isRunning()) {
                ((Animatable) this.sendingIcon).start();
            }
        } else {
            if ((this.sendingIcon instanceof Animatable) && ((Animatable) this.sendingIcon).isRunning()) {
                ((Animatable) this.sendingIcon).stop();
            }
            this.sendingIcon.setVisibility(View.GONE);
        }
        String time = this.message.getDecodedTimestamp();
        if (!TextUtils.isEmpty(time)) {
            this.sentTimestamp.setText(time);
        }
        // The event id in the tag tells the Activity's click handler which row's failed icon was
        // tapped.
        this.failedIcon.setTag(Long.valueOf(this.message.getId()));
        bindImage(this.sentImage);
    }
}
