/*
 * Row holder that binds nothing and collapses its view with GONE, so the event takes no space in
 * the list.
 */
package altenor.obfuscated.viewholder;

import android.app.Activity;
import android.view.View;

public class HiddenViewHolder extends ChatViewHolder {
    public HiddenViewHolder(Activity activity, View rootView) {
        super(activity, rootView);
    }

    @Override
    protected void bindContent() {
        this.rootView.setVisibility(View.GONE);
    }
}
