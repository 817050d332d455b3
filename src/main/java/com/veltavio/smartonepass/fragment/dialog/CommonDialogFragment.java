/*
 * Shows a generic message dialog with one or two buttons, whose texts and click listeners come
 * from the constructor. onCreateView removes the title, blocks cancelling by an outside touch and
 * routes the back key to dismiss plus DialogActivity.closeCommonDialog. It then inflates the
 * layout and passes it to bindViews, which wires the close button the same way and fills in the
 * message and buttons. The host activity must be a DialogActivity, or the casts fail.
 */
package com.veltavio.smartonepass.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veltavio.smartonepass.R;
import com.veltavio.smartonepass.activity.DialogActivity;

public class CommonDialogFragment extends DialogFragment {
	public View rootView;
	public TextView tvMessage;
	public Button btnLeft, btnRight;

	public String message, leftText, rightText;
	public View.OnClickListener leftListener, rightListener;

	public CommonDialogFragment() {
	}

	/**
	 * Only rightText and rightListener may be null; a null rightText hides the right button in
	 * bindViews. The no-argument constructor leaves every text and listener null.
	 */
	public CommonDialogFragment(String message, String leftText, @Nullable String rightText,
			View.OnClickListener leftListener, @Nullable View.OnClickListener rightListener) {
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;

		this.leftListener = leftListener;
		this.rightListener = rightListener;
	}

	public final void bindViews(View view) {
		ImageButton ibtnClose = (ImageButton) view.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				((DialogActivity) getActivity()).closeCommonDialog();
			}
		});

		btnLeft = (Button) view.findViewById(R.id.btn_left);
		btnLeft.setText(leftText);
		btnLeft.setOnClickListener(leftListener);

		btnRight = (Button) view.findViewById(R.id.btn_right);
		// The right listener is attached only when the button is shown, so when rightText is null,
		// rightListener is never used.
		if(rightText != null) {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(rightText);
			btnRight.setOnClickListener(rightListener);
		} else {
			btnRight.setVisibility(View.GONE);
		}

		tvMessage = (TextView) view.findViewById(R.id.tv_message);
		tvMessage.setText(message);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature has to run before the layout is inflated, because Android refuses window
		// features once content has been added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					((DialogActivity) getActivity()).closeCommonDialog();
					return true;
				}
				return false;
			}
		});

		rootView = inflater.inflate(R.layout.fragment_common_dialog, container);
		bindViews(rootView);

		return rootView;
	}
}
