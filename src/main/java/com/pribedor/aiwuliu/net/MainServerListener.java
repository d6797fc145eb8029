package com.pribedor.aiwuliu.net;

import org.json.JSONObject;

/**
 * Receives the reply of a MainServerRequest call: the JSON object with the XML wrapper stripped,
 * or the text of a failure.
 */
public interface MainServerListener {

	public void requestSuccess(JSONObject response);

	public void requestFailure(String response);
}
