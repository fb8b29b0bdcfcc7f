/*
 * A serializable record for one feed item. Gson fills the annotated fields from the JSON keys
 * named in @SerializedName, and the getters and setters expose them to the list adapter and the
 * detail screens. Being Serializable lets it travel as an Intent extra.
 */
package com.lanlenia.thehub.feed;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedDTO implements Serializable {

    @SerializedName("Id") int Id;
    @SerializedName("Title") String Title;
    @SerializedName("Image") String Image;
    String serverURL = "feedserver.example/thehub";
    @SerializedName("ShortDescription") String ShortDescription;
    @SerializedName("HtmlArticle") private String htmlArticle;
    @SerializedName("ArticleDate") String ArticleDate;
    private Context context;


    public void setContext(Context mContext){
        this.context = mContext;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        // Unlike the other setters, this one stores the value with a fixed host prefix in front,
        // so callers pass a path, not a full address. Gson writes fields directly and skips this
        // prefix.
        this.Image = "feedserver.example/"+image;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    public String getHtmlArticle() {
        return htmlArticle;
    }

    public void setHtmlArticle(String htmlArticle) {
        this.htmlArticle = htmlArticle;
    }

    public String getArticleDate() {
        return ArticleDate;
    }

    public void setArticleDate(String articleDate) {
        ArticleDate = articleDate;
    }
}
