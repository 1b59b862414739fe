/*
 * Shows a loading dialog with an optional line of text. newInstance stores the text in the
 * fragment arguments only when it is non-empty. onCreateView reads it back after inflating the
 * layout, and bindContent sets it on the label; with no text, the label keeps whatever the layout
 * defines.
 */
package altenor.obfuscated.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.teldevo.support.R;

public class LoadingDialog extends DialogFragment {
	public static LoadingDialog newInstance(String content) {
		LoadingDialog loadingDialog = new LoadingDialog();
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(content)) {
			args.putString("load_content", content);
		}
		loadingDialog.setArguments(args);
		return loadingDialog;
	}

	private View rootView;
	private String content;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The no-title feature has to be requested before the content view is inflated and
		// attached, or the window rejects it.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		rootView = inflater.inflate(R.layout.dk__fragment_load, container);

		Bundle args = getArguments();
		if (args != null) {
			content = args.getString("load_content");
		}

		// bindContent needs rootView, so it can only run after the inflate above.
		bindContent();

		return rootView;
	}

	private void bindContent() {
		if (!TextUtils.isEmpty(content)) {
			TextView v = (TextView) rootView.findViewById(R.id.dk__frag_load_content);
			v.setText(content);
		}
	}
}
