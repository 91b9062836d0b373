/*
 * Holds a banner's image URL and action string, read from the JSON keys image and action and
 * passed through a Parcel.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HomeBanner implements Parcelable {
    private String imageUrl;
    private String action;

    public HomeBanner() {

    }

    /**
     * json must not be null; missing keys give empty strings.
     */
    public HomeBanner(JSONObject json) {
        imageUrl = json.optString("image");
        action = json.optString("action");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAction() {
        return action;
    }

    public static final Parcelable.Creator<HomeBanner> CREATOR = new Parcelable.Creator<HomeBanner>() {
        public HomeBanner createFromParcel(Parcel in) {
            return new HomeBanner(in);
        }

        public HomeBanner[] newArray(int size) {
            return new HomeBanner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the image URL first, then the action, matching the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(action);
    }

    private HomeBanner(Parcel in){
        this.imageUrl = in.readString();
        this.action = in.readString();
    }
}
