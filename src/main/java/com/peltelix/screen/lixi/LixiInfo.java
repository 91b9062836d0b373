/*
 * Holds one lixi record read from a JSON object, plus a selected flag that is local state and
 * never read from JSON. The constructor fills every field at once, and afterwards only openCount
 * and selected can change.
 */
package com.peltelix.screen.lixi;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Being Serializable, an instance can be put into a Bundle or Intent; the source JSONObject is
 * read in the constructor and not kept.
 */
public class LixiInfo implements Serializable {

    private String displayName;
    private String content;
    private String type;
    private String wish;
    private String replyContent;
    private String token;
    private String avatar;

    private int id;
    private int fromUser;
    private int toUser;
    private int theme;
    private int openCount;
    private int remain;
    private int openTime;
    private int amount;
    private int refLixi;
    private int createTime;
    private int status;
    private int originLixiId;

    /**
     * Starts false for every new instance.
     */
    private boolean selected = false;

    /**
     * Missing string keys become empty strings and missing numeric keys 0, so no getter returns
     * null. A value that can't be read as a number also gives 0; for example "amount":"abc" yields
     * 0. optInt narrows larger numbers to int.
     */
    public LixiInfo(JSONObject info) {
        displayName = info.optString("display_name", "");
        content = info.optString("content", "");
        type = info.optString("type", "");
        wish = info.optString("wish", "");
        replyContent = info.optString("reply_content", "");
        token = info.optString("token", "");
        avatar = info.optString("avatar", "");

        id = info.optInt("id", 0);
        fromUser = info.optInt("from_user", 0);
        toUser = info.optInt("to_user", 0);
        theme = info.optInt("theme", 0);
        openCount = info.optInt("open_count", 0);
        remain = info.optInt("remain", 0);
        // optInt without a default also returns 0 when the key is missing.
        openTime = info.optInt("open_time");
        amount = info.optInt("amount", 0);
        refLixi = info.optInt("ref_lixi", 0);
        createTime = info.optInt("create_time", 0);
        status = info.optInt("status", 0);
        originLixiId = info.optInt("origin_lixi_id", 0);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getContent() {
        return content;
    }

    public String getToken() {
        return token;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public int getFromUser() {
        return fromUser;
    }

    public int getTheme() {
        return theme;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public int getOpenTime() {
        return openTime;
    }

    public int getAmount() {
        return amount;
    }

    public int getCreateTime() {
        return createTime;
    }
}
