package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 34: applying to speak in a vote whose end time has passed is refused before any request. */
@RunWith(RobolectricTestRunner.class)
public class ApplyVotePersonActivityTest {

    @Test
    public void endedVoteRefusesTheApplication() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyVotePersonActivity.class)
                .putExtra("vote_id", 1).putExtra("endtime", System.currentTimeMillis() / 1000 - 60);
        ApplyVotePersonActivity activity = Robolectric.buildActivity(ApplyVotePersonActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.description)).setText("I know the topic");
        activity.findViewById(R.id.applyBtn).performClick();

        assertEquals(activity.getString(R.string.vote_end), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
