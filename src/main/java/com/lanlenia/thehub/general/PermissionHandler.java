package com.lanlenia.thehub.general;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;

/**
 * Asks for one runtime permission at a time. The callback hears once per request: true when the
 * permission is already held, false when the system has to be asked. The system's answer is not
 * passed on, so a caller asks again (for example on the next click) and goes on once it gets true.
 */
public class PermissionHandler {

    private static final int PERMISSION_REQUEST_CODE = 1;
    private Activity activity;
    private DeprecateHandler deprecateHandler;
    private Snackbar snackbar;

    public PermissionHandler(Activity activity) {
        this.activity = activity;
        deprecateHandler = new DeprecateHandler(activity);
    }

    /**
     * When the permission is missing, the system dialog is requested and message stays on the
     * anchor's screen in a snackbar until OK is tapped or dismissSnackbar is called.
     */
    public void requestPermission(View anchor, String permission, String message, IPermission iPermission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            iPermission.IsPermissionGranted(true);
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        // Only one snackbar is kept, so the previous one is closed first.
        dismissSnackbar();
        snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        textView.setTypeface(TheHubApplication.semiBoldfont);
        textView.setTextColor(deprecateHandler.getColor(R.color.White));
        snackbar.getView().setBackgroundColor(deprecateHandler.getColor(R.color.blackTransparent));
        // Tapping the action closes the snackbar; the listener has nothing more to do.
        snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        snackbar.setActionTextColor(deprecateHandler.getColor(R.color.White));
        snackbar.show();
        iPermission.IsPermissionGranted(false);
    }

    public void dismissSnackbar() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }
}
