package com.soltador.logomaker.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.soltador.logomaker.R;

/**
 * Told to a user who taps download on a premium community logo without the shapes unlock or a
 * subscription; OK opens the shop (IapDialog), like the premium-shape prompts.
 */
public class PremiumDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.premium_logo_download_msg);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new IapDialog(getActivity()).show();
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
