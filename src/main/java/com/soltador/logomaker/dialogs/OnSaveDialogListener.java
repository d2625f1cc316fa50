package com.soltador.logomaker.dialogs;

/**
 * Callbacks from a save dialog. The private flag is reported on both save and dismiss.
 */
public interface OnSaveDialogListener {
    void onSave(String fileName, String dirName,boolean isPrivateChecked);

    void onCancel();

    void onDismiss(boolean isPrivateChecked);
}
