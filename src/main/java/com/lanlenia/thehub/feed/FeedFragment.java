/*
 * Shows the feed as an endlessly scrolling list. onCreateView wires the RecyclerView with a linear
 * layout manager and an EndlessRecyclerViewScrollListener, then loads page "1". Each further
 * scroll-triggered load runs a new GetFeedAsyncTask for the next page number. Every task fetches a
 * page through FeedRepository, parses it and appends it to the shared feedList that the adapter
 * reads, creating the adapter on page 1 and notifying it on later pages. An empty page sets
 * isLastPage, which stops further requests.
 */
package com.lanlenia.thehub.feed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.general.CustomProgressDialog;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerViewFeedList;
    private ProgressBar progressBar;
    private Logger logger;
    private FeedRepository feedRepository;
    private CommonUtils commonUtils;
    private CustomProgressDialog customProgressDialog;
    private CustomValidationDialog customValidationDialog;
    private GetFeedAsyncTask getFeedAsyncTask;
    /**
     * feedList gathers every page and is the same list object the adapter holds, so appending to
     * it is what makes new rows appear.
     */
    private List<FeedDTO> feedList = new ArrayList<>(), prevfeedList;
    private LinearLayoutManager mLayoutManager;
    private int currentItems, totalItems, scrolledOutItems;
    private EndlessRecyclerViewScrollListener scrollListener;
    private FeedListRecyclerViewAdapter feedListRecyclerViewAdapter;
    private boolean isScrolling = false;
    /**
     * Set once a page parses to no items and never reset, so paging stops for the rest of the
     * fragment's life.
     */
    private boolean isLastPage = false;
    private static final String TAG = "FeedFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        recyclerViewFeedList = (RecyclerView) rootView.findViewById(R.id.recyclerViewFeedList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        context = getContext();

        logger = Logger.getInstance(context);
        feedRepository = new FeedRepository(context);
        commonUtils = new CommonUtils(context);
        // One dialog is shared by every page load and cannot be cancelled, and the isShowing
        // checks in the task stop overlapping loads from showing it twice.
        customProgressDialog = new CustomProgressDialog(context, 1);
        customProgressDialog.setCancelable(false);

        mLayoutManager = new LinearLayoutManager(context);
        recyclerViewFeedList.setLayoutManager(mLayoutManager);
        recyclerViewFeedList.setItemAnimator(new DefaultItemAnimator());

        recyclerViewFeedList.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                final int pageNo = ++page;
                if (!isLastPage) {
                    loadNextDataFromApi(pageNo);
                }
            }
        });

        // The first page is requested as the string "1", and onPostExecute compares against
        // exactly this string to decide whether to build the adapter.
        getFeedAsyncTask = new GetFeedAsyncTask("1");
        getFeedAsyncTask.execute();

        return rootView;
    }

    public void loadNextDataFromApi(int pageno) {
        getFeedAsyncTask = new GetFeedAsyncTask(Integer.toString(pageno));
        getFeedAsyncTask.execute();
    }

    public class GetFeedAsyncTask extends AsyncTask<String, Integer, String> {

        String errorMessage, pageNO;

        public GetFeedAsyncTask(String pageNo) {
            this.pageNO = pageNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!customProgressDialog.isShowing()) {
                customProgressDialog.show();
                customProgressDialog.textViewProgress.setText(getString(R.string.please_wait));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread, and since pageNO was fixed in the constructor, params are
            // not used.
            String feedResponse = feedRepository.getFeedList(pageNO);
            return feedResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            // A null response skips both branches, leaving the list and isLastPage unchanged.
            if (s != null) {
                if (commonUtils.isHavingErrorResponse(s)) {
                    errorMessage = commonUtils.getErrorResponseMsg(s);
                    logger.DEBUG(TAG, "GetFeedAsyncTask : errorMessage :" + errorMessage);
                    commonUtils.showOkMessage(errorMessage);
                } else {
                    prevfeedList = feedRepository.prepareFeedList(s);
                    if (prevfeedList.size() == 0) {
                        // An empty page still falls through to addAll and the adapter update
                        // below, which leave the list contents unchanged.
                        isLastPage = true;
                    }
                    feedList.addAll(prevfeedList);
                    prevfeedList = feedList;
                    // Page 1 creates the adapter over feedList itself, and later pages rely on
                    // that shared list and only call notifyDataSetChanged.
                    if (pageNO.equalsIgnoreCase("1")) {
                        feedListRecyclerViewAdapter = new FeedListRecyclerViewAdapter(context, feedList);
                        recyclerViewFeedList.setAdapter(feedListRecyclerViewAdapter);
                    } else {
                        prevfeedList = feedList;
                        feedListRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getFeedAsyncTask != null && !getFeedAsyncTask.isCancelled()) {
            getFeedAsyncTask.cancel(true);
        }
    }
}
