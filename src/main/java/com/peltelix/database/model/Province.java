/*
 * Holds a province id, its name and a diacritic-free search form of the name. A Province is built
 * from a JSON object, left empty, or restored from a Parcel through CREATOR.
 */
package com.peltelix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltelix.utils.AppUtils;

import org.json.JSONObject;

public class Province implements Parcelable {
    private String id;
    private String name;
    private String nameSearch;

    public Province() {

    }

    /**
     * A null argument returns at once and leaves id, name and nameSearch all null, the same state
     * as the no-argument constructor.
     */
    public Province(JSONObject jsonProvince) {
        if(jsonProvince == null) {
            return;
        }
        this.id = jsonProvince.optString("id");
        this.name = jsonProvince.optString("province_name", "");
        // Derived once, here. name falls back to "" when "province_name" is missing, so
        // removeDiacritics is not handed a null on this path.
        this.nameSearch = AppUtils.getInstance().removeDiacritics(this.name);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public String getNameSearch() {
        return nameSearch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(nameSearch);
    }

    /**
     * Reads id, name and nameSearch in the order writeToParcel writes them. nameSearch is restored
     * as stored, not recomputed.
     */
    private Province(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.nameSearch = source.readString();
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel source) {
            return new Province(source);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };



}
