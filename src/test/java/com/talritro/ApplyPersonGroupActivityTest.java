package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talritro.entity.ApplyData;
import com.talritro.entity.ApplyDataList;
import com.talritro.net.UniversityInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 60: Bob applies for a personal group in Alice's hall; an empty reason is not sent. */
@RunWith(RobolectricTestRunner.class)
public class ApplyPersonGroupActivityTest {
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

    private ApplyPersonGroupActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyPersonGroupActivity.class)
                .putExtra("groupid", "1");
        return Robolectric.buildActivity(ApplyPersonGroupActivity.class, intent).setup().get();
    }

    @Test
    public void applicationReachesTheGroupAdmin() throws Exception {
        new UniversityInfo().getLogin("13800000002", "123456");
        ApplyPersonGroupActivity activity = open();

        ((EditText) activity.findViewById(R.id.reason)).setText("a room for our band");
        activity.findViewById(R.id.submitBtn).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        new UniversityInfo().getLogin("13800000001", "123456");
        ApplyDataList applies = new UniversityInfo().getApplyPersonalGroupList("1");
        assertEquals(1, applies.mApplyList.size());
        assertEquals("a room for our band", applies.mApplyList.get(0).content);
    }

    @Test
    public void emptyReasonIsRefused() throws Exception {
        new UniversityInfo().getLogin("13800000002", "123456");
        ApplyPersonGroupActivity activity = open();

        activity.findViewById(R.id.submitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_input_apply_reason), ShadowToast.getTextOfLatestToast());
        new UniversityInfo().getLogin("13800000001", "123456");
        List<ApplyData> applies = new UniversityInfo().getApplyPersonalGroupList("1").mApplyList;
        assertTrue(applies == null || applies.isEmpty());
    }
}
