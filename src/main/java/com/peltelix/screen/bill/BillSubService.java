/*
 * Describes one sub-option of a bill service, built from one JSON object. It is Serializable so it
 * can travel inside its parent BillService extra.
 */
package com.peltelix.screen.bill;

import java.io.Serializable;

import org.json.JSONObject;

public class BillSubService implements Serializable {
	int id, serviceId, status;
	String name, description, icon, inputLabel, guide;

	/**
	 * Missing fields become 0 or the optString default instead of throwing.
	 */
	public BillSubService(JSONObject data) {
		id = data.optInt("id");
		serviceId = data.optInt("service_id");
		status = data.optInt("status");
		name = data.optString("name");
		description = data.optString("description");
		icon = data.optString("icon");
		inputLabel = data.optString("input_label");
		guide = data.optString("guide");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInputLabel() {
		return inputLabel;
	}

	public String getGuide() {
		return guide;
	}
}
