package org.scribe.builder.api;

import org.scribe.model.Token;

public class Px500Api extends DefaultApi10a
{
  @Override
  public String O000000o()
  {
    return "https://api.500px.com/v1/oauth/access_token";
  }

  @Override
  public String O000000o(Token token)
  {
    // The value of token.O00000o0() is inserted into the query as is, with no URL encoding.
    return String.format("https://api.500px.com/v1/oauth/authorize?oauth_token=%s", new Object[] { token.O00000o0() });
  }

  @Override
  public String O00000oo()
  {
    return "https://api.500px.com/v1/oauth/request_token";
  }
}
