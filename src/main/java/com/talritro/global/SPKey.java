/*
 * Keys of the values kept with SPUtils (the default preferences file).
 */
package com.talritro.global;

public class SPKey {
	/** true once the user has accepted the user agreement and privacy policy */
	public static final String AGREE = "agree";
}
