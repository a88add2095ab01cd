// Stand-in for Twitter Kit's TwitterSession (not served here): a signed-in user.
package com.twitter.sdk.android.core;

public class TwitterSession {
    /**
     * No auth token or user ID, unlike Twitter Kit.
     */
    private final String userName;

    public TwitterSession(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
