/*
 * Parses a response into a list of GalleryComment from the data array, plus its state and pageInfo
 * objects.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryCommentList implements Serializable {
 
	private static final long serialVersionUID = -1654546546465L;
	
	public List<GalleryComment> mCommentList;
	public AppState mState;
	public PageInfo mPageInfo;

	public GalleryCommentList(){
		
	}
	
	/**
	 * Any JSONException is printed and swallowed, so the fields not yet reached stay null.
	 */
	public GalleryCommentList(String json){
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(!jsonObject.isNull("data") ){
				// getJSONArray throws when data is not an array, and that skips state and pageInfo
				// as well. An empty array leaves mCommentList null.
				JSONArray dataArray = (JSONArray) jsonObject.getJSONArray("data");
				if(dataArray != null && dataArray.length()!=0){
					mCommentList = new ArrayList<GalleryComment>();
					for(int i=0;i<dataArray.length();i++){
						mCommentList.add(new GalleryComment(dataArray.getJSONObject(i)));
 					}
				}
			}
			
			if(!jsonObject.isNull("state") ){
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
			
			if(!jsonObject.isNull("pageInfo") ){
				mPageInfo = new PageInfo(jsonObject.getJSONObject("pageInfo"));
			}
 			
		} catch (JSONException e) {
 			e.printStackTrace();
		}
	}
 
}
