package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.talritro.global.Common;
import com.talritro.net.UniversityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Top-up (job 66): Bob orders 10 through Alipay; the payment stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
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
        Common.verifyNetwork(RuntimeEnvironment.getApplication());
        Common.saveLoginResult(RuntimeEnvironment.getApplication(),
                new UniversityInfo().getLogin("13800000002", "123456").mUser);
    }

    @After
    public void stopServer() {
        UniversityInfo.SERVER = oldServer;
        server.stop();
    }

    @Test
    public void alipayOrderReachesThePaymentAndStaysUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((GridView) activity.findViewById(R.id.price_gridView)).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.two_rl).getVisibility());

        activity.findViewById(R.id.sumbit_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two_tv).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(5.0, new UniversityInfo().getUserDetail(null, null).mUser.price, 0.001);
    }
}
