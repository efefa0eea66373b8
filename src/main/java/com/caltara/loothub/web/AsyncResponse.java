/*
 * Callbacks through which WebRequest reports a response body or a failure.
 */
package com.caltara.loothub.web;

public interface AsyncResponse {
	public void processFinish(String methodName, String results);
	
	public void processError();
}
