/*
 * Stand-in for the recorder library's video editing screen (not served; camera device). It
 * closes at once with no result (RESULT_CANCELED).
 */
package com.zhaoss.weixinrecorded.activity;

import android.app.Activity;
import android.os.Bundle;

public class EditVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
