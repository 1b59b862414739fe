/*
 * Hides the soft keyboard when the search key is pressed in an EditText, using the Context given
 * at construction.
 */
package altenor.obfuscated.input;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import altenor.obfuscated.util.KeyboardUtils;

public class SearchKeyListener implements View.OnKeyListener {

	private Context context;

	public SearchKeyListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		boolean processed = false;

		// The event action is not checked, so both key down and key up reach the hide call. Other
		// keys or views return false and keep their default handling.
		if (view instanceof EditText && keyCode == KeyEvent.KEYCODE_SEARCH) {
			EditText editText = (EditText) view;
			KeyboardUtils.hideKeyboard(this.context, editText);
			processed = true;
		}

		return processed;
	}
}
