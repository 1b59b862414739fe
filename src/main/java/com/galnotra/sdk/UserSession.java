/*
 * Mutable holder for a user, a numeric session id and a token. The id stays 0 and the token null
 * until they are set, and the setters accept any value without checks.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;

public class UserSession {

    private User user;

    private long sessionId;

    private String token;

    public UserSession(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
