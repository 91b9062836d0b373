/*
 * Keeps an ordered list of distinct strings, which getSummary and copy treat as phone numbers.
 * addTag skips duplicates, and removeTag returns "" for a position past the end. toTagViews wraps
 * each string in an a_2 together with its list index, and copy builds a new collection by
 * re-adding every tag.
 */
package com.peltelix.charge.promotion;

import com.ns.developer.tagview.a.a_2;

import java.util.ArrayList;
import java.util.List;

public class TagCollection extends ChargeBase {
    List<String> tags = new ArrayList<String>();

    public boolean addTag(String str) {
        if(!tags.contains(str)) {
            tags.add(str);
        }
        return false;
    }

    public String removeTag(int position) {
        if(tags != null && tags.size() > position)
            return tags.remove(position);
        return "";
    }

    public List<String> getTags() {
        return tags;
    }

    public ArrayList<a_2> toTagViews() {
        ArrayList<a_2> list = new ArrayList<a_2>();
        int index = 0;
        for (String tag :
                tags) {
            list.add(new a_2(index, tag));
            index++;
        }

        return list;
    }

    public static TagCollection copy(TagCollection c) {
        if (c == null)
            return null;
        TagCollection r = new TagCollection();
        for (String sdt :
                c.tags) {
            r.addTag(sdt);
        }
        return r;
    }

    public String getSummary() {

        // Only the first tag is read, so the collection must hold at least one.
        return "Tới SĐT " + tags.get(0) + ",...";
    }

    public boolean containsTag(String sdt) {
        return tags.contains(sdt);
    }
}
