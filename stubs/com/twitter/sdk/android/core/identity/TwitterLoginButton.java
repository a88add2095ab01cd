// Stand-in for Twitter Kit's login button (not served here). No sign-in service can be reached,
// so a click signs in a local user at once and reports it to the callback.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        setOnClickListener(v -> signIn());
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    private void signIn() {
        TwitterSession session = new TwitterSession("local");
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        if (callback != null) {
            callback.success(new Result<>(session));
        }
    }

    /**
     * Does nothing, as no sign-in activity is started, where Twitter Kit's button finishes sign-in
     * here from the returned result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
