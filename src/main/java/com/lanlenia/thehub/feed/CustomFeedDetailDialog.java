/*
 * Shows one feed entry's detail in a dialog. The constructor keeps the feed id and builds the
 * repository and helpers. onCreate inflates the layout, binds views and fonts, sizes the dialog,
 * then starts GetFeedDetailAsyncTask. The task shows an inline loading layout and fetches the
 * entry by feedId on a background thread. Back on the UI thread it either shows the server's error
 * message or parses the JSON and renders its Description as HTML into the EditText, and the cancel
 * icon dismisses the dialog.
 */
package com.lanlenia.thehub.feed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.general.CustomProgressDialog;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that fetches one feed entry for the given feedId and shows its Description, rendered as
 * HTML, in an EditText.
 */
public class CustomFeedDetailDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LinearLayout parentLayout,parentLinearlayoutOfIncludetag;
    private TextView textviewFeedHeader,textviewFeedCancelIcon;
    private EditText feedDetailEditext;
    private String feedId;
    private Logger logger;
    private FeedRepository feedRepository;
    private CommonUtils commonUtils;
    private CustomProgressDialog customProgressDialog;
    private GetFeedDetailAsyncTask getFeedDetailAsyncTask;

    public CustomFeedDetailDialog(Context context,String feedId) {
        super(context);
        this.context = context;
        this.feedId = feedId;
        logger = Logger.getInstance(context);
        feedRepository = new FeedRepository(context);
        commonUtils = new CommonUtils(context);
        // Clearing the window's default background leaves only the inflated layout visible around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feeddetail);
        // Views must be bound before setfonts and setDialogWidth, both of which read the fields
        // filled here.
        initializeReferences();
        setfonts();
        // Runs after initializeReferences because it needs parentLayout to be bound already.
        CommonUtils.setDialogWidth(context, parentLayout);

        getFeedDetailAsyncTask = new GetFeedDetailAsyncTask();
        // The fetch starts as soon as the dialog is created, and no arguments are passed because
        // doInBackground reads feedId from the dialog.
        getFeedDetailAsyncTask.execute();
    }

    public void initializeReferences() {
        parentLinearlayoutOfIncludetag = (LinearLayout) findViewById(R.id.parentLinearlayoutOfIncludetag);
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        textviewFeedHeader = (TextView) findViewById(R.id.textviewFeedHeader);
        textviewFeedCancelIcon = (TextView) findViewById(R.id.textviewFeedCancelIcon);
        feedDetailEditext = (EditText) findViewById(R.id.feedDetailEditext);
        // The dialog itself is the listener, and onClick tells this view apart by its id.
        textviewFeedCancelIcon.setOnClickListener(this);
    }

    public void setfonts() {
        textviewFeedCancelIcon.setTypeface(TheHubApplication.fontawesome);
        textviewFeedHeader.setTypeface(TheHubApplication.semiBoldfont);
        feedDetailEditext.setTypeface(TheHubApplication.regularfont);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.textviewFeedCancelIcon){
            dismiss();
        }
    }

    /**
     * An inner, non-static task so it can read feedId and the dialog's views, and its String
     * result is the raw response body handed to onPostExecute.
     */
    public class GetFeedDetailAsyncTask extends AsyncTask<String,Integer,String>{

        String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The included layout acts as an inline loading indicator while the request runs, and
            // onPostExecute hides it again before any outcome is handled.
            parentLinearlayoutOfIncludetag.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread, so it touches no views and only returns the repository's
            // response.
            String feedResponse = feedRepository.getFeedDetail(feedId);
            return feedResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            parentLinearlayoutOfIncludetag.setVisibility(View.GONE);
            // Server errors are checked first, and only a response that is neither an error nor
            // null reaches the JSON parsing.
            if(commonUtils.isHavingErrorResponse(s)){
                errorMessage = commonUtils.getErrorResponseMsg(s);
                logger.DEBUG("Fabric","GetFeedDetailAsyncTask : errorMessage :"+errorMessage);
                commonUtils.showOkMessage(errorMessage);
            }else if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Description must be present, or get throws JSONException (caught below). It
                    // must also be a JSON string or null for the cast to hold. A null answer (no
                    // connection) shows nothing.
                    Object value = jsonObject.get("Description");
                    String description = value == JSONObject.NULL ? "" : (String) value;
                    feedDetailEditext.setText(Html.fromHtml(description));
                } catch (JSONException e) {
                    // A malformed body or a missing Description ends here, where the trace is
                    // logged and a generic error message is shown instead of the detail.
                    e.printStackTrace();
                    logger.DEBUG("Fabric","GetFeedDetailAsyncTask : Error :"+e.toString());
                    commonUtils.showOkMessage(context.getString(R.string.some_error_txt));
                }
            }
        }
    }


}
