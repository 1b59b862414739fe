/*
 * Builds an alert with a single OK button that closes it, showing the message passed to
 * newInstance or a default failure text.
 */
package altenor.obfuscated.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.teldevo.support.R;

public class MessageDialog extends DialogFragment {
	public static MessageDialog newInstance(String message) {
		MessageDialog messageDialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		messageDialog.setArguments(args);
		return messageDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		String message = args.getString("message");
		// A null or empty message falls back to the submit-failed alert string resource.
		if (TextUtils.isEmpty(message)) {
			message = getResources().getString(R.string.dk__submit_failed_alert);
		}

		return new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(getContext().getText(R.string.dk__failed_alert_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// dismiss on the fragment also removes it from the fragment manager, not
						// just the window.
						dismiss();
					}
				}).create();
	}
}
