package com.soltador.logomaker.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soltador.common.util.CommonUtils;
import com.soltador.logomaker.R;

/**
 * Dialog form of PiracyActivity on the same layout (activity_piracy): the title, the user's id
 * (hidden when none was set) and the message given by the caller. OK opens the store page, as the
 * activity does, and closes the dialog.
 */
public class PiracyDialog extends DialogFragment implements View.OnClickListener {

    private String mTitle;
    private String mUid;
    private String mMessage;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.activity_piracy, container, false);

        ((TextView) view.findViewById(R.id.pirated_title)).setText(mTitle);
        TextView uid = (TextView) view.findViewById(R.id.pirated_uid);
        if (TextUtils.isEmpty(mUid)) {
            uid.setVisibility(View.GONE);
        } else {
            uid.setText(mUid);
        }
        ((TextView) view.findViewById(R.id.pirated_message)).setText(mMessage);
        view.findViewById(R.id.piracy_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        CommonUtils.rateUs(getActivity());
        dismiss();
    }
}
