// Plain stand-in for the Facebook SDK's LoginManager (Facebook sign-in is a service not rebuilt
// here): nobody is signed in, so a sign-in attempt reports an error, unless a test has set a
// signed-in account with setSignedInForTest.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken accessToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests only: signs in an account (a null token signs out). Nothing in the app calls it. */
    public static void setSignedInForTest(String userId, String name, String token) {
        synchronized (INSTANCE) {
            if (token == null) {
                INSTANCE.logOut();
            } else {
                INSTANCE.accessToken = new AccessToken(token);
                Profile.setCurrentProfile(new Profile(userId, name));
            }
        }
    }

    public synchronized void logOut() {
        accessToken = null;
        Profile.setCurrentProfile(null);
    }

    /** Tells the callback how a sign-in attempt ends. */
    public void logIn(FacebookCallback<LoginResult> callback) {
        AccessToken token;
        synchronized (this) {
            token = accessToken;
        }
        if (token != null) {
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("Facebook sign-in is not available"));
        }
    }
}
