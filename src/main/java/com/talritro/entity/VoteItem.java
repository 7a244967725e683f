/*
 * Builds one vote project from a server JSON reply, given either as text or as a JSONObject.
 * initCompent first unwraps an optional "data" object and reads an optional "state" object from
 * the outer level. init then fills the ranking and topic lists, copies the fields nested under
 * "detail", and finally reads the same fields from the payload's own top level. A JSONException is
 * only printed, so any fields assigned before the failure keep their values and the rest stay at
 * their defaults.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteItem implements Serializable{
	
	public String canedit; 			//当前用户是否有编辑权限（0没有，1有）
	public int id;           	//投票自增id
	public String groupid;   	//班级ID
	public String uid;       	//用户ID
	public String title;     	//投票主题
	public String content;   	//内容
	public String picture;   	//图片地址
	public String video;     	//视频地址
	public String welcome;   	//欢迎语
	public String groupa;  		//デュエルトピックチーム名
	public String groupb;		//デュエルトピックチーム名
	public long endtime;    	//投票の終了時間
	public long createtime; 	//投票創建時間
	public String picture_large;//V项目新版图片地址
	public int type;            //项目类型0由用户发表的项目，1系统已发布的 投票项目（如：给老师做生日投票，你给老公选一件内衣等热门话题）
	public int isend;           //项目是否已结束（0未结束，1已结束）
	
	public AppState state; 		//服务器返回状态
	
	public VInfo otherInfo;					//投票项目的其他信息
	public List<Ranking> leaderList;		//项目的领袖态势排行(按组)
	public List<Ranking> weightList;		//项目的权重排行(按组)
	public List<TopicInfo> canvassList;		//项目的拉票选项顺序
	/**
	 * These two start as empty lists and are only replaced when the reply has a non-empty array,
	 * so they are never null after construction; the three lists above stay null unless filled.
	 */
	public List<TopicInfo> zanlist = new ArrayList<TopicInfo>();			//赞话题列表
	public List<TopicInfo> sharelist = new ArrayList<TopicInfo>();			//分享话题列表	
	
    public VoteItem(){}
	
	public VoteItem(String value){
		// A null or empty string leaves every field at its default, and the zanlist and sharelist
		// lists empty.
		if (value != null && !value.equals("")){
			try {
				JSONObject obj = new JSONObject(value);
				this.initCompent(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public VoteItem(JSONObject obj) {
		if(obj == null)return;
		try {
			this.initCompent(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initCompent(JSONObject obj) throws JSONException{
		if(obj == null || obj.equals(""))return;

		// When a non-null "data" key exists, only its object form is parsed and the outer fields
		// are ignored; for {"data":[1]} nothing but "state" is read.
		if(!obj.isNull("data")){
			String temp = obj.getString("data");
			// getString returns the nested value as text, so the leading "{" check ensures
			// getJSONObject gets an object and does not throw.
			if(temp != null && !temp.equals("") && temp.startsWith("{")){
				this.init(obj.getJSONObject("data"));
			}
		}else{
			this.init(obj);
		}
						
		// "state" is always read from the outer object, whichever branch filled the payload.
		if(!obj.isNull("state")){
			String temp = obj.getString("state");
			if(temp != null && !temp.equals("") && temp.startsWith("{")){
				this.state = new AppState(obj.getJSONObject("state"));
			}
		}		
	}
	
	private void init(JSONObject obj) throws JSONException{
		if(obj == null || obj.equals(""))return;
		
		// For each list key, the value must be an array whose elements are all objects; a
		// non-object element makes getJSONObject throw, which stops every later step of init.
		if(!obj.isNull("lingxiu")){
			String temp = obj.getString("lingxiu");
			if(temp != null && !temp.equals("") && temp.startsWith("[")){
				JSONArray array = obj.getJSONArray("lingxiu");
				// An empty array leaves leaderList null rather than an empty list.
				if(array != null && array.length() > 0){
					this.leaderList = new ArrayList<Ranking>();
					for(int i=0;i<array.length();i++){
						leaderList.add(new Ranking(array.getJSONObject(i)));
					}
				}
			}
		}
		
		if(!obj.isNull("quanzhong")){
			String temp = obj.getString("quanzhong");
			if(temp != null && !temp.equals("") && temp.startsWith("[")){
				JSONArray array = obj.getJSONArray("quanzhong");
				if(array != null && array.length() > 0){
					this.weightList = new ArrayList<Ranking>();
					for(int i=0;i<array.length();i++){
						weightList.add(new Ranking(array.getJSONObject(i)));
					}
				}
			}
		}
		
		if(!obj.isNull("lapiaolist")){
			String temp = obj.getString("lapiaolist");
			if(temp != null && !temp.equals("") && temp.startsWith("[")){
				JSONArray array = obj.getJSONArray("lapiaolist");
				if(array != null && array.length() > 0){
					this.canvassList = new ArrayList<TopicInfo>();
					for(int i=0;i<array.length();i++){
						canvassList.add(new TopicInfo(array.getJSONObject(i)));
					}
				}
			}
		}
		
		if(!obj.isNull("zanlist")){
			String temp = obj.getString("zanlist");
			if(temp != null && !temp.equals("") && temp.startsWith("[")){
				JSONArray array = obj.getJSONArray("zanlist");
				if(array != null && array.length() > 0){
					// The default empty list is swapped for a new one only when the array has
					// entries, so an earlier reference to the old list does not see the parsed
					// topics.
					this.zanlist = new ArrayList<TopicInfo>();
					for(int i=0;i<array.length();i++){
						zanlist.add(new TopicInfo(array.getJSONObject(i)));
					}
				}
			}
		}
		
		if(!obj.isNull("sharelist")){
			String temp = obj.getString("sharelist");
			if(temp != null && !temp.equals("") && temp.startsWith("[")){
				JSONArray array = obj.getJSONArray("sharelist");
				if(array != null && array.length() > 0){
					this.sharelist = new ArrayList<TopicInfo>();
					for(int i=0;i<array.length();i++){
						sharelist.add(new TopicInfo(array.getJSONObject(i)));
					}
				}
			}
		}
		
		// Fields under "detail" are assigned first, so the top-level block below overwrites them;
		// with detail.title "A" and a top-level title "B", title ends up "B".
		if(!obj.isNull("detail")){
			String temp = obj.getString("detail");
			if(temp != null && !temp.equals("") && temp.startsWith("{")){
				JSONObject data = obj.getJSONObject("detail");
				if(!data.isNull("id")){
					this.id = data.getInt("id");
				}
				if(!data.isNull("groupid")){
					this.groupid = data.getString("groupid");
				}		
				if(!data.isNull("uid")){
					this.uid = data.getString("uid");
				}
				if(!data.isNull("title")){
					this.title = data.getString("title");
				}			
				if(!data.isNull("content")){
					this.content = data.getString("content");
				}			
				if(!data.isNull("picture")){
					this.picture = data.getString("picture");
				}
				if(!data.isNull("video")){
					this.video = data.getString("video");
				}
				if(!data.isNull("welcome")){
					this.welcome = data.getString("welcome");
				}
				if(!data.isNull("groupa")){
					this.groupa = data.getString("groupa");
				}
				if(!data.isNull("groupb")){
					this.groupb = data.getString("groupb");
				}
				if(!data.isNull("endtime")){
					this.endtime = data.getLong("endtime");
				}
				if(!data.isNull("createtime")){
					this.createtime = data.getLong("createtime");
				}
				// The JSON key is "picturelarge", with no underscore.
				if(!data.isNull("picturelarge")){
					this.picture_large = data.getString("picturelarge");
				}
				if(!data.isNull("canedit")){
					this.canedit = data.getString("canedit");
				}
				if(!data.isNull("isend")){
					this.isend = data.getInt("isend");
				}
				if(!data.isNull("type")){
					this.type = data.getInt("type");
				}
				// "info" becomes otherInfo only when it is an object; any other form leaves
				// otherInfo unchanged.
				if(!data.isNull("info")){
					String temp_info = data.getString("info");
					if(temp_info != null && !temp_info.equals("") && temp_info.startsWith("{")){
						this.otherInfo = new VInfo(data.getJSONObject("info"));
					}
				}
			}
		}
		
		// The top-level keys mirror those in "detail" and win over them when both are present,
		// because they are read second.
		if(!obj.isNull("id")){
			this.id = obj.getInt("id");
		}
		if(!obj.isNull("groupid")){
			this.groupid = obj.getString("groupid");
		}		
		if(!obj.isNull("uid")){
			this.uid = obj.getString("uid");
		}
		if(!obj.isNull("title")){
			this.title = obj.getString("title");
		}			
		if(!obj.isNull("content")){
			this.content = obj.getString("content");
		}			
		if(!obj.isNull("picture")){
			this.picture = obj.getString("picture");
		}
		if(!obj.isNull("video")){
			this.video = obj.getString("video");
		}
		if(!obj.isNull("welcome")){
			this.welcome = obj.getString("welcome");
		}
		if(!obj.isNull("groupa")){
			this.groupa = obj.getString("groupa");
		}
		if(!obj.isNull("groupb")){
			this.groupb = obj.getString("groupb");
		}
		if(!obj.isNull("endtime")){
			this.endtime = obj.getLong("endtime");
		}
		if(!obj.isNull("createtime")){
			this.createtime = obj.getLong("createtime");
		}
		if(!obj.isNull("picturelarge")){
			this.picture_large = obj.getString("picturelarge");
		}
		if(!obj.isNull("canedit")){
			this.canedit = obj.getString("canedit");
		}
		if(!obj.isNull("isend")){
			this.isend = obj.getInt("isend");
		}
		if(!obj.isNull("type")){
			this.type = obj.getInt("type");
		}
		// An "info" object at the top level replaces any otherInfo built from "detail".
		if(!obj.isNull("info")){
			String temp_info = obj.getString("info");
			if(temp_info != null && !temp_info.equals("") && temp_info.startsWith("{")){
				this.otherInfo = new VInfo(obj.getJSONObject("info"));
			}
		}
	}	
}
