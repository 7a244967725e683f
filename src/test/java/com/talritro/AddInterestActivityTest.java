package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talritro.entity.InterestList;
import com.talritro.net.UniversityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 73: the admin of group 1 adds an interest label; a label needs a name and two options. */
@RunWith(RobolectricTestRunner.class)
public class AddInterestActivityTest {
    private StubServer server;
    private String oldServer;

    @Before
    public void startServer() throws Exception {
        System.setProperty("stubserver.push", "false");
        server = StubServer.start(0);
        System.clearProperty("stubserver.push");
        oldServer = UniversityInfo.SERVER;
        UniversityInfo.SERVER = server.base();
    }

    @After
    public void stopServer() {
        UniversityInfo.SERVER = oldServer;
        server.stop();
    }

    private AddInterestActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddInterestActivity.class).putExtra("groupid", "1");
        return Robolectric.buildActivity(AddInterestActivity.class, intent).setup().get();
    }

    private void option(AddInterestActivity activity, int index, String value) {
        LinearLayout options = activity.findViewById(R.id.optionlayout);
        ((EditText) options.getChildAt(index).findViewById(R.id.optionValue)).setText(value);
    }

    @Test
    public void labelWithOneOptionIsRefused() {
        AddInterestActivity activity = start();
        ((EditText) activity.findViewById(R.id.interesttitle)).setText("Sport");
        option(activity, 0, "Football");

        activity.findViewById(R.id.right_btn).performClick();

        assertEquals(activity.getString(R.string.interest_at_last_two_options), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void labelIsSavedForTheGroup() throws Exception {
        new UniversityInfo().getLogin("13800000001", "123456");
        AddInterestActivity activity = start();
        ((EditText) activity.findViewById(R.id.interesttitle)).setText("Sport");
        option(activity, 0, "Football");
        option(activity, 1, "Tennis");

        activity.findViewById(R.id.right_btn).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        InterestList labels = new UniversityInfo().getInterestList("1");
        assertEquals("Sport", labels.mInterestList.get(labels.mInterestList.size() - 1).name);
        assertEquals(2, labels.mInterestList.get(labels.mInterestList.size() - 1).mOptionList.size());
    }
}
