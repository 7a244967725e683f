package com.talritro.global;

import static org.junit.Assert.assertEquals;

import com.talritro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Texts follow the language chosen on the language screen, not the system locale. */
@RunWith(RobolectricTestRunner.class)
public class StringsTest {
    @Test
    public void textsFollowTheChosenLanguage() {
        Common.setLanguage("chinese");
        assertEquals("其他消息", Strings.getString(R.string.other_message));
        Common.setLanguage("english");
        assertEquals("Other messages", Strings.getString(R.string.other_message));
    }
}
