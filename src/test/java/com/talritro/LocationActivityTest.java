package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.talritro.entity.MapInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 74: the place picker geocodes the device position, asks for a distance, and returns the place. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @After
    public void clear() {
        System.clearProperty("baidu.lat");
        System.clearProperty("baidu.lng");
        SDKInitializer.setPlaces(null);
    }

    @Test
    public void pickedPlaceComesBackWithItsDistance() {
        PoiInfo library = new PoiInfo();
        library.name = "Library";
        library.address = "1 College Road";
        library.city = "Beijing";
        library.location = new LatLng(39.9001, 116.3001);
        PoiInfo gym = new PoiInfo();
        gym.name = "Gym";
        gym.address = "9 Stadium Road";
        gym.city = "Beijing";
        gym.location = new LatLng(39.95, 116.35);
        SDKInitializer.setPlaces(Arrays.asList(gym, library));
        System.setProperty("baidu.lat", "39.9");
        System.setProperty("baidu.lng", "116.3");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra("isShowDistance", true);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.right_btn).performClick();
        assertEquals(activity.getString(R.string.input_distance), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.distacne_et)).setText("200");
        activity.findViewById(R.id.right_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MapInfo info = (MapInfo) shadowOf(activity).getResultIntent().getSerializableExtra("mapInfo");
        assertEquals("1 College Road", info.getAddr());
        assertEquals("39.9", info.getLat());
        assertEquals("116.3", info.getLon());
        assertEquals("200", info.getDistance());
    }
}
