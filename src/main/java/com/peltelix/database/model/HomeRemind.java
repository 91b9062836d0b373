/*
 * Holds a reminder that can be built from JSON, from a Bundle of string values or from a Parcel,
 * and written back as JSON or into a Parcel. toJson uses the same keys as fillFromJson, so a
 * reminder survives a JSON round trip. The Bundle path parses expired_time from text through
 * NumberParser.
 */
package com.peltelix.database.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.peltelix.helper.NumberParser;

import org.json.JSONObject;

public class HomeRemind implements Parcelable {

    private String remindId;
    private String title;
    private String content;
    private String highlight;
    private String buttonText;
    private String link;
    private String background;
    /**
     * Taken from expired_time; 0 when the JSON key is missing.
     */
    private long expiredTime;
    private String type;

    public HomeRemind() {

    }

    /**
     * json must not be null, because fillFromJson calls methods on it directly.
     */
    public HomeRemind(JSONObject json) {
        fillFromJson(json);
    }

    public HomeRemind(Bundle bundle) {
        fillFromBundle(bundle);
    }

    public String getRemindId() {
        return remindId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHighlight() {
        return highlight;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getLink() {
        return link;
    }

    public String getBackground() {
        return background;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * Kind of the request the reminder is about, as the server names it (a wallet reminder's
     * "type"; empty for home reminders).
     */
    public String getType() {
        return type;
    }

    /**
     * Replaces the image shown with the reminder.
     */
    public void setBackground(String background) {
        this.background = background;
    }

    private void fillFromJson(JSONObject json) {
        remindId = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        highlight = json.optString("highlight");
        buttonText = json.optString("button");
        link = json.optString("link");
        background = json.optString("background");
        // optLong also accepts a numeric string, so "120" gives 120, while a non-numeric value
        // gives 0.
        expiredTime = json.optLong("expired_time");
        type = json.optString("type");
    }

    /**
     * put with a null value drops the key, so a null field comes back as an empty string after new
     * HomeRemind(new JSONObject(toJson())). On failure this returns an empty string, not null.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", remindId);
            json.put("title", title);
            json.put("content", content);
            json.put("highlight", highlight);
            json.put("button", buttonText);
            json.put("link", link);
            json.put("background", background);
            json.put("expired_time", expiredTime);
            json.put("type", type);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Every value is read as a string, including expired_time, which NumberParser.parseLong turns
     * into a number.
     */
    private void fillFromBundle(Bundle data) {
        remindId = data.getString("id");
        title = data.getString("title");
        content = data.getString("content");
        highlight = data.getString("highlight");
        buttonText = data.getString("button");
        link = data.getString("link");
        background = data.getString("background");
        expiredTime = NumberParser.parseLong(data.getString("expired_time"));
    }

    /**
     * Joins every field except type into one labelled line.
     */
    @Override
    public String toString() {
        String temp = "Home Remind id: " + remindId + " title: " + title + " content: " + content + " highLight: " + highlight
                + " button: " + buttonText + " link: " + link + " background: "  + background + " expired: " + expiredTime;
        return temp;
    }

    public static final Parcelable.Creator<HomeRemind> CREATOR = new Parcelable.Creator<HomeRemind>() {
        public HomeRemind createFromParcel(Parcel in) {
            return new HomeRemind(in);
        }

        public HomeRemind[] newArray(int size) {
            return new HomeRemind[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must be read at the same position in the Parcel constructor, or every
     * later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remindId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(highlight);
        dest.writeString(buttonText);
        dest.writeString(link);
        dest.writeString(background);
        dest.writeLong(expiredTime);
        dest.writeString(type);
    }

    /**
     * Reads seven strings, the long and the type, mirroring writeToParcel.
     */
    private HomeRemind(Parcel in){
        this.remindId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.highlight = in.readString();
        this.buttonText = in.readString();
        this.link = in.readString();
        this.background = in.readString();
        this.expiredTime = in.readLong();
        this.type = in.readString();
    }
}
