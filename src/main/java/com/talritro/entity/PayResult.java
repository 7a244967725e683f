/*
 * Splits an Alipay result string, "resultStatus={9000};memo={...};result={...}", into its
 * status and result.
 */
package com.talritro.entity;

public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String raw) {
		if (raw == null) {
			return;
		}
		// For "resultStatus={9000};memo={};result={ok}" the first part has open 12, so key is
		// "resultStatus" and value is substring(14, 18), "9000"; parts without "={" or a closing
		// brace, and any other key such as memo, are skipped.
		for (String part : raw.split(";")) {
			int open = part.indexOf("={");
			if (open < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, open);
			String value = part.substring(open + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
