/*
 * Shared base for the app's activities. onCreate sets the context, logger and colour helper that
 * the dialog, snackbar, network and error-parsing helpers rely on, so subclasses must call
 * super.onCreate before using them. The helpers show and dismiss a blocking spinner, toasts,
 * OK-only dialogs and a styled snackbar, and read Gson-parsed error bodies from server responses.
 * Back needs two presses within three seconds to leave the screen.
 */
package com.lanlenia.thehub;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlenia.thehub.dto.ErrorDTO;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.general.DeprecateHandler;
import com.lanlenia.thehub.general.NetworkHealthHandler;
import com.lanlenia.thehub.general.OnCustomDialogValidationListener;
import com.lanlenia.thehub.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/*Base Compat Activity.*/
public class BaseCompatActivity extends AppCompatActivity {
    private static final String TAG = "BaseCompatActivity";
    /**
     * Set by the first back press and cleared by a delayed task three seconds later; while it is
     * true, the next press leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    private Context context;
    private CustomValidationDialog customValidationDialog;
    /**
     * Holds only the most recently created spinner, which is the one dismissProgressDialogSpinner
     * closes.
     */
    private ProgressDialog progressDialog;
    private Logger logger;
    private DeprecateHandler deprecateHandler;
    private boolean connectionStatus;
    private boolean isInForegroundMode;

    //Show Progress Dialog Spinner.
    public void showProgressDialogSpinner(String title) {
        // A null title shows nothing and leaves the field as it was, so a later dismiss acts on
        // the previous dialog, if there is one.
        if (title != null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(title);
            // Because the user cannot close this indeterminate spinner, the caller must call
            // dismissProgressDialogSpinner when the work ends.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    //Dismiss Progress Dialog Spinner.
    public void dismissProgressDialogSpinner() {
        // Does nothing before any spinner has been shown or once it is already hidden.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    //Show Short Toast Message.
    public void showShortToast(String MSG) {
        Toast.makeText(this, MSG, Toast.LENGTH_SHORT).show();
    }

    //Show Long Toast Message.
    public void showLongToast(String MSG) {
        Toast.makeText(this, MSG, Toast.LENGTH_LONG).show();
    }

    //On Back button pressed.
    @Override
    public void onBackPressed() {
        // Example: a press at 0 s sets the flag and shows the hint, and a press at 2 s leaves the
        // screen; a press at 4 s instead finds the flag cleared and starts over.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            showShortToast(getString(R.string.back_press_text));
            // A Handler created here is tied to the main thread's looper, so the reset runs on the
            // UI thread after 3000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        }
    }

    //Show Ok Message.
    public void showOKMessage(String msg) {
        // Built with 0 and an empty string ahead of the message; showOkMessage below builds its
        // dialog through a two-argument constructor using the stored context instead.
        customValidationDialog = new CustomValidationDialog(this, 0, "", msg);
        customValidationDialog.setCancelable(false);
        customValidationDialog.show();
        // The listener is attached after show(); OK dismisses the dialog and cancel does nothing.
        customValidationDialog.setOnCustomDialogValidationListener(new OnCustomDialogValidationListener() {
            @Override
            public void onOkClick() {
                customValidationDialog.dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    //Default On Create method.
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for checkNetworkHealth and showOkMessage, which need a Context after creation.
        context = this;
        logger = Logger.getInstance(this);
        // displaySnackBar and checkNetworkHealth read colours through this handler, so they must
        // not run before onCreate.
        deprecateHandler = new DeprecateHandler(this);
    }

    //Display Snack Bar.
    public void displaySnackBar(View view, String msg, String actionMsg) {
        // The snackbar's default text and action views are looked up by support-library ids and
        // restyled before it is shown.
        final Snackbar snackbar = Snackbar.make(view, msg,
                Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(
                android.support.design.R.id.snackbar_text);
        // Uses the typeface loaded in TheHubApplication.onCreate.
        tv.setTypeface(TheHubApplication.semiBoldfont);
        tv.setTextSize(16);
        tv.setTextColor(deprecateHandler.getColor(R.color.White));
        Button button = (Button) snackbar.getView().findViewById(
                android.support.design.R.id.snackbar_action);
        button.setTypeface(TheHubApplication.semiBoldfont);
        button.setTextSize(14);
        button.setTextColor(deprecateHandler.getColor(R.color.White));
        snackbar.getView().setBackgroundColor(deprecateHandler.getColor(R.color.blackTransparent));
        // The action button only dismisses the snackbar.
        snackbar.setAction(actionMsg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();

    }

    //Is having Error Response.
    public boolean isHavingErrorResponse(String response) {
        // True only when the response parses as an ErrorDTO with a non-empty error code. A null or
        // empty response returns false. Malformed JSON is logged and also returns false.
        boolean hasError = false;
        if (response != null) {
            try {
                Gson gson = new Gson();
                ErrorDTO errorDto = gson.fromJson(response,
                        ErrorDTO.class);
                // Any JSON object parses, so a success body that lacks the error code still gives
                // false; only a non-empty code counts as an error.
                if (errorDto != null && !TextUtils.isEmpty(errorDto.getErrCode())) {
                    hasError = true;
                    return hasError;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // The logger exists only after onCreate; the full response text is written to the
                // log.
                logger.ERR(TAG, "Response: " + response + " Error: " + e.toString());
            }
        }
        return hasError;
    }

    //Get Error Response Message.
    public String getErrorResponseMsg(String response) {
        // Returns "UNKNOWN" for a null or empty response or an empty message. Parse errors are not
        // caught here and reach the caller.
        String result = "UNKNOWN";
        if (response == null) {
            return result;
        }
        Gson gson = new Gson();
        // A caller that checks isHavingErrorResponse first only reaches this parse with a body
        // that already parsed without error.
        ErrorDTO errorDto = gson.fromJson(response, ErrorDTO.class);
        if (errorDto != null && !TextUtils.isEmpty(errorDto.getErrMessage())) {
            result = errorDto.getErrMessage();
            return result;
        }
        return result;
    }

    //Get ErrorResponseCode.
    public String getErrorResponseCode(String response) {
        // Returns "UNKNOWN" for a null or empty response or an empty code. Parse errors are not
        // caught here and reach the caller.
        String result = "UNKNOWN";
        if (response == null) {
            return result;
        }
        Gson gson = new Gson();
        // Same parse as getErrorResponseMsg, but returns the code, so a body carrying a message
        // and no code gives UNKNOWN.
        ErrorDTO errorDto = gson.fromJson(response, ErrorDTO.class);

        if (errorDto != null && !TextUtils.isEmpty(errorDto.getErrCode())) {
            result = errorDto.getErrCode();
            return result;
        }
        return result;
    }

    //Check Network Health.
    public void checkNetworkHealth(View v){
        // Delegates with the stored context and colour handler, both of which are set in onCreate.
        NetworkHealthHandler.checkNetworkHealth(v,context,deprecateHandler);
    }

    //Show Ok Message.
    public void showOkMessage(String msg) {
        // Differs from showOKMessage only in the constructor used and in passing the stored
        // context instead of this.
        customValidationDialog = new CustomValidationDialog(context, msg);
        customValidationDialog.setCancelable(false);
        customValidationDialog.show();
        customValidationDialog.setOnCustomDialogValidationListener(new OnCustomDialogValidationListener() {
            @Override
            public void onOkClick() {
                customValidationDialog.dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

}
