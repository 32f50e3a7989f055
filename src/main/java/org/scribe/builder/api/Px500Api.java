package org.scribe.builder.api;

import org.scribe.model.Token;

public class Px500Api extends DefaultApi10a
{
  @Override
  public String getAccessTokenEndpoint()
  {
    return "https://api.500px.com/v1/oauth/access_token";
  }

  @Override
  public String getAuthorizationUrl(Token token)
  {
    // The value of token.getToken() is inserted into the query as is, with no URL encoding.
    return String.format("https://api.500px.com/v1/oauth/authorize?oauth_token=%s", token.getToken());
  }

  @Override
  public String getRequestTokenEndpoint()
  {
    return "https://api.500px.com/v1/oauth/request_token";
  }
}
