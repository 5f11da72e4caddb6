// Replacement (stand-in) for xUtils 2's com.lidroid.xutils.exception.HttpException: own code, only what the app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
