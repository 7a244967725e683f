/*
 * The names of the emoji drawables, in order, for the face-show comment keyboard.
 */
package com.talritro.newfaceshow.utils;

import java.util.ArrayList;
import java.util.List;

public class EmojiUtil {

	/** emoji_0 to emoji_373. */
	private static final int COUNT = 374;

	public static List<String> getEmojiList() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < COUNT; i++) {
			names.add("emoji_" + i);
		}
		return names;
	}
}
