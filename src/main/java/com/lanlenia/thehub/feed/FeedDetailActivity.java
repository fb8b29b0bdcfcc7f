/*
 * Full-screen detail view for one feed item, passed in the launching Intent as the serializable
 * extra "selectedFeedDto". onCreate reuses the list row layout, binds views and fonts, and shows
 * the item's image and title at once. It then runs GetFeedDetailAsyncTask to fetch the full record
 * by the item's id. The task shows a blocking progress dialog, and on completion shows either the
 * server's error message or the Description rendered as HTML. The back icon finishes the activity,
 * and onDestroy cancels a running task.
 */
package com.lanlenia.thehub.feed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.thehub.BaseCompatActivity;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.general.CustomProgressDialog;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedDetailActivity extends BaseCompatActivity implements View.OnClickListener {

    public  TextView TitleTextview;
    public TextView descriptionTextview;
    public LinearLayout parentLinearLayout;
    private LinearLayout parentLinearLytTitle;
    public ImageView feedImageview;
    public Button readMoreButton;
    private TextView txtBackIcon,txtFeedTitle;
    private CommonUtils commonUtils;
    private Logger logger;
    private FeedRepository feedRepository;
    private CustomProgressDialog customProgressDialog;
    private GetFeedDetailAsyncTask getFeedDetailAsyncTask;
    private FeedDTO selectedFeedDetailDto;
    private static final String TAG = "FeedDetailActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.row_feed);

        logger = Logger.getInstance(this);
        commonUtils = new CommonUtils(this);
        feedRepository = new FeedRepository(this);
        // Made non-cancelable so back cannot dismiss it while the fetch runs, which leaves the
        // task's onPostExecute as the place that closes it.
        customProgressDialog = new CustomProgressDialog(this, 1);
        customProgressDialog.setCancelable(false);
        initializeReferences();
        setfonts();

        // Without this extra nothing is shown and no fetch starts, since the task needs the id
        // from this object.
        selectedFeedDetailDto = (FeedDTO) getIntent().getSerializableExtra("selectedFeedDto");
        if(selectedFeedDetailDto != null){
            commonUtils.setImage(selectedFeedDetailDto.getImage(),feedImageview);
            // Image and title come from the passed object straight away, and only the description
            // waits for the network.
            TitleTextview.setText(selectedFeedDetailDto.getTitle());

            getFeedDetailAsyncTask = new GetFeedDetailAsyncTask();
            getFeedDetailAsyncTask.execute();
        }

        txtBackIcon.setOnClickListener(this);
    }

    public void initializeReferences() {
        parentLinearLytTitle = (LinearLayout) findViewById(R.id.parentLinearLytTitle);
        parentLinearLayout = (LinearLayout) findViewById(R.id.parentLinearLayout);
        txtBackIcon = (TextView) findViewById(R.id.txtBackIcon);
        txtFeedTitle = (TextView) findViewById(R.id.txtFeedTitle);
        feedImageview = (ImageView) findViewById(R.id.feedImageview);
        TitleTextview = (TextView) findViewById(R.id.TitleTextview);
        descriptionTextview = (TextView) findViewById(R.id.shortDescriptionTextview);
        readMoreButton = (Button) findViewById(R.id.readMoreButton);

        // The row layout is shared with the list, so truncation is removed here to let the full
        // description use as many lines as it needs.
        descriptionTextview.setMaxLines(Integer.MAX_VALUE);
        descriptionTextview.setEllipsize(null);

        // Showing the title bar and hiding Read more turns the list row layout into a detail page.
        parentLinearLytTitle.setVisibility(View.VISIBLE);
        readMoreButton.setVisibility(View.GONE);
    }

    public void setfonts() {
        txtBackIcon.setTypeface(TheHubApplication.fontawesome);
        txtFeedTitle.setTypeface(TheHubApplication.boldfont);
        TitleTextview.setTypeface(TheHubApplication.boldfont);
        descriptionTextview.setTypeface(TheHubApplication.regularfont);
        readMoreButton.setTypeface(TheHubApplication.boldfont);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.txtBackIcon){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the task
        // touches no view or dialog of the destroyed activity afterwards.
        if(getFeedDetailAsyncTask != null && !getFeedDetailAsyncTask.isCancelled()){
            getFeedDetailAsyncTask.cancel(true);
        }
    }

    public class GetFeedDetailAsyncTask extends AsyncTask<String,Integer,String>{

        String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The isShowing guard skips a second show when the dialog is already visible.
            if (!customProgressDialog.isShowing()) {
                customProgressDialog.show();
                customProgressDialog.textViewProgress.setText(getString(R.string.please_wait));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is an int in the record but the repository takes a string, hence the
            // conversion.
            String feedResponse = feedRepository.getFeedDetail(Integer.toString(selectedFeedDetailDto.getId()));
            return feedResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closed first, so the dialog is gone whatever the outcome: error, parse failure or
            // success.
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }

            if(commonUtils.isHavingErrorResponse(s)){
                errorMessage = commonUtils.getErrorResponseMsg(s);
                logger.DEBUG(TAG,"GetFeedDetailAsyncTask : errorMessage :"+errorMessage);
                commonUtils.showOkMessage(errorMessage);
            }else if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Description must exist and be a JSON string or null; a missing key throws
                    // JSONException, caught below. A null answer (no connection) shows nothing.
                    Object value = jsonObject.get("Description");
                    String description = value == JSONObject.NULL ? "" : (String) value;
                    descriptionTextview.setText(Html.fromHtml(description));
                } catch (JSONException e) {
                    e.printStackTrace();
                    logger.DEBUG(TAG,"GetFeedDetailAsyncTask : Error :"+e.toString());
                    commonUtils.showOkMessage(getString(R.string.some_error_txt));
                }
            }
        }
    }
}
