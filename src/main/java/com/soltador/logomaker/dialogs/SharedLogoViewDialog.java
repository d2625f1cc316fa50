package com.soltador.logomaker.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.logomaker.R;
import com.soltador.logomaker.fragments.LogoViewFragment;
import com.soltador.logomaker.fragments.SharedLogoViewFragment;

/**
 * Full-screen host for a SharedLogoViewFragment off phones (LogoViewShareActivity is the phone
 * form), built like LogoViewDialog. The fragment's close button and a finished download dismiss
 * it; every dismissal tells the listener onCloseClicked, so the list can show the changed counts.
 */
public class SharedLogoViewDialog extends DialogFragment {

    private LogoViewFragment.LogoViewListener listener;

    public void setLogoViewListener(LogoViewFragment.LogoViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_logo_view, container, false);
        // The fragment reads the logo from AppManager.getSharedData() when its view is created.
        SharedLogoViewFragment fragment = new SharedLogoViewFragment();
        fragment.setDialog(this);
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onCloseClicked();
        }
    }
}
