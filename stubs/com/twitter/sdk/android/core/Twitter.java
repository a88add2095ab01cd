// Stand-in for Twitter Kit (not served here), a sign-in service: nothing to set up.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static void initialize(Context context) {
    }
}
