// Stands in for AccessToken of the Facebook Android SDK: nobody can sign in here, so there is
// never a current token.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
