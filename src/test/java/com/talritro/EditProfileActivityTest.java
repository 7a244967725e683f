package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.net.UniversityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Job 8: Alice types a new nickname on the input screen and saves her profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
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
    public void nicknameTypedOnTheInputScreenIsSaved() throws Exception {
        User alice = new UniversityInfo().getLogin("13800000001", "123456").mUser;
        alice.password = "123456";
        Common.saveLoginResult(RuntimeEnvironment.getApplication(), alice);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();

        activity.findViewById(R.id.nickname).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        InputContentActivity input = Robolectric.buildActivity(InputContentActivity.class, started.intent).setup().get();
        ((EditText) input.findViewById(R.id.content)).setText("Ally");
        input.findViewById(R.id.right_text_btn).performClick();
        Intent typed = shadowOf(input).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, typed);
        activity.findViewById(R.id.right_text_btn).performClick();
        ForgetPwdActivityTest.waitFor(activity::isFinishing);

        User saved = Common.getLoginResult(activity);
        assertEquals("Ally", saved.nickName);
        assertEquals("123456", saved.password);
        assertEquals("Ally", new UniversityInfo().getUserDetail(null, null).mUser.nickName);
    }
}
