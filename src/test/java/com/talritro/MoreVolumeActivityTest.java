package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.net.UniversityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Job 26: Bob (balance 5) picks the group's 25 yuan coupon to tip with: too little, so he is sent to top up. */
@RunWith(RobolectricTestRunner.class)
public class MoreVolumeActivityTest {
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
    public void couponAboveTheBalanceLeadsToRecharge() throws Exception {
        User bob = new UniversityInfo().getLogin("13800000002", "123456").mUser;
        Common.saveLoginResult(RuntimeEnvironment.getApplication(), bob);
        UserList coupons = new UniversityInfo().getVolumeList("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreVolumeActivity.class)
                .putExtra("mVolumeEnity", coupons).putExtra("groupid", "1").putExtra("messageid", "1");
        MoreVolumeActivity activity = Robolectric.buildActivity(MoreVolumeActivity.class, intent).setup().get();

        GridView grid = activity.findViewById(R.id.volume_gridView);
        assertEquals("Cinema ticket", coupons.mUserList.get(1).title);
        grid.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView result = dialog.getWindow().findViewById(R.id.reward_result_tv);
        assertEquals(activity.getString(R.string.account_lack), result.getText().toString());
        dialog.getWindow().findViewById(R.id.good_tv).performClick();

        assertEquals(RechargeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
