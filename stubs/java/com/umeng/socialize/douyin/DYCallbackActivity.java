/*
 * Stand-in for the UMeng Douyin callback screen (not served; it takes the Douyin app's answer,
 * and no Douyin app is installed here, so none comes). It closes at once.
 */
package com.umeng.socialize.douyin;

import android.app.Activity;
import android.os.Bundle;

public class DYCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
