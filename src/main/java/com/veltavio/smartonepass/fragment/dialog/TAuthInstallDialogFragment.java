/*
 * Asks whether to go ahead with the TAuth install, offering close, later and install buttons.
 * Close, later and the back key all call DialogActivity.denyTAuthInstall and dismiss, while
 * install calls allowTAuthInstall and dismisses. Outside touches do not cancel the dialog, so
 * every way out reports a choice to the host, which must be a DialogActivity.
 */
package com.veltavio.smartonepass.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.veltavio.smartonepass.R;
import com.veltavio.smartonepass.activity.DialogActivity;

public class TAuthInstallDialogFragment extends DialogFragment implements View.OnClickListener {
	public static TAuthInstallDialogFragment newInstance() {
		return new TAuthInstallDialogFragment();
	}

	public final void bindViews(View view) {
		ImageButton ibtnClose = (ImageButton) view.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(this);

		Button btnLater = (Button) view.findViewById(R.id.btn_later);
		btnLater.setOnClickListener(this);

		Button btnInstall = (Button) view.findViewById(R.id.btn_install);
		btnInstall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any id other than these three is ignored and leaves the dialog open.
		switch (v.getId()) {
			case R.id.ibtn_close:
			case R.id.btn_later:
				((DialogActivity) this.getActivity()).denyTAuthInstall();
				this.dismiss();
				break;
			case R.id.btn_install:
				((DialogActivity) this.getActivity()).allowTAuthInstall();
				this.dismiss();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is consumed after denying, so it behaves exactly like the later button
				// instead of cancelling silently.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					((DialogActivity) TAuthInstallDialogFragment.this.getActivity()).denyTAuthInstall();
					TAuthInstallDialogFragment.this.dismiss();
					return true;
				}
				return false;
			}
		});

		View view =  inflater.inflate(R.layout.fragment_t_auth_install_dialog, container);
		this.bindViews(view);

		return view;
	}
}
