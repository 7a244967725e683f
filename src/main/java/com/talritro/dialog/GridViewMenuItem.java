/*
 * Holds one grid menu entry: a numeric id, a display name and a resource id looked up from a
 * source name.
 */
package com.talritro.dialog;

import com.talritro.global.FeatureFunction;

import java.io.Serializable;

public class GridViewMenuItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int id;
	public int resource_id;
	public String menu_name;
	
	public GridViewMenuItem( int id,String source_name , String name ) {
		this.id = id;
		// With a null or empty source name the lookup is skipped and resource_id keeps its default
		// of 0.
		if(source_name!=null && !source_name.equals("")) {
			this.resource_id = FeatureFunction.getSourceIdByName(source_name);
		}
		this.menu_name = name;
	}
	
	public GridViewMenuItem( ) {
	}

}
