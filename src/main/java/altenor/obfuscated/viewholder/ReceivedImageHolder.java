/*
 * Binds an incoming image row: it shows the decoded timestamp when one is present and loads the
 * image through the shared bindImage path.
 */
package altenor.obfuscated.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevo.support.R;

public class ReceivedImageHolder extends ChatViewHolder {
    private ImageView receivedImage;
    private TextView receivedTimestamp;

    public ReceivedImageHolder(Activity activity, View rootView) {
        super(activity, rootView);
        this.receivedImage = (ImageView) rootView.findViewById(R.id.dk__chat_row_image_received);
        this.receivedTimestamp = (TextView) rootView.findViewById(R.id.dk__chat_row_received_timestamp);
    }

    @Override
    protected void bindContent() {
        String time = this.message.getDecodedTimestamp();
        // An empty or null timestamp skips setText, leaving whatever text the view already holds.
        if (!TextUtils.isEmpty(time)) {
            this.receivedTimestamp.setText(time);
        }
        bindImage(this.receivedImage);
    }
}
