/*
 * Row holder that shows its start-new-chat button only when bound with sent set to true and hides
 * it otherwise; no click handler is attached here.
 */
package altenor.obfuscated.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.teldevo.support.R;

public class StartChatHolder extends ChatViewHolder {
    private final Button startChatButton;

    public StartChatHolder(Activity activity, View rootView) {
        super(activity, rootView);
        this.startChatButton = (Button) rootView.findViewById(R.id.dk__chat_start_new_chat);
    }

    @Override
    protected void bindContent() {
        this.startChatButton.setVisibility(isSent() ? View.VISIBLE : View.GONE);
    }
}
