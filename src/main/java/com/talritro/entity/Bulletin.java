/*
 * Parses a paged response into a list of ChildBulletin from the data array, plus its state and
 * pageInfo objects. Null or empty input leaves the fields null, and a JSON error leaves them null
 * or only partly filled.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bulletin implements Serializable{

	private static final long serialVersionUID = 1L;
 
	public List<ChildBulletin> bulletinList ;
	public AppState state;
	public PageInfo pageInfo;
	
	public Bulletin(){
		
	}
	
	public Bulletin(String bulleninJSON) {
		if(bulleninJSON != null && !bulleninJSON.equals("")){
			try {
				JSONObject json = new JSONObject(bulleninJSON);
				init(json);
				
			} catch (JSONException e) {
				 
				e.printStackTrace();
			}
		}
		 
	}

	private void init(JSONObject json) throws JSONException {
		
		if(json == null || json.equals(""))
			return;
		
	    if(!json.isNull("data") ){
			String data = json.getString("data");
			// A leading bracket in the text form shows that data is an array. Otherwise, or when
			// the array is empty, bulletinList stays null instead of becoming an empty list.
			if(data != null && !data.equals("") && data.startsWith("[")){
				JSONArray bulletinListJSONArray = json.getJSONArray("data");
				if(bulletinListJSONArray != null && bulletinListJSONArray.length() > 0){
					bulletinList = new ArrayList<ChildBulletin>();
					for(int i=0;i<bulletinListJSONArray.length();i++){
						JSONObject bulletinJSON = bulletinListJSONArray.getJSONObject(i); 
						ChildBulletin info = new ChildBulletin(bulletinJSON);
						bulletinList.add(info);
					}
				}
			}
		}
	    
	    if(!json.isNull("state") ){
			// Reads code, msg and debugMsg straight from the state object through AppState's
			// JSONObject constructor, and a non-object element above throws before this is
			// reached.
			state = new AppState(json.getJSONObject("state"));
		}
	    if(!json.isNull("pageInfo") ){
			pageInfo = new PageInfo(json.getJSONObject("pageInfo"));
		}
 			
 			
	}
}
