/*
 * Single-method callback that hands a JSONObject result to its implementer.
 */
package com.teltelix.sportdv.myinterface;

import org.json.JSONObject;

public interface JsonSuccess {
	public void run(JSONObject obj_result);
}
