/*
 * Holds one queuing record parsed from a server JSON object; fromJson copies each of the eight
 * string fields whose key is present.
 */
package com.pribedor.aiwuliu.Order;

import org.json.JSONObject;

/**
 * 排队记录
 */
public class OrderObject {
	
	public String CompanyName;
	public String CityName;
	public String WharfName;
	public String WharfAreaName;
	public String BerthName;
	public String GoodName;
	public String AddTime;
	public String Status;
	
	/**
	 * An absent key leaves its field as it was, which is null for a new object. Any exception is
	 * swallowed, so fields read before it stay set and the later ones are skipped.
	 */
	public void fromJson(JSONObject json) {
		try {
			if (json.has("CompanyName")) {
				this.CompanyName = json.getString("CompanyName");
			}
			if (json.has("CityName")) {
				this.CityName = json.getString("CityName");
			}
			if (json.has("WharfName")) {
				this.WharfName = json.getString("WharfName");
			}
			if (json.has("WharfAreaName")) {
				this.WharfAreaName = json.getString("WharfAreaName");
			}
			if (json.has("BerthName")) {
				this.BerthName = json.getString("BerthName");
			}
			if (json.has("GoodName")) {
				this.GoodName = json.getString("GoodName");
			}
			if (json.has("AddTime")) {
				this.AddTime = json.getString("AddTime");
			}
			if (json.has("Status")) {
				this.Status = json.getString("Status");
			}
		} catch (Exception e) {
		}
	}

}
