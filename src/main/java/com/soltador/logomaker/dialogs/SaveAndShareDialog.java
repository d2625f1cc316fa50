package com.soltador.logomaker.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.soltador.common.Platform;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.R;
import com.soltador.logomaker.util.LogoUtils;

/**
 * Asks for the name and image format (".png" or ".jpg") of a logo being saved, and whether to
 * share it with the community. Save reports onSave(name, format, share); the cancel button
 * reports onCancel; every close reports onDismiss with whether Save was pressed. Sharing is not
 * offered for a logo that uses a background image (as LogoViewFragment hides share for it) nor on
 * Amazon.
 */
public class SaveAndShareDialog extends DialogFragment implements View.OnClickListener {

    private OnSaveDialogListener mListener;
    private String mName;
    private boolean mIsBgImageUsed;
    private boolean mIsSaved;

    private EditText mNameText;
    private RadioGroup mFormatGroup;
    private CheckBox mSharePublic;

    public void setListener(OnSaveDialogListener listener) {
        mListener = listener;
    }

    /** The name the field starts with. */
    public void setName(String name) {
        mName = name;
    }

    public void setFlagBgImageUsed(boolean isBgImageUsed) {
        mIsBgImageUsed = isBgImageUsed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_save_and_share, container, false);

        mNameText = (EditText) view.findViewById(R.id.save_name_text);
        if (mName != null) {
            mNameText.setText(mName);
            mNameText.setSelection(mNameText.getText().length());
        }
        mFormatGroup = (RadioGroup) view.findViewById(R.id.save_format_group);
        mSharePublic = (CheckBox) view.findViewById(R.id.save_share_public);
        if (mIsBgImageUsed || AppConstants.PLATFORM == Platform.AMAZON) {
            mSharePublic.setChecked(false);
            mSharePublic.setVisibility(View.GONE);
        }
        view.findViewById(R.id.save_btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.save_btn_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn_save) {
            String name = mNameText.getText().toString().trim();
            String format = mFormatGroup.getCheckedRadioButtonId() == R.id.save_format_jpg ? LogoUtils.JPG : LogoUtils.PNG;
            boolean sharePublic = mSharePublic.getVisibility() == View.VISIBLE && mSharePublic.isChecked();
            LogoUtils.hideKeyPad(getActivity(), mNameText);
            mIsSaved = true;
            dismiss();
            if (mListener != null) {
                mListener.onSave(name, format, sharePublic);
            }
        } else if (v.getId() == R.id.save_btn_cancel) {
            LogoUtils.hideKeyPad(getActivity(), mNameText);
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(mIsSaved);
        }
    }
}
