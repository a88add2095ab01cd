// Stand-in for Twitter Kit's SessionManager (not served here): the active session, if any.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    /**
     * Held in memory only, where Twitter Kit persists sessions.
     */
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
