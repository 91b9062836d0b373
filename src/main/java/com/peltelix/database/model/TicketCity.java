/*
 * Holds a ticket city: a numeric id, a name, a code and a search string. It is built from JSON,
 * restored from a Parcel, or turned back into JSON. The search string comes straight from JSON
 * when the key is present; otherwise it is assembled from name and code.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.peltelix.utils.AppUtils;

import org.json.JSONObject;

public class TicketCity implements Parcelable {
    private int id;
    private String name;
    private String code;
    private String nameSearch;

    public TicketCity() {
    }

    public TicketCity(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.name = AppUtils.optStringOrNull(jsonObject, "name");
        this.code = AppUtils.optStringOrNull(jsonObject, "code");

        // has() checks only that the key exists. A "name_search" sent as an empty string therefore
        // still wins and skips the local build below.
        if(jsonObject.has("name_search")){
            this.nameSearch = jsonObject.optString("name_search");
        } else {
            if(!TextUtils.isEmpty(name)){
                this.nameSearch = AppUtils.getInstance().removeDiacritics(this.name);

            }
            if(!TextUtils.isEmpty(code)){
                // Appends the code after the name with a single space. If name was empty,
                // nameSearch is still null at this point and becomes just removeDiacritics(code).
                // If both are present the result is removeDiacritics(name) + " " +
                // removeDiacritics(code). If both are empty, nameSearch stays null.
                this.nameSearch = (this.nameSearch == null ? "" : this.nameSearch + " ") + AppUtils.getInstance().removeDiacritics(this.code);
            }
        }

    }


    /**
     * Writes only id and name, so code and nameSearch are not carried in this JSON. Any exception
     * is printed and the method returns null.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("id", id);
            jsonObj.put("name", name);

            return jsonObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSearchName() {
        return nameSearch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(nameSearch);
    }

    private TicketCity(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.code = source.readString();
        this.nameSearch = source.readString();
    }

    public static final Creator<TicketCity> CREATOR = new Creator<TicketCity>() {
        @Override
        public TicketCity createFromParcel(Parcel source) {
            return new TicketCity(source);
        }

        @Override
        public TicketCity[] newArray(int size) {
            return new TicketCity[size];
        }
    };
}
