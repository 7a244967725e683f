/*
 * Parses one ranking entry from either JSON text or an object, accepting two key spellings for
 * several fields. initCompent decides where the entry lives: inside a "data" object when one is
 * present, otherwise in the object itself. init then copies the fields, preferring uid, name, head
 * and sign over fromid, fromname, fromhead and content. State is read afterwards, and only when
 * its text starts with "{".
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Ranking implements Serializable {
	private static final long serialVersionUID = 1L;

	//uid
	public String uid;
	//跳转类型
	public int type;
	//名称
	public String name;
	public int count;
	//头像或图像
	public String head;
	//签名或内容
	public String sign;
	//返回状态
	public AppState state;


	public Ranking(String json) {
		if (json != null && !json.equals("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				this.initCompent(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public Ranking(JSONObject jsonObject) {
		if (null != jsonObject && !jsonObject.equals("")) {
			try {
				this.initCompent(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initCompent(JSONObject jsonData) throws JSONException {
		if (null != jsonData && !jsonData.equals("")) {
			if (!jsonData.isNull("data")) {
				String str = jsonData.getString("data");
				// When data is present but its text does not start with "{", as with an array,
				// init is skipped and all fields stay unset, though state is still read.
				if (null != str && !str.equals("") && str.startsWith("{")) {
					JSONObject jsonObject = jsonData.getJSONObject("data");
					this.init(jsonObject);
				}
			} else {
				this.init(jsonData);
			}

			if (!jsonData.isNull("state")) {
				String sstate = jsonData.getString("state");
				if (null != sstate && !sstate.equals("")
						&& sstate.startsWith("{")) {
					this.state = new AppState(jsonData.getJSONObject("state"));
				}
			}
		}
	}

	private void init(JSONObject josonList) throws JSONException {

		if (null != josonList && !josonList.equals("")) {

			// A field with neither key spelling stays null, and count and type stay 0.
			if (!josonList.isNull("uid")) {
				this.uid = josonList.getString("uid");

			} else if (!josonList.isNull("fromid")) {
				this.uid = josonList.getString("fromid");
			}

			if (!josonList.isNull("count")) {
				this.count = josonList.getInt("count");
			}

			if (!josonList.isNull("type")) {
				this.type = josonList.getInt("type");
			}

			if (!josonList.isNull("name")) {
				this.name = josonList.getString("name");
			} else if (!josonList.isNull("fromname")) {
				this.name = josonList.getString("fromname");
			}

			if (!josonList.isNull("head")) {
				this.head = josonList.getString("head");
			} else if (!josonList.isNull("fromhead")) {

				this.head = josonList.getString("fromhead");
			}

			if (!josonList.isNull("sign")) {
				this.sign = josonList.getString("sign");
			} else if (!josonList.isNull("content")) {
				this.sign = josonList.getString("content");
			}
		}
	}
}
