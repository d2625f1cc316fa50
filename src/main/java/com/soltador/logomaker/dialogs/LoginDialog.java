package com.soltador.logomaker.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.soltador.logomaker.R;
import com.soltador.logomaker.util.LogoUtils;

/**
 * Asks the user to sign in before sharing with the community. The caller's auth state listener
 * is registered with FirebaseAuth while the dialog is shown, so it hears the sign-in (and closes
 * this dialog itself); a failed sign-in only shows a message.
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener {

    private FirebaseAuth.AuthStateListener mAuthListener;

    public void setFirebaseAuthListener(FirebaseAuth.AuthStateListener listener) {
        mAuthListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        view.findViewById(R.id.login_btn_sign_in).setOnClickListener(this);
        view.findViewById(R.id.login_btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered once before any sign-in, so the listener hears the sign-in exactly once.
        if (mAuthListener != null) {
            FirebaseAuth.getInstance().addAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            FirebaseAuth.getInstance().removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onClick(View v) {
        LogoUtils.btnClicked(getActivity());
        if (v.getId() == R.id.login_btn_sign_in) {
            final Context context = getActivity();
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (!task.isSuccessful()) {
                        Toast.makeText(context, R.string.loginfailed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (v.getId() == R.id.login_btn_cancel) {
            dismiss();
        }
    }
}
