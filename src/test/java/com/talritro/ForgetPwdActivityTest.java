package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.talritro.net.UniversityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Job 5: Alice asks for a code for her phone, sets a new password with it and logs in with that. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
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

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void codeFromTheServerResetsThePassword() throws Exception {
        ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.verifycode);
        ((EditText) activity.findViewById(R.id.mobileNums)).setText("13800000001");

        activity.findViewById(R.id.getBtn).performClick();
        waitFor(() -> code.getText().length() == 6);
        ((EditText) activity.findViewById(R.id.password)).setText("new-secret");
        ((EditText) activity.findViewById(R.id.confirmPwd)).setText("new-secret");
        activity.findViewById(R.id.confirmBtn).performClick();
        waitFor(activity::isFinishing);

        assertEquals(activity.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new UniversityInfo().getLogin("13800000001", "new-secret").mState.code);
    }
}
