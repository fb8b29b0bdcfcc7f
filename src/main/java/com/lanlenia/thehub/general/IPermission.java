package com.lanlenia.thehub.general;

/**
 * Receives the outcome of PermissionHandler.requestPermission.
 */
public interface IPermission {

    void IsPermissionGranted(boolean IsGranted);
}
