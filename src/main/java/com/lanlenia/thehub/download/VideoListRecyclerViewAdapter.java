/*
 * Binds DownloadDTOs to row_download rows that show a thumbnail and a name, and opens the video in
 * an outside player when a row is tapped. Both the thumbnail and the video are looked up by file
 * name in <files dir>/download, the folder DownloadRepository lists, and the thumbnail name is the
 * video name plus .jpg. Playback goes through a FileProvider URI, with access granted to each app
 * able to play the video.
 */
package com.lanlenia.thehub.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.datalayer.DownloadDTO;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class VideoListRecyclerViewAdapter extends RecyclerView.Adapter<VideoListRecyclerViewAdapter.VideoListViewHolder> {

    private static final String TAG = "VideoListRecyclerViewAdapter";
    private Context context;
    private List<DownloadDTO> videoList;

    public VideoListRecyclerViewAdapter(Context context,List<DownloadDTO> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    @Override
    public VideoListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_download, parent, false);

        return new VideoListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoListViewHolder holder, final int position) {

        DownloadDTO downloadDTO = videoList.get(position);
        // Every .mp4 in the name is removed for display, so clip.mp4 becomes clip. A null name
        // throws here.
        holder.textViewtextViewVideoName.setText(downloadDTO.getName().replace(".mp4",""));
        setVideoThumbnail(downloadDTO.getName(),holder.ImageViewVideoIcon);

        // The tag carries the row's DTO, so the click handler reads whichever item the recycled
        // view was last bound to.
        holder.parentLinearLayout.setTag(downloadDTO);
        holder.parentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // v is the clicked parentLinearLayout, and findViewById returns the view itself
                // when its own id matches, so this reads v's own tag.
                LinearLayout parentLinearLayout = (LinearLayout) v.findViewById(R.id.parentLinearLayout);
                DownloadDTO selectedVedio = (DownloadDTO) parentLinearLayout.getTag();
               playSpecifiedVideo(selectedVedio.getName());
            }
        });


    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }


    public class VideoListViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout parentLinearLayout;
        public ImageView ImageViewVideoIcon;
        public TextView textViewtextViewVideoName;

        public VideoListViewHolder(View view) {
            super(view);

            parentLinearLayout = (LinearLayout) view.findViewById(R.id.parentLinearLayout);
            ImageViewVideoIcon = (ImageView) view.findViewById(R.id.ImageViewVideoIcon);
            textViewtextViewVideoName = (TextView) view.findViewById(R.id.textViewtextViewVideoName);

            textViewtextViewVideoName.setTypeface(TheHubApplication.semiBoldfont);
        }
    }


    public void playSpecifiedVideo(String videoName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String dirpath = this.context.getFilesDir() + File.separator + "download";

        File file = new File(dirpath, videoName);

        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.lanlenia.thehub.filecontentpro.fileprovider", file);

        int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

        intent.setFlags(flag);
        intent.setDataAndType(uri, "video/*");

        // Grant access to the file to every app that can play it
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The intent flags alone grant access only to the activity that receives the intent. Each
        // package that can handle it is therefore granted access explicitly, covering whichever
        // player the user picks.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, flag);
        }

        // When no app can handle the intent, the tap does nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }


    public boolean setVideoThumbnail(String fileName, ImageView imageView) {
        boolean isSuccess = false;

        if (!TextUtils.isEmpty(fileName) && imageView != null) {

            // This is the same path that getDownloadFileFromDirectory stores as imageurl, for
            // example <files dir>/download/clip.mp4.jpg.
            String mImagePath = context.getFilesDir() + File.separator + "download" + File.separator + fileName + ".jpg";

            // Glide loads the image asynchronously, shows the launcher icon while loading, and
            // scales the result to 200 by 200.
            Glide.with(context.getApplicationContext())
                    .load(mImagePath)
                    .placeholder(R.mipmap.ic_launcher)
                    .override(200, 200)
                    .into(imageView);

            // true means a load was requested, not that the image exists, and onBindViewHolder
            // ignores the result.
            isSuccess = true;
        }

        return isSuccess;
    }
}
