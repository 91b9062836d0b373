/*
 * Holds one wallet entry with a title, an image and a link, read from JSON through readJson or
 * restored from a Parcel through CREATOR.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WalletFunction implements Parcelable {
    private String title;
    private String image;
    private String link;

    public WalletFunction() {

    }

    public WalletFunction(JSONObject jsonObj) {
        readJson(jsonObj);
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    /**
     * Uses optString for each key, so a missing title, image or link becomes "" instead of
     * throwing. jsonObj must not be null.
     */
    private void readJson(JSONObject jsonObj) {
        this.title = jsonObj.optString("title");
        this.image = jsonObj.optString("image");
        this.link = jsonObj.optString("link");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(link);
    }

    /**
     * Reads title, image and link in the order writeToParcel writes them. That shared order is the
     * only thing tying the two methods together.
     */
    private WalletFunction(Parcel source) {
        this.title = source.readString();
        this.image = source.readString();
        this.link = source.readString();

    }

    public static final Creator<WalletFunction> CREATOR = new Creator<WalletFunction>() {
        @Override
        public WalletFunction createFromParcel(Parcel source) {
            return new WalletFunction(source);
        }

        @Override
        public WalletFunction[] newArray(int size) {
            return new WalletFunction[size];
        }
    };
}
