/*
 * Callback through which a fragment reports a chosen logo and its current item count.
 */
package com.soltador.logomaker.fragments;

import android.view.View;

import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.vo.LogoVO;

public interface FragmentsListener {

    void onLogoSelected(LogoVO vo, View v);

    void onItemCountChanged(FragmentType type, int size);

}
