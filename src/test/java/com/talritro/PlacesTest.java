/*
 * Checks two place flows in the group chat against the stub server. One user posts a place message
 * over HTTP and another, logged in on the app, taps it and gets the map screen with the sent
 * coordinates in its intent. The other case installs one map package in the shadow package
 * manager, walks the group menu to the map-app dialog and reads the view intent sent to that
 * package.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Places: a place sent in the group chat shown on the map, and the way to a group in a
 * map app on the phone. Picking a place on the map is part of publishing an announcement (ManageTest).
 */
public class PlacesTest extends AppTest {

    @Test
    public void aPlaceSentInTheChatOpensOnTheMap() throws Exception {
        try (OtherPhone alice = OtherPhone.login(server, "13800000001")) {
            // The place is posted with typefile 4 and its latitude, longitude and address; the
            // address text is what the chat shows and what is tapped.
            alice.post("message/api/sendMessage", "typechat", "200", "toid", "1", "tag", "t1", "typefile", "4",
                    "lat", "31.3", "lng", "121.5", "address", "8 Arts Street");
        }
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        waitForText(group, "8 Arts Street");
        clickText(group, "8 Arts Street");
        LocationActivity map = next(LocationActivity.class);
        // The map screen gets the sent coordinates as double extras; the delta allows for rounding
        // only.
        assertEquals(31.3, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
        assertEquals(121.5, map.getIntent().getDoubleExtra("lng", 0), 1e-9);
        // The pick and search controls are hidden, as the map only shows a place here.
        assertEquals(View.GONE, map.findViewById(R.id.right_btn).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.search_address).getVisibility());
    }

    @Test
    public void memberGetsTheWayToTheGroupInTheMapAppThePhoneHas() {
        // Only this package is installed, so the dialog marks the other map app's row as not
        // installed.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        group.findViewById(R.id.right_btn_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mutinyeBtn).performClick();
        idle();

        Dialog maps = ShadowDialog.getLatestDialog();
        assertEquals("高德地图(未安装)", ((TextView) maps.findViewById(R.id.gdMapTv)).getText().toString());
        maps.findViewById(R.id.baiduMapTv).performClick();
        Intent way = null;
        // All started activities are drained and the last view intent is kept, as other starts may
        // come before it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) way = i;
        }
        assertEquals("com.baidu.BaiduMap", way.getPackage());
        // The data string is decoded before matching, since the destination's separators arrive
        // encoded; the coordinates and name are the group's own from the stub data.
        assertTrue(way.getDataString(), Uri.decode(way.getDataString()).contains("destination=latlng:31.2304,121.4737|name:1 Example Road"));
    }
}
