/*
 * Shows a centred loading dialog with a message and an icon. Views are inflated in attachContext
 * rather than the constructor, so messageText and loadingIcon stay null until attachContext has
 * run. When the icon's drawable is Animatable, its animation starts in onShow and stops in
 * onDismiss.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Description 内置的加载对话框。
 */
public class LoadingDialog extends BaseDialog {

	private TextView messageText;
	private ImageView loadingIcon;

	public LoadingDialog(Context context) {
		this(context, false);
	}

	public LoadingDialog(Context context, boolean backCancelable) {
		super(context, R.style.Lilith_SDK_Common_Dialog);
		setBackCancelable(backCancelable);
	}

	@Override
	public void attachContext(Context context) {
		setImmersive(true);
		super.attachContext(context);
		setContentView(R.layout.lilith_sdk_dialog_loading);
		messageText = (TextView) findViewById(R.id.text);
		loadingIcon = (ImageView) findViewById(R.id.loading);

		Window window = getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		setCancelable(true);
		// Back may cancel the dialog, but a touch outside it never does.
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog setMessageText(CharSequence text) {
		messageText.setText(text);
		return this;
	}

	/**
	 * TextView resolves resId as a string resource itself, whereas setMessageText takes ready
	 * text.
	 */
	public LoadingDialog setMessageResId(int resId) {
		messageText.setText(resId);
		return this;
	}

	public LoadingDialog setMessageVisibility(int visibility) {
		messageText.setVisibility(visibility);
		return this;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Drawable drawable = loadingIcon.getDrawable();
		// Other drawable types are left alone. The isRunning checks stop the code from stopping an
		// idle animation or restarting a running one.
		if (drawable instanceof Animatable) {
			Animatable animatable = (Animatable) drawable;
			if (animatable.isRunning()) {
				animatable.stop();
			}
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
		Drawable drawable = loadingIcon.getDrawable();
		if (drawable instanceof Animatable) {
			Animatable animatable = (Animatable) drawable;
			if (!animatable.isRunning()) {
				animatable.start();
			}
		}
	}
}
