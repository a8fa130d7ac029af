/*
 * News article model. fromJson drops any article whose update_time falls before a fixed cutoff and
 * otherwise copies the fields. It stores update_time as a year.month.day string formatted by
 * DateUtil.
 */
package com.syrimex.market.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.syrimex.market.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewsArticle implements Serializable {


    public int id;
    public String url;
    public String title;
    public String coverImgUrl;
    public String updateTime;
    public int viewCount;
    public String authorName;
    public String authorHeadUrl;
    public String quotation;
    public String shareUrl;

    public String bannerImgUrl;// Banner图
    /**
     * Read from list_style.
     */
    public int listStyle;

    public static NewsArticle fromJson(JSONObject json) throws JSONException {
        if(json == null){
            return null;
        }
        NewsArticle article = new NewsArticle();
        // The cutoff is parsed again on every call; if parsing failed, fromDate would stay 0 and
        // no article would be dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        long fromDate = 0;
        try {
            Date date = dateFormat.parse("2016.01.25");
            fromDate = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 忽略 2016.01.25 之前更新的文章
        if(json.optLong("update_time") < fromDate){
            return null;
        }

        article.id = json.optInt("id");
        article.url = json.optString("url");
        article.title = json.optString("title");
        article.viewCount = json.optInt("view_count");
        article.coverImgUrl = json.optString("cover_img_url");
        // Falls back to the camelCase key when the snake_case one is absent or empty.
        if(TextUtils.isEmpty(article.coverImgUrl)){
            article.coverImgUrl = json.optString("coverImgUrl");
        }
        // Formats the same epoch value that passed the cutoff check.
        article.updateTime = DateUtil.format(json.optLong("update_time"),"yyyy.MM.dd");
        article.authorHeadUrl = json.optString("author_head_url");
        article.authorName = json.optString("author_name");
        article.quotation = json.optString("quotation");
        article.shareUrl = json.optString("shareUrl");

        article.bannerImgUrl = json.optString("banner_img_url");
        article.listStyle = json.optInt("list_style");
        return article;
    }

}
