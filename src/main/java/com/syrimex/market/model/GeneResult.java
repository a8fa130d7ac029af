/*
 * Holds a gene result card: image, shadow, simple and stamp URLs, a rank name and description, a
 * hint, a rank count, up to three rank items, tag ids, an icon URL and a share id. It is filled
 * either through the list constructor or through the setters; nothing here parses JSON. The fields
 * are package-private, so code outside this package must go through the getters and setters.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GeneResult extends BaseModel implements Serializable {
    String imageUrl;
    String shadowUrl;
    String simpleUrl;
    String stampUrl;
    String rankDescription;
    String rankName;
    String hint;
    int rankCount;
    int id;
    RankItem rank1;
    RankItem rank2;
    RankItem rank3;
    int[] tagIds;//标签id
    String iconUrl;
    String shareId;


    public GeneResult() {
    }

    /**
     * Copies the scalar values and spreads the first three list entries into rank1 to rank3. A
     * shorter list leaves the unused slots null, entries past the third are dropped, and a null
     * list leaves all three null. For example, a two-item list sets rank1 and rank2 and leaves
     * rank3 null. shadowUrl, simpleUrl, tagIds, iconUrl, shareId and id are not set by this
     * constructor.
     */
    public GeneResult(String imageUrl,
                      String stampUrl,
                      String rankDescription,
                      String rankName,
                      String hint,
                      int rankCount,
                      List<RankItem> rankItems) {
        this.imageUrl = imageUrl;
        this.stampUrl = stampUrl;
        this.rankDescription = rankDescription;
        this.rankName = rankName;
        this.hint = hint;
        this.rankCount = rankCount;
        if (rankItems != null) {
            this.rank1 = rankItems.size() > 0 ? rankItems.get(0) : null;
            this.rank2 = rankItems.size() > 1 ? rankItems.get(1) : null;
            this.rank3 = rankItems.size() > 2 ? rankItems.get(2) : null;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShadowUrl() {
        return shadowUrl;
    }

    public void setShadowUrl(String url) {
        this.shadowUrl = url;
    }

    public String getSimpleUrl() {
        return simpleUrl;
    }

    public void setSimpleUrl(String url) {
        this.simpleUrl = url;
    }

    public String getStampUrl() {
        return stampUrl;
    }

    public void setStampUrl(String stampUrl) {
        this.stampUrl = stampUrl;
    }

    public String getRankDescription() {
        return rankDescription;
    }

    public void setRankDescription(String rankDescription) {
        this.rankDescription = rankDescription;
    }

    /**
     * getJudge_type and setJudge_type read and write rankName, the same field that getRankName and
     * setRankName use, so the two accessor pairs always agree.
     */
    public String getJudge_type() {
        return rankName;
    }

    public void setJudge_type(String judge_type) {
        this.rankName = judge_type;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getRankCount() {
        return rankCount;
    }

    public void setRankCount(int rankCount) {
        this.rankCount = rankCount;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public int[] getTagIds() {
        return tagIds;
    }

    public void setTagIds(int[] tagIds) {
        this.tagIds = tagIds;
    }

    public RankItem getRank1() {
        return rank1;
    }

    public void setRank1(RankItem rank1) {
        this.rank1 = rank1;
    }

    public RankItem getRank2() {
        return rank2;
    }

    public void setRank2(RankItem rank2) {
        this.rank2 = rank2;
    }

    public RankItem getRank3() {
        return rank3;
    }

    public void setRank3(RankItem rank3) {
        this.rank3 = rank3;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * Declares no fields, so each rank slot holds either an empty object or null.
     */
    public final static class RankItem implements Serializable {
    }
}
