package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.talritro.entity.Interest;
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

/** Job 58: Alice picks an option of the hall's first interest; saving without a change sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class ChooseInterestActivityTest {
    private StubServer server;
    private String oldServer;

    @Before
    public void startServer() throws Exception {
        System.setProperty("stubserver.push", "false");
        server = StubServer.start(0);
        System.clearProperty("stubserver.push");
        oldServer = UniversityInfo.SERVER;
        UniversityInfo.SERVER = server.base();
        new UniversityInfo().getLogin("13800000001", "123456");
    }

    @After
    public void stopServer() {
        UniversityInfo.SERVER = oldServer;
        server.stop();
    }

    private ChooseInterestActivity openWithOptions() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseInterestActivity.class)
                .putExtra("groupid", "1");
        ChooseInterestActivity activity = Robolectric.buildActivity(ChooseInterestActivity.class, intent).setup().get();
        LinearLayout labels = activity.findViewById(R.id.labelLayout);
        for (int i = 0; i < 100 && labels.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(labels.getChildCount() > 0);
        return activity;
    }

    @Test
    public void chosenOptionIsSaved() throws Exception {
        ChooseInterestActivity activity = openWithOptions();
        LinearLayout options = ((LinearLayout) activity.findViewById(R.id.labelLayout)).getChildAt(0)
                .findViewById(R.id.optionLayout);
        options.getChildAt(1).findViewById(R.id.optionName).performClick();
        activity.findViewById(R.id.okBtn).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        Interest first = new UniversityInfo().getUserInterestList("1").mInterestList.get(0);
        assertFalse(first.mOptionList.get(0).isCheck);
        assertTrue(first.mOptionList.get(1).isCheck);
    }

    @Test
    public void unchangedChoiceIsNotSent() throws Exception {
        ChooseInterestActivity activity = openWithOptions();
        activity.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.option_not_changed), ShadowToast.getTextOfLatestToast());
    }
}
