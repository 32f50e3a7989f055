// Stand-in for the Weibo 4.x SDK's Oauth2AccessToken: a token, its user id and when it expires.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String token;
    private final String uid;
    private final long expiresTime;

    /**
     * @param expiresTime the moment the token stops being valid, in epoch milliseconds
     */
    public Oauth2AccessToken(String token, String uid, long expiresTime) {
        this.token = token;
        this.uid = uid;
        this.expiresTime = expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Valid while the token is not empty and has not expired yet.
     */
    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresTime;
    }
}
