/*
 * The fields of one request to the app's server, in the order added, and the files to upload
 * (each sent as a multipart part named by MorePicture.key).
 */
package com.talritro.net;

import com.talritro.entity.MorePicture;

import java.util.ArrayList;
import java.util.List;

public class Parameters {
	final List<String> keys = new ArrayList<String>();
	final List<String> values = new ArrayList<String>();
	final List<MorePicture> files = new ArrayList<MorePicture>();

	/** a null value is left out */
	public void add(String key, String value) {
		if (value == null) {
			return;
		}
		keys.add(key);
		values.add(value);
	}

	/** key names the list on the caller's side; each file's own key is its part name */
	public void addPicture(String key, List<MorePicture> pictures) {
		files.addAll(pictures);
	}
}
