package com.lormeno.mobileapp.components.httpRequest;

import java.util.List;
import java.util.Map;

/**
 * The answer to an HTTP request: status code and message, response headers and body text.
 */
public class MSHttpResponse {
	public int respCode;
	public String respMsg;
	public Map<String, List<String>> headers;
	public String bodyText;

	public MSHttpResponse(int respCode, String respMsg, Map<String, List<String>> headers, String bodyText) {
		this.respCode = respCode;
		this.respMsg = respMsg;
		this.headers = headers;
		this.bodyText = bodyText;
	}

	/**
	 * The first value of the named response header, matched without regard to case; null when absent.
	 */
	public String getHeader(String name) {
		// getHeaderFields can hold a null key for the status line; equalsIgnoreCase(null) is
		// false, so that entry is never matched.
		if (headers != null) {
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				// Empty value lists are passed over, so another entry of the same name in
				// different case can still answer.
				if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
					return header.getValue().get(0);
				}
			}
		}
		return null;
	}
}
