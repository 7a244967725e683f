/*
 * Parses a response into its state and, only when that state's code is 0, a list of ApplyData
 * built from the data array. JSON errors are printed and swallowed.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDataList implements Serializable {

 	private static final long serialVersionUID = 6827105454706438666L;
 	
	public AppState mState;
	public List<ApplyData> mApplyList;
	
 	public ApplyDataList(){
		
	}
	
	public ApplyDataList(String json) {
		try {  
			
			JSONObject jsonObject = new JSONObject(json); 
			if(!jsonObject.isNull("state")){
				mState = new AppState(jsonObject.getJSONObject("state"));
			}  
			
			// A missing state leaves mState null and skips the list, and so does any nonzero code.
			// Data that is empty or not an array leaves mApplyList null, not empty.
			if(mState != null &&  mState.code == 0){
				
				if(!jsonObject.isNull("data")){
 					Object obj = jsonObject.get("data");
					if(obj instanceof JSONArray){
						JSONArray dataArray = (JSONArray) obj;
 
						if(dataArray != null && dataArray.length()!=0){
 							mApplyList = new ArrayList<ApplyData>();
							for(int i=0;i<dataArray.length();i++){ 
								mApplyList.add(new ApplyData(dataArray.getJSONObject(i)));
							}
						}
							
						}
					}        
			}
			
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
      
	}	
 
	 
 
}
