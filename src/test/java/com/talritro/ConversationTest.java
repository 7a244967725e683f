/*
 * Covers one-to-one messaging and notices as the logged-in user sees them: the Me tab's unread
 * count, the Messages tab's session rows and tab badge, the private chat screen, friend requests
 * and group invitations. Other accounts act through OtherPhone sessions that post to the server
 * before or during the test. Results are checked on screen with inherited helpers such as tab, row
 * and clickRow, and, where the screen alone cannot show it, by reading lists back from the server
 * through UniversityInfo.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talritro.fragment.MeFragment;
import com.talritro.fragment.MenberFragment;
import com.talritro.fragment.MyFriendFragment;
import com.talritro.fragment.SessionFragment;
import com.talritro.net.UniversityInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The conversation list, one-to-one chat and the notification centre. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationTest extends PeopleAppTest {

    @Test
    public void aFriendsMessageIsCountedUnreadInTheConversationListUntilOpened() throws Exception {
        // Bob's session only posts and closes, so the message waits on the server for Alice; its
        // tag differs from those used in the other tests.
        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            bob.post("message/api/sendMessage", "typechat", "100", "toid", "1001", "typefile", "1",
                    "tag", "t1", "content", "hi Alice");
        }
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        tab(group, "Me", MeFragment.class);
        View me = fragment(group, MeFragment.class).getView();
        // messageCount on the Me tab reads 1 for the one unread message.
        waitUntil(() -> ((TextView) me.findViewById(R.id.messageCount)).getText().toString().equals("1"));
        me.findViewById(R.id.messageLayout).performClick();
        ListView sessions = next(SessionActivity.class).findViewById(R.id.session_list);
        waitUntil(() -> row(sessions, "hi Alice") != null);
        View row = row(sessions, "hi Alice");
        assertTrue(texts(row).contains("Bob"));
        // The session row has its own count, also 1, next to Bob's name.
        assertEquals("1", ((TextView) row.findViewById(R.id.count)).getText().toString());

        row.findViewById(R.id.ll_content).performClick();
        ChatUserActivity chat = next(ChatUserActivity.class);
        waitForText(chat, "hi Alice");
        // The session list behind the chat screen is still polled: once the chat is open, the
        // row's count view must turn GONE.
        waitUntil(() -> row(sessions, "hi Alice") != null
                && row(sessions, "hi Alice").findViewById(R.id.count).getVisibility() == View.GONE);
    }

    @Test
    public void aDeletedConversationLeavesTheListAndTheUnreadBadge() throws Exception {
        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            bob.post("message/api/sendMessage", "typechat", "100", "toid", "1001", "typefile", "1",
                    "tag", "t2", "content", "are you there?");
        }
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        ListView sessions = tab(group, "Messages", SessionFragment.class);
        waitUntil(() -> row(sessions, "are you there?") != null);
        // The badge is found by position: the tab strip's first child, its fourth tab (index 3),
        // then that tab's second child (index 1), so any change to the tab layout moves it.
        TextView badge = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) group.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3)).getChildAt(1);
        waitUntil(() -> badge.getText().toString().equals("1"));

        View row = row(sessions, "are you there?");
        int position = sessions.getPositionForView(row);
        // The list's long-click listener is called directly, and the camera entry of the sheet
        // deletes the conversation.
        sessions.getOnItemLongClickListener().onItemLongClick(sessions, row, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        idle();
        assertEquals(null, row(sessions, "are you there?"));
        assertEquals(View.GONE, badge.getVisibility());
        // A later message from Carol shows the list still updates after the delete, while no row
        // for Bob comes back.
        try (OtherPhone carol = OtherPhone.login(server, "13800000003")) {
            carol.post("message/api/sendMessage", "typechat", "100", "toid", "1001", "typefile", "1",
                    "tag", "t3", "content", "hello from Carol");
        }
        waitUntil(() -> row(sessions, "hello from Carol") != null);
        assertEquals(null, row(sessions, "Bob"));
    }

    @Test
    public void twoFriendsChatWithTextAndAPicture() throws Exception {
        try (OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
            clickRow(tab(group, "Friends", MyFriendFragment.class), "Bob");
            ProfileActivity profile = next(ProfileActivity.class);
            waitUntil(() -> profile.findViewById(R.id.sendBtn).getVisibility() == View.VISIBLE);
            profile.findViewById(R.id.sendBtn).performClick();
            ChatUserActivity chat = next(ChatUserActivity.class);

            EditText box = chat.findViewById(R.id.chat_box_edit_keyword);
            box.setText(" \n ");
            chat.findViewById(R.id.emotion_send_btn).performClick();
            // A whitespace-only text is not sent and stays in the box; Bob receiving exactly two
            // messages below confirms this.
            assertEquals(" \n ", box.getText().toString());
            box.setText("hello Bob");
            chat.findViewById(R.id.emotion_send_btn).performClick();
            chat.findViewById(R.id.chat_box_btn_add).performClick();
            chat.findViewById(R.id.chat_box_expra_btn_picture).performClick();
            // Two results are handed over by hand: the picker returns the photo's file URI, which
            // opens RotateImageActivity, whose confirmed result then goes back to the chat.
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
            RotateImageActivity rotate = next(RotateImageActivity.class);
            rotate.findViewById(R.id.rotate_ok).performClick();
            shadowOf(chat).receiveResult(rotate.getIntent(), shadowOf(rotate).getResultCode(), shadowOf(rotate).getResultIntent());

            // bob.received is used unfiltered here, so the count of 2 takes in everything that
            // reached Bob.
            waitUntil(() -> bob.received.size() == 2);
            JSONObject text = bob.received.get(0), picture = bob.received.get(1);
            // fromid and content are joined so one assertion checks sender and text together; the
            // picture's typefile is 2.
            assertEquals("1001 hello Bob", text.getString("fromid") + " " + text.getString("content"));
            assertEquals("1001 2", picture.getString("fromid") + " " + picture.getInt("typefile"));
            assertTrue(picture.getJSONObject("image").getString("urlsmall").startsWith("http://"));
            ListView messages = chat.findViewById(R.id.list);
            // The chat's own list must show both sent messages.
            waitUntil(() -> messages.getAdapter().getCount() == 2);
            waitForText(chat, "hello Bob");
        }
    }

    @Test
    public void aFriendRequestIsSeenInTheNotificationCentreAndAccepted() throws Exception {
        GroupActivity group = enterGroup(loginAs("13800000003", "123456"), "Campus Hall");
        clickRow(tab(group, "Members", MenberFragment.class), "Bob");
        ProfileActivity bob = next(ProfileActivity.class);
        waitUntil(() -> bob.findViewById(R.id.addBtn).getVisibility() == View.VISIBLE);
        // Carol asks from the member list; the apply_friend_success toast confirms the server took
        // the request before she logs out.
        bob.findViewById(R.id.addBtn).performClick();
        waitUntil(() -> bob.getString(R.string.apply_friend_success).equals(ShadowToast.getTextOfLatestToast()));
        logOut(group);

        // The same app then logs in again as Bob, who finds the request as a session row with one
        // unread.
        group = enterGroup(logInAgain("13800000002"), "Campus Hall");
        ListView sessions = tab(group, "Messages", SessionFragment.class);
        waitUntil(() -> row(sessions, "Carol wants to be your friend") != null);
        View row = row(sessions, "Carol wants to be your friend");
        assertEquals("1", ((TextView) row.findViewById(R.id.count)).getText().toString());
        row.findViewById(R.id.ll_content).performClick();
        NotifyActivity notices = next(NotifyActivity.class);
        clickRow(notices.findViewById(R.id.notify_list), "Carol wants to add you as a friend");
        ProfileActivity carol = next(ProfileActivity.class);
        waitUntil(() -> carol.findViewById(R.id.agreeBtn).getVisibility() == View.VISIBLE);
        // Accepting swaps the agree button for the send button, and the friend list read through
        // UniversityInfo must then include Carol.
        carol.findViewById(R.id.agreeBtn).performClick();
        waitUntil(() -> carol.findViewById(R.id.sendBtn).getVisibility() == View.VISIBLE);
        assertTrue(names(new UniversityInfo().getFriendList().mUserList).contains("Carol"));
    }

    @Test
    public void aGroupInvitationIsAcceptedFromTheNotificationCentre() throws Exception {
        // The invitation to group 3 is posted before Dave logs in, so it is already waiting among
        // his notices.
        OtherPhone.login(server, "13800000001").post("group/api/invite", "groupid", "3", "fuid", "1004",
                "content", "come to our screening");
        GroupActivity group = enterGroup(loginAs("13800000004", "123456"), "Campus Hall");
        ListView sessions = tab(group, "Messages", SessionFragment.class);
        waitUntil(() -> row(sessions, "come to our screening") != null);
        row(sessions, "come to our screening").findViewById(R.id.ll_content).performClick();
        NotifyActivity notices = next(NotifyActivity.class);
        clickRow(notices.findViewById(R.id.notify_list), "come to our screening");
        // sendType in the invitation dialog accepts; after the success toast the member list of
        // group 3 read from the server must include Dave.
        ShadowDialog.getLatestDialog().findViewById(R.id.sendType).performClick();
        waitUntil(() -> ShadowToast.showedToast(notices.getString(R.string.operate_success)));
        assertTrue(names(new UniversityInfo().groupUserList("3", 1, 0, 0).mUserList).contains("Dave"));
    }

    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank 40 × 30 JPEG at quality 90 to picked.jpg in the cache, overwriting
            // any earlier one; only its file URI is passed through the picker and rotate screens.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
