/*
 * Names the four request states, each with a default code that ApiData and ApiListData copy when
 * they are constructed.
 */
package tech.melrolin.app.api;

public enum ApiStatus {
    SUCCESS(200),
    ERROR(400),
    FAILED(0),
    LOADING(-1);

    int statusCode;

    ApiStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Changes the code on the single shared constant, so every later reader of that constant sees
     * the new value.
     */
    public ApiStatus withStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
