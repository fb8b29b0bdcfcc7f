/*
 * Binds the growing list of FeedDTO records to row_feed rows. onBindViewHolder fills the title and
 * short description as rendered HTML, a formatted date and the image. It stores the record as the
 * title view's tag so the click handlers can read it back. A long press on the title shows a toast
 * with the title, and Read more opens WebActivity with the record and a URL built from string
 * resources and the URL-encoded HtmlArticle.
 */
package com.lanlenia.thehub.feed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.commongui.webhandler.WebActivity;
import com.lanlenia.thehub.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FeedListRecyclerViewAdapter extends RecyclerView.Adapter<FeedListRecyclerViewAdapter.FeedListViewHolder> {

    private Context context;
    private List<FeedDTO> feedList;
    private CustomFeedDetailDialog customFeedDetailDialog;
    private CommonUtils commonUtils;
    private static final String TAG = "FeedListRecyclerViewAdapter";

    public FeedListRecyclerViewAdapter(Context context, List<FeedDTO> feedList) {
        this.context = context;
        // The list is kept by reference, so items the fragment appends are seen after
        // notifyDataSetChanged.
        this.feedList = feedList;
        commonUtils = new CommonUtils(context);
    }

    @Override
    public FeedListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed, parent, false);
        return new FeedListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedListViewHolder holder, int position) {
        FeedDTO feedDTO = feedList.get(position);
        holder.TitleTextview.setText(Html.fromHtml(feedDTO.getTitle()));
        holder.shortDescriptionTextview.setText(Html.fromHtml(feedDTO.getShortDescription()));
        holder.dateTextview.setText(commonUtils.getformattedDate(feedDTO.getArticleDate()));
        commonUtils.setImage(feedDTO.getImage(), holder.feedImageview);
        // The tag ties the record to this row's view at bind time, and both listeners read it back
        // instead of capturing the position, so they use whichever record was bound last.
        holder.TitleTextview.setTag(feedDTO);
        holder.TitleTextview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // v is the title view itself, and findViewById on a view returns that view when
                // its own id matches, so this yields the same TextView.
                TextView TitleTextview = (TextView) v.findViewById(R.id.TitleTextview);
                FeedDTO selectedfeed = (FeedDTO) TitleTextview.getTag();
                Toast.makeText(context, "Title :" + selectedfeed.getTitle(), Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so the view's own long-press
                // handling can still run.
                return false;
            }
        });

        holder.readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TextView TitleTextview = (TextView) holder.TitleTextview.findViewById(R.id.TitleTextview);
                    FeedDTO selectedfeed = (FeedDTO) TitleTextview.getTag();
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("selectedFeedDto",selectedfeed);
                    // HtmlArticle is URL-encoded as UTF-8 and formatted into the med_shorts_detail
                    // string, which is appended to base_webview_url. Every Java platform supports
                    // UTF-8, so the catch below is only there to satisfy the checked exception.
                    intent.putExtra("URL", context.getString(R.string.base_webview_url) + context.getString(R.string.med_shorts_detail, URLEncoder.encode(selectedfeed.getHtmlArticle(),"UTF-8")));
                    context.startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so appended pages are counted once the adapter
        // is notified.
        return feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class FeedListViewHolder extends RecyclerView.ViewHolder {

        public TextView TitleTextview;
        public TextView dateTextview;
        public TextView shortDescriptionTextview;
        public LinearLayout parentLinearLayout;
        public ImageView feedImageview;
        public Button readMoreButton;

        public FeedListViewHolder(View view) {
            // Fonts are set once per holder here, not on every bind.
            super(view);
            feedImageview = (ImageView) view.findViewById(R.id.feedImageview);
            TitleTextview = (TextView) view.findViewById(R.id.TitleTextview);
            dateTextview = (TextView) view.findViewById(R.id.dateTextview);
            shortDescriptionTextview = (TextView) view.findViewById(R.id.shortDescriptionTextview);
            readMoreButton = (Button) view.findViewById(R.id.readMoreButton);
            parentLinearLayout = (LinearLayout) view.findViewById(R.id.parentLinearLayout);

            TitleTextview.setTypeface(TheHubApplication.boldfont);
            dateTextview.setTypeface(TheHubApplication.regularfont);
            shortDescriptionTextview.setTypeface(TheHubApplication.regularfont);
            readMoreButton.setTypeface(TheHubApplication.boldfont);
        }
    }

}
