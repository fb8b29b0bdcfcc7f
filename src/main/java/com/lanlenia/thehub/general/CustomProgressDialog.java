package com.lanlenia.thehub.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.utils.CommonUtils;

/**
 * A spinner beside a message. The content is set up here, not in onCreate, so textViewProgress
 * can be used as soon as the dialog exists; callers set the message to "please wait". Type 1 is
 * the only type callers pass, and it is this spinner-and-text dialog.
 */
public class CustomProgressDialog extends Dialog {

    public TextView textViewProgress;

    public CustomProgressDialog(Context context, int type) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textViewProgress = (TextView) findViewById(R.id.textViewProgress);
        textViewProgress.setTypeface(TheHubApplication.semiBoldfont);
        CommonUtils.setDialogWidth(context, (LinearLayout) findViewById(R.id.parentLayout));
    }
}
