/*
 * Activity that takes all its callback handling from DYCallbackActivity and adds nothing of its
 * own.
 */
package com.talritro.douyinapi;

import com.umeng.socialize.douyin.DYCallbackActivity;

public class DouYinEntryActivity extends DYCallbackActivity {

}
