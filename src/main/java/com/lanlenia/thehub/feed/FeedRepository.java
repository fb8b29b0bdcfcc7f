package com.lanlenia.thehub.feed;

import android.content.Context;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.services.OkHttpService;
import com.lanlenia.thehub.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the feed from server_url. Both fetches are blocking and return the answer's body, or
 * null when the request fails.
 */
public class FeedRepository {

    private static final String TAG = "FeedRepository";
    private Context context;
    private Logger logger;
    private OkHttpService okHttpService;

    public FeedRepository(Context context) {
        this.context = context;
        logger = Logger.getInstance(context);
        okHttpService = new OkHttpService(context);
    }

    /**
     * One page of the list as a JSON array; pages count from 1.
     */
    public String getFeedList(String pageNo) {
        String feedListUrl = context.getString(R.string.server_url) + context.getString(R.string.feed_list_url, pageNo);
        return okHttpService.getDataFromService(true, feedListUrl);
    }

    /**
     * One item as a JSON object whose "Description" holds the full HTML text.
     */
    public String getFeedDetail(String id) {
        String feedDetailUrl = context.getString(R.string.server_url) + context.getString(R.string.feed_detail_url, id);
        return okHttpService.getDataFromService(true, feedDetailUrl);
    }

    /**
     * Never null: an empty page, or text that is not a JSON array of feed items, gives an empty
     * list.
     */
    public List<FeedDTO> prepareFeedList(String feedJsonArray) {
        List<FeedDTO> feedList = new ArrayList<>();
        try {
            Type listType = new TypeToken<List<FeedDTO>>() {
            }.getType();
            List<FeedDTO> parsedFeedList = new Gson().fromJson(feedJsonArray, listType);
            if (parsedFeedList != null) {
                feedList.addAll(parsedFeedList);
            }
        } catch (JsonParseException e) {
            logger.ERR(TAG, "prepareFeedList: Error: " + e.toString());
        }
        return feedList;
    }
}
