package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Withdraw (job 67): Bob (balance 5) asks for more than he has, then for 3. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {
    private StubServer server;
    private String oldServer;

    @Before
    public void logIn() throws Exception {
        System.setProperty("stubserver.push", "false");
        server = StubServer.start(0);
        System.clearProperty("stubserver.push");
        oldServer = UniversityInfo.SERVER;
        UniversityInfo.SERVER = server.base();
        UniversityApp.init();
        Common.saveLoginResult(RuntimeEnvironment.getApplication(),
                new UniversityInfo().getLogin("13800000002", "123456").mUser);
    }

    @After
    public void stopServer() {
        UniversityInfo.SERVER = oldServer;
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void amountOverTheBalanceIsRefusedAndAValidOneIsSent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("groupid", "1");
        Activity activity = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        activity.findViewById(R.id.ok_tv).performClick();
        assertEquals(Strings.getString(R.string.please_input) + Strings.getString(R.string.withdraw_price),
                ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.withdraw_price_et)).setText("50");
        ((CheckBox) activity.findViewById(R.id.zhifubao_cb)).setChecked(true);
        ((EditText) activity.findViewById(R.id.account_et)).setText("bob@pay.example");
        ((EditText) activity.findViewById(R.id.name_et)).setText("Bob");
        activity.findViewById(R.id.ok_tv).performClick();
        waitFor(() -> "the amount is more than your balance".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the amount is more than your balance", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.withdraw_price_et)).setText("3");
        activity.findViewById(R.id.ok_tv).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Strings.getString(R.string.withdraw_success_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(2.0, new UniversityInfo().getUserDetail(null, null).mUser.price, 0.001);
    }
}
