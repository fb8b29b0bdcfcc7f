/*
 * Shows the videos found in the app's download folder as a list, or a no-downloads message when
 * there are none. onCreateView sets up the views and the repository, then starts
 * LoadDownloadedFilesAsyncTask. That task reads the folder off the main thread into videoList and,
 * back on the main thread, hands the list to a VideoListRecyclerViewAdapter. When the fragment is
 * opened with a true notification argument, it first shows a dialog whose OK button sends the
 * stop_download broadcast. onDestroy cancels the task and closes the progress dialog.
 */
package com.lanlenia.thehub.download;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.datalayer.DownloadDTO;
import com.lanlenia.thehub.datalayer.DownloadRepository;
import com.lanlenia.thehub.general.CustomProgressDialog;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.general.OnCustomDialogValidationListener;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends Fragment {

    private static final String TAG = "DownloadFragment";
    private RecyclerView recyclerViewVedioList;
    private Context context;
    private DownloadRepository downloadRepository;
    private CommonUtils commonUtils;
    private Logger logger;
    private List<DownloadDTO> videoList;
    private CustomProgressDialog customProgressDialog;
    private LoadDownloadedFilesAsyncTask loadDownloadedFilesAsyncTask;
    private VideoListRecyclerViewAdapter videoListRecyclerViewAdapter;
    private TextView noDownloadTextView;
    private boolean isFromnotification= false;
    private CustomValidationDialog customValidationDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);
        recyclerViewVedioList = (RecyclerView) rootView.findViewById(R.id.recyclerViewVedioList);
        noDownloadTextView = (TextView) rootView.findViewById(R.id.noDownloadTextView);

        // context and the helpers are set before the task starts, because doInBackground and
        // onPostExecute use downloadRepository and context.
        context = getContext();
        this.logger = Logger.getInstance(this.context);
        this.downloadRepository = new DownloadRepository(context);
        this.commonUtils = new CommonUtils(context);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerViewVedioList.setLayoutManager(layoutManager);
        recyclerViewVedioList.setItemAnimator(new DefaultItemAnimator());

        customProgressDialog = new CustomProgressDialog(context, 1);
        // Not cancelable, so the wait dialog stays until onPostExecute or onDestroy dismisses it.
        customProgressDialog.setCancelable(false);

        Bundle bundle = getArguments();
        if(bundle != null) {
            // getBoolean gives false when the key is absent, so only an explicit true shows the
            // stop dialog.
            isFromnotification = getArguments().getBoolean("notification");

            if(isFromnotification){
                showOKMessage(getString(R.string.download_stop_txt));
            }

        }

        loadDownloadedFilesAsyncTask = new LoadDownloadedFilesAsyncTask();
        // doInBackground ignores the string argument.
        loadDownloadedFilesAsyncTask.execute("");

        return rootView;
    }


    /**
     * Builds five placeholder entries, all named video.mp4, with no other fields set.
     */
    public List<DownloadDTO> populateVediolist() {

        List<DownloadDTO> vedioListData = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            DownloadDTO downloadDTO = new DownloadDTO();
            downloadDTO.setName("video.mp4");
            vedioListData.add(downloadDTO);
        }

        return vedioListData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the views are not
        // touched after the fragment is destroyed.
        if (loadDownloadedFilesAsyncTask != null && !loadDownloadedFilesAsyncTask.isCancelled()) {
            loadDownloadedFilesAsyncTask.cancel(true);
        }

        if(customProgressDialog.isShowing()){
            customProgressDialog.dismiss();
        }

    }

    private class LoadDownloadedFilesAsyncTask extends AsyncTask<String, Integer, String> {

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
            // Runs on a worker thread. The result goes into the videoList field rather than the
            // return value, and onPostExecute reads it on the main thread.
            videoList = downloadRepository.getDownloadFileFromDirectory();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }

            // The null check covers a run in which videoList was never set. An empty folder shows
            // noDownloadTextView and hides the list.
            if (videoList != null && videoList.size() > 0) {
                videoListRecyclerViewAdapter = new VideoListRecyclerViewAdapter(context, videoList);
                recyclerViewVedioList.setAdapter(videoListRecyclerViewAdapter);

                noDownloadTextView.setVisibility(View.GONE);
                recyclerViewVedioList.setVisibility(View.VISIBLE);

            } else {
                noDownloadTextView.setVisibility(View.VISIBLE);
                recyclerViewVedioList.setVisibility(View.GONE);
            }

        }
    }

    public void showOKMessage(String msg) {
        // The dialog is cancelable, so closing it by back or by touching outside sends no
        // broadcast, and only OK sends one.
        customValidationDialog = new CustomValidationDialog(context, 0, "", msg);
        customValidationDialog.setCancelable(true);
        customValidationDialog.show();

        customValidationDialog.setOnCustomDialogValidationListener(new OnCustomDialogValidationListener() {
            @Override
            public void onOkClick() {
                // Sent as an implicit broadcast with the action stop_download, reaching any
                // receiver registered for that action.
                Intent i= new Intent("stop_download");
                getActivity().sendBroadcast(i);
                customValidationDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                customValidationDialog.dismiss();
            }
        });
    }
}
