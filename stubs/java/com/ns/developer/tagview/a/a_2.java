// Stand-in for the unserved library com.ns.developer.tagview: one tag of a TagCloudLinkView,
// an id chosen by the caller and the text it shows.
package com.ns.developer.tagview.a;

public class a_2 {

    private final int id;
    private final String text;

    public a_2(int id, String text) {
        this.id = id;
        this.text = text;
    }

    /** The tag's id. */
    public int a() {
        return id;
    }

    /** The tag's text. */
    public String b() {
        return text;
    }
}
