package com.lormeno.mobileapp.authentication.types.oauth;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.exceptions.OAuthException;
import org.scribe.extractors.TokenExtractor20Impl;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;
import org.scribe.utils.OAuthEncoder;

/**
 * OAuth 2.0 authorization code flow: builds the provider's authorization URL and exchanges the
 * returned code for an access token with a POST to the token URL.
 */
public class OAuth20Service implements OAuthService {

	private static final String VERSION = "2.0";

	private final String mClientId;
	private final String mClientSecret;
	private final String mScope;
	private final String mAuthorizeUrl;
	private final String mTokenUrl;
	private final String mCallBackUrl;

	public OAuth20Service(String clientId, String clientSecret, String scope,
						  String authorizeUrl, String tokenUrl, String callBackUrl) {
		mClientId = clientId;
		mClientSecret = clientSecret;
		mScope = scope;
		mAuthorizeUrl = authorizeUrl;
		mTokenUrl = tokenUrl;
		mCallBackUrl = callBackUrl;
	}

	/**
	 * The redirect URI the provider sends the browser back to.
	 */
	public String getCallBackUrl() {
		return mCallBackUrl;
	}

	/**
	 * OAuth 2.0 has no request token step.
	 */
	@Override
	public Token getRequestToken() {
		// Callers must go straight to getAuthorizationUrl and getAccessToken, passing no request
		// token.
		throw new UnsupportedOperationException("OAuth 2.0 has no request token");
	}

	/**
	 * POSTs the code (form-encoded, with the client credentials) to the token URL; the answer may
	 * be JSON or form-encoded. Throws OAuthException when the server refuses or sends no token.
	 */
	@Override
	public Token getAccessToken(Token requestToken, Verifier verifier) {
		OAuthRequest request = new OAuthRequest(Verb.POST, mTokenUrl);
		request.addHeader("Accept", "application/json");
		request.addBodyParameter("grant_type", "authorization_code");
		request.addBodyParameter("code", verifier.getValue());
		// OAuth 2.0 requires this to equal the redirect_uri of the authorization URL; both come
		// from mCallBackUrl.
		request.addBodyParameter("redirect_uri", mCallBackUrl);
		request.addBodyParameter("client_id", mClientId);
		// A client without a secret sends only its client_id.
		if (AppUtility.isValidString(mClientSecret)) {
			request.addBodyParameter("client_secret", mClientSecret);
		}
		Response response = request.send();
		String body = response.getBody();
		DebugLog.d("code=" + response.getCode());
		// A non-2xx status or an empty body throws. Only the status code is logged, never the
		// body.
		if (!response.isSuccessful() || body == null) {
			throw new OAuthException("Access token request failed: " + response.getCode());
		}
		// A JSON body must carry "access_token", else this throws. It never falls through to the
		// form parser. The whole body is kept as the token's raw response.
		if (body.trim().startsWith("{")) {
			try {
				String accessToken = new JSONObject(body).optString("access_token");
				if (AppUtility.isValidString(accessToken)) {
					return new Token(accessToken, "", body);
				}
			} catch (JSONException e) {
				DebugLog.ex(e);
			}
			throw new OAuthException("No access token in response");
		}
		// Form-encoded answers such as "access_token=abc&expires=3600". The scribe extractor
		// throws OAuthException when no access_token is found.
		return new TokenExtractor20Impl().extract(body);
	}

	/**
	 * Adds the access token as a bearer Authorization header.
	 */
	@Override
	public void signRequest(Token accessToken, OAuthRequest request) {
		// A bearer token (RFC 6750); no signature is computed.
		request.addHeader("Authorization", "Bearer " + accessToken.getToken());
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	/**
	 * The provider's authorization page for the code flow, with the client id, redirect URI and
	 * scope.
	 */
	@Override
	public String getAuthorizationUrl(Token requestToken) {
		StringBuilder url = new StringBuilder(mAuthorizeUrl)
				.append(mAuthorizeUrl.contains("?") ? '&' : '?')
				.append("response_type=code&client_id=").append(OAuthEncoder.encode(mClientId))
				.append("&redirect_uri=").append(OAuthEncoder.encode(mCallBackUrl));
		// An empty scope is left out, so the provider's default scope applies.
		if (AppUtility.isValidString(mScope)) {
			url.append("&scope=").append(OAuthEncoder.encode(mScope));
		}
		return url.toString();
	}
}
