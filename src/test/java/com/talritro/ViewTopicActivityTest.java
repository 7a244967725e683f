package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talritro.net.UniversityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Job 35: the vote menu's "view the topic again" shows the group's vote topic with its two sides. */
@RunWith(RobolectricTestRunner.class)
public class ViewTopicActivityTest {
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
    public void showsTheTopicAndItsSides() throws Exception {
        new UniversityInfo().getLogin("13800000002", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTopicActivity.class).putExtra("vote_id", 1);
        ViewTopicActivity activity = Robolectric.buildActivity(ViewTopicActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.topic_title);

        for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Cats or dogs?", title.getText().toString());
        assertEquals("Cats  VS  Dogs", ((TextView) activity.findViewById(R.id.topic_sides)).getText().toString());
    }
}
