package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talritro.entity.ApplyDataList;
import com.talritro.entity.Group;
import com.talritro.global.Common;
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

/** Job 20: Dave applies to join the private Music Club; its admin Carol then sees his application. */
@RunWith(RobolectricTestRunner.class)
public class ApplyGroupActivityTest {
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

    @Test
    public void applicationReachesTheAdmin() throws Exception {
        new UniversityInfo().getLogin("13800000004", "123456");
        Common.verifyNetwork(RuntimeEnvironment.getApplication());
        Group club = new Group();
        club.setGroupID("2");
        club.setGroupName("Music Club");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyGroupActivity.class).putExtra("group", club);
        ApplyGroupActivity activity = Robolectric.buildActivity(ApplyGroupActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.remark)).setText("I play the piano");
        activity.findViewById(R.id.applyBtn).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.apply_join_group_success), ShadowToast.getTextOfLatestToast());
        new UniversityInfo().getLogin("13800000003", "123456");
        ApplyDataList applies = new UniversityInfo().getApplyGroupList("2");
        assertEquals("1004", applies.mApplyList.get(0).uid);
        assertEquals("I play the piano", applies.mApplyList.get(0).content);
    }
}
