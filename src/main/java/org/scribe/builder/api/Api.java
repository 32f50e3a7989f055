/*
 * Factory contract: implementations build an OAuthService from an OAuthConfig.
 */
package org.scribe.builder.api;

import org.scribe.model.OAuthConfig;
import org.scribe.oauth.OAuthService;

public interface Api
{
  OAuthService createService(OAuthConfig config);
}
