package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import stubserver.StubServer;

/** Job 3: a new user registers from the login screen with a code for a new phone and lands on the home list. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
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
    public void newPhoneRegistersAndOpensTheHomeList() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.verifycode);
        ((EditText) activity.findViewById(R.id.mobileNums)).setText("13900000009");

        activity.findViewById(R.id.getBtn).performClick();
        ForgetPwdActivityTest.waitFor(() -> code.getText().length() == 6);
        ((EditText) activity.findViewById(R.id.password)).setText("erin-pw");
        ((EditText) activity.findViewById(R.id.nickname)).setText("Erin");
        ((EditText) activity.findViewById(R.id.job)).setText("Student");
        activity.findViewById(R.id.registerBtn).performClick();
        ForgetPwdActivityTest.waitFor(activity::isFinishing);

        User user = Common.getLoginResult(activity);
        assertEquals("Erin", user.nickName);
        assertEquals("erin-pw", user.password);
        assertEquals("com.talritro.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.uid, new UniversityInfo().getLogin("13900000009", "erin-pw").mUser.uid);
    }
}
