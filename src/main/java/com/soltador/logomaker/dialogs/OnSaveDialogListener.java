package com.soltador.logomaker.dialogs;

/**
 * Callbacks from a save dialog. Dismiss reports whether Save was pressed.
 */
public interface OnSaveDialogListener {
    void onSave(String name, String format,boolean sharePublic);

    void onCancel();

    void onDismiss(boolean isSaved);
}
