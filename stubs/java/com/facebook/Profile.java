// Plain stand-in for the Facebook SDK's Profile: the signed-in account's id and name. Nobody is
// signed in unless a test sets an account (LoginManager.setSignedInForTest).
package com.facebook;

public class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
