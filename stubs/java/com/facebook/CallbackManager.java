// Plain stand-in for the Facebook SDK's CallbackManager. The stand-in sign-in opens no Facebook
// screen, so no activity result is ever its own: results reach the callback straight from the
// LoginButton.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true if the result was for a Facebook call; never, in this stand-in. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
