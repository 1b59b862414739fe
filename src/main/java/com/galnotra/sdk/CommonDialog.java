/*
 * Builds a reusable dialog with a title bar, a text body, an area for extra views and two buttons,
 * configured by chained setters that each return the dialog. initViews inflates the layout once
 * during construction and wires the title-right icon and both buttons to small listener classes.
 * Those classes read the package-visible listener fields at click time, so a listener set after
 * showing still takes effect. Text setters ignore empty input and keep the layout's existing text.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DimenRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Description 自定义对话框;
 */
public class CommonDialog extends BaseDialog {
	/** 点击标题右边按钮 */
	public static final int CLICK_TITLE_RIGHT = 0;
	/** 点击左边按钮 */
	public static final int CLICK_LEFT = 1;
	/** 点击右边按钮 */
	public static final int CLICK_RIGHT = 2;
	/** 点击取消按钮 */
	public static final int CLICK_CANCEL = 3;

	/** 附加的标签，用于标记每个对话框 */
	private int tag;

	/**
	 * Assigned only in initViews and only when the context passed in is non-null; the setters
	 * below assume these views were found.
	 */
	private View titleLayout;
	private TextView titleText;
	private ImageView titleRightIcon;
	private TextView contentText;
	private Button leftButton;
	private Button rightButton;
	private ViewGroup contentWrapper;

	/**
	 * Read by DialogTitleRightClickListener, LeftClickListener and RightClickListener on each
	 * click; null makes that click do nothing.
	 */
	OnButtonClickListener titleRightListener;
	OnButtonClickListener leftListener;
	OnButtonClickListener rightListener;

    /**
     * Uses the common dialog width and height dimension resources as the default size.
     */
    public CommonDialog(Context context) {
    	this(context, R.dimen.lilith_sdk_common_dialog_width, R.dimen.lilith_sdk_common_dialog_height);
    }

	public CommonDialog(Context context, @DimenRes int width, @DimenRes int height) {
		super(context, R.style.Lilith_SDK_Common_Dialog);
		initViews(context, width, height);
	}

