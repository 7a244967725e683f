/*
 * Stand-in for the recorder library's camera recording screen (not served; camera device). It
 * closes at once with no result (RESULT_CANCELED).
 */
package com.zhaoss.weixinrecorded.activity;

import android.app.Activity;
import android.os.Bundle;

public class RecordedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
