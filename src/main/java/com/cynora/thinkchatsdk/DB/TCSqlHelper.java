/*
 * Builds CREATE TABLE and DROP TABLE statement text from a table name, a column-to-type map and a
 * constraint clause.
 */
package com.cynora.thinkchatsdk.DB;

import java.util.HashMap;
import java.util.Map;

public class TCSqlHelper {
	public static String formCreateTableSqlString(String tableName, HashMap<String, String> columns,
			String constraints) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		for (Map.Entry<String, String> entry : columns.entrySet()) {
			sb.append(" ");
			sb.append(entry.getKey());
			sb.append(" ");
			sb.append(entry.getValue());
			sb.append(",");
		}
		sb.append(constraints);
		sb.append(");");
		return sb.toString();
	}

	public static String formDeleteTableSqlString(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
