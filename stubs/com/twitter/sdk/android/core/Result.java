// Stand-in for Twitter Kit's Result (not served here): the value a callback succeeds with.
package com.twitter.sdk.android.core;

/**
 * No HTTP response field, unlike Twitter Kit's Result.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