	/**
	 * A width or height resource id of zero or less means WRAP_CONTENT for the content view. For
	 * example, width 0 with a valid height resource gives content that wraps horizontally but has
	 * a fixed pixel height.
	 */
	protected void initViews(Context context, @DimenRes int width, @DimenRes int height) {
		if (context != null) {
			int w = width > 0 ? context.getResources().getDimensionPixelSize(width) : WindowManager.LayoutParams.WRAP_CONTENT;
			int h = height > 0 ? context.getResources().getDimensionPixelSize(height) : WindowManager.LayoutParams.WRAP_CONTENT;
			View view = LayoutInflater.from(context).inflate(R.layout.lilith_sdk_common_dialog, null);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// Inflating with a null root leaves the view without layout params, so the computed w
			// and h are applied here.
			setContentView(view, layoutParams == null ? new ViewGroup.LayoutParams(w, h) : layoutParams);
			// A back press cancels the dialog, but a touch outside it does not.
			setCancelable(true);
			setCanceledOnTouchOutside(false);
			titleLayout = findViewById(R.id.title_layout);
			titleText = (TextView) findViewById(R.id.title);
			titleRightIcon = (ImageView) findViewById(R.id.btn_title_right);
			contentText = (TextView) findViewById(R.id.content);
			leftButton = (Button) findViewById(R.id.btn_left);
			rightButton = (Button) findViewById(R.id.btn_right);
			contentWrapper = (ViewGroup) findViewById(R.id.content_wrapper);

			// The window itself wraps its content and is centred, so its size follows the content
			// view's params set above.
			Window window = getWindow();
			if (window != null) {
			    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
			    		WindowManager.LayoutParams.WRAP_CONTENT);
			    window.setGravity(Gravity.CENTER);
			}

			// These View listeners are set only once; to change what a click does, replace the
			// listener fields through the setters.
			titleRightIcon.setOnClickListener(new DialogTitleRightClickListener(this));
			leftButton.setOnClickListener(new LeftClickListener(this));
			rightButton.setOnClickListener(new RightClickListener(this));
		}
	}

    /**
     * 获取用户设置的标签
     * @return  标签
     * @see {@link #setTag(int)}
     */
	public int getTag() {
		return tag;
	}

    /**
     * 设置一个标签
     * @param tag
     * @return  特定的{@link CommonDialog}对象
     */
	public CommonDialog setTag(int tag) {
		this.tag = tag;
		return this;
	}

    /**
     * 此方法等同于{@link #setOnCancelListener(OnCancelListener)}
     * @param listener
     * @return
     */
	public CommonDialog setCancelCallback(DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener);
		return this;
	}

	public CommonDialog setTitleRightVisibility(int visibility) {
		titleRightIcon.setVisibility(visibility);
		return this;
	}

	/**
	 * Empty or null text leaves the current title as it is; to hide the title, use
	 * setTitleLayoutVisibility.
	 */
	public CommonDialog setTitleText(CharSequence title) {
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
		return this;
	}

	/**
	 * resId must name a string resource, since getString throws for an unknown id.
	 */
	public CommonDialog setTitleResId(int resId) {
		return setTitleText(getContext().getString(resId));
	}

	public CommonDialog setTitleLayoutVisibility(int visibility) {
	    titleLayout.setVisibility(visibility);
	    return this;
	}

	public CommonDialog setContentText(CharSequence title) {
		if (!TextUtils.isEmpty(title)) {
			contentText.setText(title);
		}
		return this;
	}

	public CommonDialog setContentResId(int resId) {
		return setContentText(getContext().getString(resId));
	}

	/**
	 * Both arguments must be non-null, otherwise nothing is added.
	 */
	public CommonDialog addContentChild(View view, ViewGroup.LayoutParams lp) {
		if (view != null && lp != null) {
			contentWrapper.addView(view, lp);
		}
		return this;
	}

	public CommonDialog setTitleRightListener(OnButtonClickListener listener) {
		titleRightListener = listener;
		return this;
	}

	/**
	 * The listener is replaced even when title is empty, so a null title with a listener keeps the
	 * current label and only changes the action.
	 */
	public CommonDialog setLeftButton(CharSequence title, OnButtonClickListener listener) {
		if (!TextUtils.isEmpty(title)) {
			leftButton.setText(title);
		}
		leftListener = listener;
		return this;
	}

	public CommonDialog setLeftButtonResId(int resId, OnButtonClickListener listener) {
		return setLeftButton(getContext().getString(resId), listener);
	}

	public CommonDialog setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
		return this;
	}

	public CommonDialog setRightButton(CharSequence title, OnButtonClickListener listener) {
		if (!TextUtils.isEmpty(title)) {
			rightButton.setText(title);
		}
		rightListener = listener;
		return this;
	}

	public CommonDialog setRightButtonResId(int resId, OnButtonClickListener listener) {
		return setRightButton(getContext().getString(resId), listener);
	}

	public CommonDialog setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
		return this;
	}

	/**
	 * Both weights must be positive or nothing changes; (1, 2) gives the right button twice the
	 * left button's share of spare width. The cast requires both buttons to sit in a LinearLayout.
	 */
	public CommonDialog setButtonWeights(float left, float right) {
	    if (left > 0 && right > 0) {
	        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
	        lp.weight = left;
	        leftButton.setLayoutParams(lp);
	        
	        lp = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
	        lp.weight = right;
	        rightButton.setLayoutParams(lp);
	    }
	    return this;
	}

	/**
	 * Finishes the dialog's context only if it is an Activity that is not already finishing; other
	 * contexts are left alone.
	 */
	protected void closeHostActivity() {
		Context context = getContext();
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 对话框内置按钮点击事件回调接口
	 */
	public interface OnButtonClickListener {
		/**
		 * 按钮点击事件回调
		 * @param dialog 当前触发事件的对话框实例
		 * @param which 用户点击的按钮索引，内置按钮为{@link #CLICK_TITLE_RIGHT}、{@link #CLICK_LEFT}、{@link #CLICK_RIGHT}
		 */
		void onButtonClick(CommonDialog dialog, int which);
	}

}
