/*
 * Asks the user what to do with a message identified by a numeric id: retry sending it, delete it,
 * or cancel. The id travels in the fragment arguments, so it survives re-creation of the fragment.
 * The retry and delete buttons call back into the hosting ChatActivity before dismissing; cancel
 * only dismisses.
 */
package altenor.obfuscated.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

public class RetryDialog extends DialogFragment {

	public static RetryDialog newInstance(long id) {
		RetryDialog retryDialog = new RetryDialog();
		Bundle args = new Bundle();
		args.putLong("id", id);
		retryDialog.setArguments(args);
		return retryDialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		// getLong returns 0 when the key is absent, but newInstance always sets it.
		final long id = args.getLong("id");

		// The host must be a ChatActivity; any other activity makes this cast throw
		// ClassCastException.
		final ChatActivity chatActivity = (ChatActivity) getActivity();
		return new AlertDialog.Builder(getActivity()).setMessage(R.string.dk__retry_prompt)
				.setPositiveButton(R.string.dk__retry_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chatActivity.retryMessage(id);
						dismiss();
					}
				}).setNeutralButton(R.string.dk__retry_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chatActivity.deleteMessage(id);
						dismiss();
					}
				}).setNegativeButton(R.string.dk__retry_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				}).create();
	}
}
