/*
 * Shows a title, a message and two buttons as a support DialogFragment and reports button taps to
 * an AlertDialogListener. Each setter resolves a string resource and stores it for onCreateView,
 * and also updates the view directly if it already exists, so texts can be set before or after the
 * dialog is shown. setContext must be called before any setter, because the setters resolve
 * resources through mContext.
 */
package com.soltador.logomaker.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soltador.logomaker.R;

public class CustomAlertDialog extends DialogFragment implements View.OnClickListener {
	TextView txtTitle;
	TextView txtMessage;
	TextView btnCancel;
	TextView btnOK;

	private String mTitle;
	private String mMessage;
	private String mBtnCancelText;

    public void setContext(Context context) {
        this.mContext = context;
    }

    private Context mContext;

	private String mBtnOkText;

    public void setListener(AlertDialogListener listener) {
        this.mListener = listener;
    }

	AlertDialogListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// requestFeature has to run before any content is added to the window, so it comes first;
		// the transparent window background leaves only the inflated layout visible.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(true);
		View view = inflater.inflate(R.layout.custom_alert_dialog, null, false);
		
		txtTitle = (TextView) view.findViewById(R.id.alert_title);
		// Texts that were never set or are empty keep the layout's default.
		if (!TextUtils.isEmpty(mTitle)) {
			txtTitle.setText(mTitle);
		}

		txtMessage = (TextView) view.findViewById(R.id.alert_message);
		if (!TextUtils.isEmpty(mMessage)) {
			txtMessage.setText(mMessage);
		}
		
		btnCancel = (TextView) view.findViewById(R.id.alert_btn_cancel);
		btnCancel.setOnClickListener(this);
		if (!TextUtils.isEmpty(mBtnCancelText)) {
			btnCancel.setText(mBtnCancelText);
		}
		
		btnOK = (TextView) view.findViewById(R.id.alert_btn_ok);
		btnOK.setOnClickListener(this);
		if (!TextUtils.isEmpty(mBtnOkText)) {
			btnOK.setText(mBtnOkText);
		}
		return view;
	}

	/**
	 * Throws NullPointerException if setContext has not been called, because mContext is null.
	 */
	public void setTitle(int resId) {
		mTitle = mContext.getResources().getText(resId).toString();
		if (txtTitle != null) {
			txtTitle.setText(resId);
		}
	}

	public void setMessage(int resId) {
		mMessage = mContext.getResources().getText(resId).toString();
		if (txtMessage != null) {
			txtMessage.setText(resId);
		}
	}

	public void setOkButton(int resId) {
		mBtnOkText = mContext.getResources().getText(resId).toString();
		if (btnOK != null) {
			btnOK.setText(resId);
		}
	}

	public void setCancelButton(int resId) {
		mBtnCancelText = mContext.getResources().getText(resId).toString();
		if (btnCancel != null) {
			btnCancel.setText(resId);
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the callback; with no listener, a tap only dismisses.
		this.dismiss();
		if (mListener == null) {
			return;
		}
		switch (v.getId()) {

		case R.id.alert_btn_cancel:
			mListener.onCancelClicked();
			break;

		case R.id.alert_btn_ok:
			mListener.onOKClicked();
			break;

		default:
			break;
		}
	}

	public interface AlertDialogListener {
		public void onOKClicked();
		public void onCancelClicked();
	}

}
