/*
 * Reply of group/api/groupone, read with Gson by field name: the state and the group list.
 */
package com.talritro.entity;

import java.util.List;

public class GroupOneResult {
	private AppState state;
	private List<Group> data;

	public AppState getState() {
		return state;
	}

	public List<Group> getData() {
		return data;
	}
}
