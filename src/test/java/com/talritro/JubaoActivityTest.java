package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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

/** Jobs 19 and 54: Bob reports a group from its menu; the report is accepted and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class JubaoActivityTest {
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
    public void reportIsSentAndTheScreenCloses() throws Exception {
        new UniversityInfo().getLogin("13800000002", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JubaoActivity.class)
                .putExtra("type", "1").putExtra("linkid", "1");
        JubaoActivity activity = Robolectric.buildActivity(JubaoActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.remark)).setText("spam in the chat room");
        activity.findViewById(R.id.applyBtn).performClick();

        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
    }
}
