/*
 * Describes a bill-payment service built from one JSON object, together with its sub-services. It
 * is Serializable so the adapter can pass it to another screen as an Intent extra.
 */
package com.peltelix.screen.bill;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillService implements Serializable {
	int id, status, type;
	String name, serviceCode, description, icon;
	ArrayList<BillSubService> subServices = new ArrayList<>();

	/**
	 * Missing fields fall back to the defaults of optInt and optString. If sub_service is absent,
	 * the list stays empty.
	 */
	public BillService(JSONObject data) {
		id = data.optInt("id");
		status = data.optInt("status");
		type = data.optInt("type");
		name = data.optString("name");
		serviceCode = data.optString("service_code");
		description = data.optString("description");
		icon = data.optString("icon");

		JSONArray subServicesData = data.optJSONArray("sub_service");
		if (subServicesData != null && subServicesData.length() > 0) {
			for (int i = 0; i < subServicesData.length(); i++) {
				try {
					subServices.add(new BillSubService(subServicesData.getJSONObject(i)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public ArrayList<BillSubService> getSubServices() {
		return subServices;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}
}
