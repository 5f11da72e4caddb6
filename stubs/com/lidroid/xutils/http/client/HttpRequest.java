// Replacement (stand-in) for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: own code, only the method enum the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
