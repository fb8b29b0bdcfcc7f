/*
 * The constructor only stores type, title and message; onCreate, which runs on the first show(),
 * looks up the views and fills them from those fields. onClick then sends each button to whatever
 * listener the field holds at click time. Typefaces come from TheHubApplication's static fonts,
 * and CommonUtils.setDialogWidth sizes parentLayout.
 */
package com.lanlenia.thehub.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.utils.CommonUtils;

/**
 * Message dialog with an OK button. Type 2 (a question, such as the logout confirmation) adds a
 * Cancel button; any other type (callers pass 0) shows OK only. An empty title is hidden.
 * Buttons call the listener, which may be set after show(); with no listener, either button just
 * dismisses the dialog.
 */
public class CustomValidationDialog extends Dialog implements View.OnClickListener {

    private static final int TYPE_OK_CANCEL = 2;
    private Context context;
    private int type;
    private String title, msg;
    private LinearLayout parentLayout;
    private TextView textviewValidationTitle, textviewValidationMsg;
    private Button okButton, cancelButton;
    private OnCustomDialogValidationListener onCustomDialogValidationListener;

    /**
     * Views are not touched here because they exist only after onCreate's setContentView, so the
     * view fields stay null until the dialog is first shown.
     */
    public CustomValidationDialog(Context context, int type, String title, String msg) {
        super(context);
        this.context = context;
        this.type = type;
        this.title = title;
        this.msg = msg;
        // Only the layout's own background shows around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * For a bare message: type 0 and an empty title, so onCreate hides both the title view and the
     * Cancel button.
     */
    public CustomValidationDialog(Context context, String msg) {
        this(context, 0, "", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since a window refuses feature requests once its
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_validation);
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        textviewValidationTitle = (TextView) findViewById(R.id.textviewValidationTitle);
        textviewValidationMsg = (TextView) findViewById(R.id.textviewValidationMsg);
        okButton = (Button) findViewById(R.id.validationOkButton);
        cancelButton = (Button) findViewById(R.id.validationCancelButton);

        textviewValidationTitle.setTypeface(TheHubApplication.boldfont);
        textviewValidationMsg.setTypeface(TheHubApplication.regularfont);
        okButton.setTypeface(TheHubApplication.semiBoldfont);
        cancelButton.setTypeface(TheHubApplication.semiBoldfont);

        // TextUtils.isEmpty treats null and "" alike, so a null title is hidden as well.
        if (TextUtils.isEmpty(title)) {
            textviewValidationTitle.setVisibility(View.GONE);
        } else {
            textviewValidationTitle.setText(title);
        }
        textviewValidationMsg.setText(msg);
        // Visibility is set both ways, so the dialog does not depend on the layout's default for
        // this button.
        cancelButton.setVisibility(type == TYPE_OK_CANCEL ? View.VISIBLE : View.GONE);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        CommonUtils.setDialogWidth(context, parentLayout);
    }

    @Override
    public void onClick(View v) {
        // Only the no-listener path dismisses; once a listener is set, the dialog stays open until
        // the listener closes it.
        if (onCustomDialogValidationListener == null) {
            dismiss();
        } else if (v.getId() == R.id.validationOkButton) {
            onCustomDialogValidationListener.onOkClick();
        } else {
            onCustomDialogValidationListener.onCancelClick();
        }
    }

    public void setOnCustomDialogValidationListener(OnCustomDialogValidationListener onCustomDialogValidationListener) {
        this.onCustomDialogValidationListener = onCustomDialogValidationListener;
    }
}
