/*
 * Holds one rule match for a file checksum, filled only through setters, and renders itself as
 * JSON: toString has Gson serialize the fields by reflection, so these field names become the JSON
 * keys, and a default Gson leaves out null fields.
 */
package com.solridex.importer.model;

import com.google.gson.Gson;

public class RuleResult {
	private String confidence;
	private String md5;
	private int ruleId;
	private String componentName;
	private String versionName;
	private String[] licenses;
	
	public RuleResult() {
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public void setConfidence(String confidence) {
		this.confidence = confidence;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setLicenses(String[] licenses) {
		this.licenses = licenses;
	}

	@Override
	public String toString() {
		return "RuleResult: " + new Gson().toJson(this);
	}
}
