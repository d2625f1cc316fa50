/*
 * Displays one logo in a translucent dialog, with close, edit and delete actions. It embeds a
 * LogoViewFragment and acts as that fragment's listener. setData and setLogoViewListener need to
 * be called before the view is created, because updateView reads type at that point. The logo is
 * taken from AppManager at view creation and kept in mData, so edit can restore it for
 * EditActivity and delete can remove its files.
 */
package com.soltador.logomaker.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.EditActivity;
import com.soltador.logomaker.R;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.fragments.LogoViewFragment;
import com.soltador.logomaker.vo.LogoVO;

import java.io.File;

public class LogoViewDialog extends DialogFragment implements LogoViewFragment.LogoViewListener {

    /**
     * The list the logo belongs to. It decides the IS_FIREBASE extra and whether delete removes
     * local files.
     */
    private FragmentType type;
    private LogoVO mData;

    public void setData(FragmentType type) {
        this.type = type;
    }

    public void setLogoViewListener(LogoViewFragment.LogoViewListener listener) {
        this.listener = listener;
    }

    /**
     * Outer listener. It is told only about deletes, and only after the dialog has been dismissed.
     */
    LogoViewFragment.LogoViewListener listener;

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
        updateView();
        return view;
    }


    private void updateView() {
        // Captures the shared data now, so onEditClicked puts this same object back into
        // AppManager even if the shared value changed while the dialog was open.
        mData = AppManager.getData();
        LogoViewFragment fragment = new LogoViewFragment();
        fragment.setListener(this);
        fragment.setData(type);
        // Uses the child fragment manager so the embedded fragment belongs to this dialog and goes
        // away with it.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.fragment_container, fragment);
        trans.commit();
    }

    @Override
    public void onCloseClicked() {
        dismiss();
    }

    @Override
    public void onEditClicked() {
        AppManager.setData(mData);
        Intent intent = new Intent(getActivity(), EditActivity.class);
        // The flag is true only for DOWNLOADED logos. SAVED, SHARED and any other type pass false.
        intent.putExtra("IS_FIREBASE", type == FragmentType.DOWNLOADED);
        startActivity(intent);
        dismiss();

    }

    @Override
    public void onDeleteClicked() {
        if (mData != null && type != FragmentType.SHARED) {
            // Both the icon file and the data file are removed, and the results of delete() are
            // ignored; unsharing (SHARED) keeps the local logo.
            File file = new File(mData.iconPath);
            file.delete();
            file = new File(mData.dataPath);
            file.delete();
        }
        dismiss();
        // Dismisses first and then notifies, so the listener reacts with the dialog already
        // closing.
        if (listener != null) {

            listener.onDeleteClicked();
        }
    }
}
