package org.scribe.builder.api;

import org.scribe.model.Token;

public class ImgUrApi extends DefaultApi10a {
    @Override
    public String getAccessTokenEndpoint() {
        return "https://api.imgur.com/oauth/access_token";
    }

    @Override
    public String getAuthorizationUrl(Token token) {
        // The value of token.getToken() is inserted into the query as is, with no URL encoding.
        return String.format("https://api.imgur.com/oauth/authorize?oauth_token=%s", token.getToken());
    }

    @Override
    public String getRequestTokenEndpoint() {
        return "https://api.imgur.com/oauth/request_token";
    }
}
