/*
 * A reusable dialog with a title bar, either a message or inflated custom content, and up to two
 * buttons, all built from view_base_dialog. The constructor finds every view once and wires both
 * buttons to forward clicks to listener fields, so setButton1 and setButton2 can change listeners
 * at any later time. Each setter also makes its own part visible, so parts that are never set keep
 * whatever visibility the layout gives them. Subclasses add their content through
 * setDialogContentView and then look up its views with findViewById.
 */
package cn.elmerex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elmerex.R;

/**
 * 通用对话框：标题、提示文字或自定义内容布局、两个按钮。
 * 按钮点击只回调监听，是否关闭由监听自己调用dismiss
 */
public class BaseDialog extends Dialog {

	private LinearLayout mLayoutTop;
	private TextView mHtvTitle;
	private LinearLayout mLayoutContent;
	private TextView mHtvMessage;
	private LinearLayout mLayoutBottom;
	private Button mBtnButton1;
	private Button mBtnButton2;

	private DialogInterface.OnClickListener mOnClickListener1;
	private DialogInterface.OnClickListener mOnClickListener2;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		// Must come before setContentView, because Android refuses window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_base_dialog);

		mLayoutTop = (LinearLayout) findViewById(R.id.dialog_generic_layout_top);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mLayoutContent = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
		mHtvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		mLayoutBottom = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);
		mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);

		// The handlers read the listener fields when a click happens, so a listener set after
		// construction is used; with no listener, a click does nothing and the dialog stays open.
		mBtnButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mOnClickListener1 != null) {
					// The BUTTON1 or BUTTON2 constant arrives as the which argument, so one
					// listener can serve both buttons.
					mOnClickListener1.onClick(BaseDialog.this, DialogInterface.BUTTON1);
				}
			}
		});
		mBtnButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mOnClickListener2 != null) {
					mOnClickListener2.onClick(BaseDialog.this, DialogInterface.BUTTON2);
				}
			}
		});
	}

	/**
	 * 创建带标题、提示文字和两个按钮的对话框
	 */
	public static BaseDialog getDialog(Context context, String title, String message,
			String button1Text, DialogInterface.OnClickListener listener1,
			String button2Text, DialogInterface.OnClickListener listener2) {
		// This factory always reveals the title, the message and both buttons, even when a text or
		// listener argument is null.
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton1(button1Text, listener1);
		dialog.setButton2(button2Text, listener2);
		return dialog;
	}

	/**
	 * Overrides Dialog.setTitle to fill the layout's own title view, because the window title was
	 * removed in the constructor.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mHtvTitle.setText(title);
		mLayoutTop.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		mHtvMessage.setText(message);
		mHtvMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * 用自定义布局替换提示文字，布局加入对话框内容区，可以用findViewById取得其中的控件
	 */
	public void setDialogContentView(int layoutResId) {
		// Hiding the message leaves the custom layout as the only content; inflating with
		// attachToRoot true adds its views to mLayoutContent, and a second call appends a second
		// copy.
		mHtvMessage.setVisibility(View.GONE);
		LayoutInflater.from(getContext()).inflate(layoutResId, mLayoutContent, true);
	}

	/**
	 * Also reveals the shared bottom bar, so setting either button alone is enough to show it.
	 */
	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		mBtnButton1.setText(text);
		mBtnButton1.setVisibility(View.VISIBLE);
		mLayoutBottom.setVisibility(View.VISIBLE);
		// A null listener turns the button into a no-op.
		mOnClickListener1 = listener;
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		mBtnButton2.setText(text);
		mBtnButton2.setVisibility(View.VISIBLE);
		mLayoutBottom.setVisibility(View.VISIBLE);
		mOnClickListener2 = listener;
	}
}
