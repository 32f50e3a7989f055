package org.scribe.builder.api;

import org.scribe.model.Token;

public class ImgUrApi extends DefaultApi10a {
    @Override
    public String O000000o() {
        return "https://api.imgur.com/oauth/access_token";
    }

    @Override
    public String O000000o(Token token) {
        // The value of token.O00000o0() is inserted into the query as is, with no URL encoding.
        return String.format("https://api.imgur.com/oauth/authorize?oauth_token=%s", new Object[]{token.O00000o0()});
    }

    @Override
    public String O00000oo() {
        return "https://api.imgur.com/oauth/request_token";
    }
}
