/*
 * Builds CREATE TABLE and DROP TABLE statement text from a table name, a column-to-type map and a
 * constraint clause. Names and types are inserted as given, without quoting.
 */
package com.talritro.db;

import java.util.HashMap;
import java.util.Map;

public class SqlHelper
{
	public static String formCreateTableSqlString(String tableName,
			HashMap<String, String> mapp, String constraints)
	{
		StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		for (Map.Entry<String, String> entry: mapp.entrySet())
		{
			   sb.append(" ");
			   sb.append(entry.getKey());
			   sb.append(" ");
			   sb.append(entry.getValue());
			   // Every column ends with a comma, so constraints must not be empty. For example,
			   // {a: text} with "primary key(a)" gives "CREATE TABLE IF NOT EXISTS T ( a
			   // text,primary key(a));".
			   sb.append(",");
		}
		
		sb.append(constraints);
		sb.append(");");
		return sb.toString();
	}
	
	public static String formDeleteTableSqlString(String tableName)
	{
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
