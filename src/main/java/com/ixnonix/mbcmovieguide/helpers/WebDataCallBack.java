/*
 * Declares a three-step callback: callService produces a result object, resumeUi receives a
 * result, and handleException receives a failure.
 */
package com.ixnonix.mbcmovieguide.helpers;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public interface WebDataCallBack {
	public Object callService() throws IOException, JSONException, URISyntaxException;

	public void resumeUi(Object data);

	public void handleException(Exception ex);
}
