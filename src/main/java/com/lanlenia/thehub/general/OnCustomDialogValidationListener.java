package com.lanlenia.thehub.general;

/**
 * Receives the button clicks of a CustomValidationDialog.
 */
public interface OnCustomDialogValidationListener {

    void onOkClick();

    void onCancelClick();
}
