package com.pribedor.aiwuliu.view.unit;

import com.pribedor.aiwuliu.net.MainServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a failure to the server.
 */
public class AddBug {

	public static void addBug(String message) {
		try {
			// A request of its own: the report's reply must not reach the screen's listener.
			new MainServerRequest().AddBug(new JSONObject().put("Content", message).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
