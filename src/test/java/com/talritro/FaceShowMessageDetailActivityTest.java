/*
 * Seeds two notices for Bob through the server API: Carol's reply to his comment on her photo, and
 * Alice's like of his own photo. It then drives the app as Bob into the wall's notice screen. The
 * test checks that both notices are listed, that cancelling the clear dialog keeps them on the
 * server, and that confirming it clears them and closes the screen.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talritro.net.UniversityInfo;
import com.talritro.net.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Bob sees, on Campus Hall's wall, the likes and replies he got, and clears them once he confirms. */
public class FaceShowMessageDetailActivityTest extends AppTest {

    /** A face-show endpoint called as the user logged in last. */
    private static String call(String query) throws IOException {
        // The path is joined straight after the server base, so the query string must already be
        // URL-encoded by the caller.
        HttpURLConnection c = (HttpURLConnection) new URL(UniversityInfo.SERVER + "/group/api/" + query).openConnection();
        // It reuses the session cookie held by Utility, so the request runs under whatever login
        // last stored that cookie.
        c.setRequestProperty("Cookie", Utility.getSessionCookie());
        // try-with-resources closes the response stream even when reading fails, and a non-2xx
        // status throws from getInputStream.
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void likesAndRepliesAreListedAndClearedAfterConfirm() throws Exception {
        // Each getLogin call switches the shared session, so the order of these calls decides who
        // makes each comment, reply or like.
        UniversityInfo info = new UniversityInfo();
        info.getLogin("13800000002", "123456");
        info.commentGallery("2", "Great band");
        info.getLogin("13800000003", "123456");
        // This reply goes through the raw endpoint because it needs the toUid parameter, which
        // addresses it to user 1002 on gallery 2.
        call("faceShowComment?galleryid=2&content=Thanks&toUid=1002");
        info.getLogin("13800000001", "123456");
        info.zanGallery("1", 0);

        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        clickText(group, "Moments");
        // The badge counts the two unread notices, the reply and the like, formatted into the
        // new-message text.
        waitForText(group, group.getString(R.string.new_message_text, "2"));
        clickText(group, group.getString(R.string.new_message_text, "2"));
        FaceShowMessageDetailActivity notices = next(FaceShowMessageDetailActivity.class);
        waitForText(notices, notices.getString(R.string.replied_to_you, "Carol", "Thanks"));
        // The texts of the list are flattened in view order, which lets the test check both which
        // rows appear and in what order.
        List<String> rows = texts(notices.findViewById(R.id.recyclerView));
        assertEquals("Alice", rows.get(0)); // a like shows its icon, not a text
        // The reply's sender sits at index 2, after the like row's name at index 0 and one text
        // between them, so the like is listed first.
        assertEquals("Carol", rows.get(2));

        // The right button asks for confirmation in a dialog before anything is cleared.
        notices.findViewById(R.id.rightlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        idle();
        assertFalse(notices.isFinishing());
        // After the cancel, the reply text is still returned by the notice endpoint, so cancelling
        // did not reach the server.
        assertTrue(call("faceShowNoticeMessage?groupid=1").contains("Thanks"));

        notices.findViewById(R.id.rightlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming clears the notices and finishes the screen; the wait is needed because the
        // clear runs in the background.
        waitUntil(notices::isFinishing);
        assertFalse(call("faceShowNoticeMessage?groupid=1").contains("Thanks"));
    }
}
