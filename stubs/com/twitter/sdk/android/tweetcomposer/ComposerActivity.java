// Stand-in for Twitter Kit's tweet composer (not served here). No service takes the tweet: the
// screen ends at once and broadcasts the upload result, a success when it has a signed-in session
// and a readable image.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.InputStream;

public class ComposerActivity extends Activity {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    static final String EXTRA_IMAGE = "image";
    static final String EXTRA_TEXT = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE);
        boolean uploaded = TwitterCore.getInstance().getSessionManager().getActiveSession() != null
                && image != null && readable(image);
        sendBroadcast(new Intent(uploaded ? UPLOAD_SUCCESS : UPLOAD_FAILURE).setPackage(getPackageName()));
        finish();
    }

    private boolean readable(Uri image) {
        try (InputStream in = getContentResolver().openInputStream(image)) {
            return in != null && in.read() != -1;
        } catch (Exception e) {
            return false;
        }
    }

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        /**
         * Ignored here; Twitter Kit's builder rejects a null session and posts with this one,
         * while the stub checks only the active session.
         */
        public Builder session(TwitterSession session) {
            return this;
        }

        public Builder image(Uri image) {
            intent.putExtra(EXTRA_IMAGE, image);
            return this;
        }

        public Builder text(String text) {
            intent.putExtra(EXTRA_TEXT, text);
            return this;
        }

        public Builder hashtags(String... hashtags) {
            intent.putExtra("hashtags", hashtags);
            return this;
        }

        public Intent createIntent() {
            return intent;
        }
    }
}
