/*
 * Drives the canvass and share flows through the app's own screens: each case reaches the canvass
 * screen, either through canvass() or by long-pressing a chat message, then picks a target through
 * menu and ends on the done screen. doneShows then polls until the count the server sent appears.
 * ShareAction.appsInstalled is a static that one case turns on, so uninstallApps resets it after
 * every case. The phone-contact cases register the Contacts provider so the contact screen reads
 * one fixed row.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cynora.thinkchatsdk.TCChatManager;
import com.talritro.fragment.ChatFragment;
import com.talritro.net.UniversityInfo;
import com.talritro.widget.MyPullToRefreshListView;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Canvassing for a vote message and sharing a chat message: the share sheet, friends,
 * groups, phone contacts, the done screen.
 */
public class CanvassTest extends VoteCase {

    @After
    public void uninstallApps() {
        // The flag is static and outlives the case in the same test process, so without this reset
        // a later case would find apps installed and skip the failure path.
        ShareAction.appsInstalled = false;
    }

    /** Alice, on side A, canvasses for Bob's message in the vote chat: the canvass screen opens with its share sheet. */
    CanvassActivity canvass() throws Exception {
        View tab = voteTab("13800000001");
        say("13800000002", "1", "Cats keep the mice away");
        voteChat(tab, "Cats keep the mice away");
        // The long press hands back the message's row, and its sendType view is what starts the
        // canvass screen.
        press(tab, "Cats keep the mice away").findViewById(R.id.sendType).performClick();
        return next(CanvassActivity.class);
    }

    /** The done screen opens and shows the count of the user's canvasses that the server keeps. */
    CanvassSuccessActivity doneShows(int count) {
        CanvassSuccessActivity done = next(CanvassSuccessActivity.class);
        // The count arrives from the server off the main thread, so this polls instead of reading
        // once; count 1 must show exactly "1" in collect_count.
        waitUntil(() -> String.valueOf(count).equals(((TextView) done.findViewById(R.id.collect_count)).getText().toString()));
        return done;
    }

    /** Closes the share sheet if it is open and taps the canvass screen's menu entry with that title. */
    static void menu(CanvassActivity canvass, String title) {
        // The latest dialog is taken to be the share sheet; when it holds no cancel button,
        // findViewById gives null and nothing is dismissed.
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn);
        if (cancel != null) cancel.performClick();
        // The menu is two levels deep, rows of entries, and the entry holding the title's text is
        // tapped, not the text view inside it.
        ViewGroup rows = canvass.findViewById(R.id.control);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (texts(row.getChildAt(j)).contains(title)) {
                    row.getChildAt(j).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void sharesTheCanvassThroughAnApp() throws Exception {
        as("13800000001", "group/api/share", "voteid", "1", "ids", "1002", "type", "6", "content", "Vote cats");
        CanvassActivity canvass = canvass();
        // With the flag reset, the share fails and a toast reports it; the case then installs
        // apps, reopens the sheet through the Share entry and expects one canvass counted.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
        assertEquals("失败：WEIXIN app is not installed", ShadowToast.getTextOfLatestToast());

        ShareAction.appsInstalled = true;
        menu(canvass, "Share");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
        doneShows(1);
    }

    @Test
    public void canvassesAFriend() throws Exception {
        menu(canvass(), "Friends");
        CanvassFriendsActivity friends = next(CanvassFriendsActivity.class);
        // With nobody chosen, OK only shows a toast and the screen stays, so the same screen is
        // used below.
        friends.findViewById(R.id.okBtn).performClick();
        assertEquals("Choose at least one person", ShadowToast.getTextOfLatestToast());

        ((TextView) friends.findViewById(R.id.hint_txt)).setText("Vote for cats!");
        tapShownRow(((MyPullToRefreshListView) friends.findViewById(R.id.container)).getList(), "Bob");
        friends.findViewById(R.id.okBtn).performClick();
        waitForText(doneShows(1), "Your canvass is on its way");
    }

    @Test
    public void canvassesTheMembersOfAGroup() throws Exception {
        menu(canvass(), "Groups");
        CanvassGroupActivity groups = next(CanvassGroupActivity.class);
        tapShownRow(((MyPullToRefreshListView) groups.findViewById(R.id.container)).getList(), "Campus Hall");
        CanvassGroupMemberActivity members = next(CanvassGroupMemberActivity.class);
        tapShownRow(((MyPullToRefreshListView) members.findViewById(R.id.container)).getList(), "Carol");
        members.findViewById(R.id.okBtn).performClick();
        doneShows(1);
    }

    @Test
    public void tappingTheLoadMoreRowUnderAGroupsMembersKeepsTheScreen() throws Exception {
        // Eighteen more fans join so the member list fills its first page; the wait below counts
        // 20 member rows plus the load-more row.
        for (int i = 1; i <= 18; i++) {
            new OtherPhone(server).post("user/api/fansLogin", "code", "123456", "deviceid", "phone-of-fan-" + i, "name", "Fan " + i);
        }
        menu(canvass(), "Groups");
        CanvassGroupActivity groups = next(CanvassGroupActivity.class);
        tapShownRow(((MyPullToRefreshListView) groups.findViewById(R.id.container)).getList(), "Campus Hall");
        CanvassGroupMemberActivity members = next(CanvassGroupMemberActivity.class);
        ListView list = ((MyPullToRefreshListView) members.findViewById(R.id.container)).getList();
        // the first page of 20 members, and the load-more row under it
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        // Position 20 is the last of the 21 adapter items, the load-more row; its view is built
        // through getView because it need not be on screen. The case then checks that Carol can
        // still be chosen and the done screen opens.
        list.performItemClick(list.getAdapter().getView(20, null, list), 20, list.getItemIdAtPosition(20));
        idle();
        tapShownRow(list, "Carol");
        members.findViewById(R.id.okBtn).performClick();
        next(CanvassSuccessActivity.class);
    }

    @Test
    public void canvassesAPhoneContact() throws Exception {
        // Registering under the contacts authority makes every contacts query the screen runs
        // return the one row below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        menu(canvass(), "Phone contacts");
        TelPhoneContactActivity contacts = next(TelPhoneContactActivity.class);
        // The provider stores "138 0000-0003", but the row reads "Carol 13800000003", so the
        // screen shows the number without spaces or dash.
        tapShownRow(contacts.findViewById(R.id.groupList), "Carol 13800000003");
        contacts.findViewById(R.id.okBtn).performClick();
        doneShows(1);
    }

    @Test
    public void aPhoneContactGetsTheWordsAsLastTyped() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Carol's phone stays online for the whole case; the try block closes it even when a wait
        // fails.
        try (OtherPhone carol = OtherPhone.login(server, "13800000003").online("1003")) {
            menu(canvass(), "Phone contacts");
            TelPhoneContactActivity contacts = next(TelPhoneContactActivity.class);
            ((TextView) contacts.findViewById(R.id.hint_txt)).setText("Vote cats");
            contacts.findViewById(R.id.okBtn).performClick();
            // The first OK has no contact chosen, so it only toasts; the words typed before it are
            // replaced, and the wait below checks that Carol receives the second text, prefixed
            // with the sender's name.
            assertEquals(contacts.getString(R.string.please_canvass_user_is_null), ShadowToast.getTextOfLatestToast());

            ((TextView) contacts.findViewById(R.id.hint_txt)).setText("Carol, vote for cats!");
            tapShownRow(contacts.findViewById(R.id.groupList), "Carol 13800000003");
            contacts.findViewById(R.id.okBtn).performClick();
            doneShows(1);
            waitUntil(() -> carol.received.stream().anyMatch(n -> n.optInt("type") == 10017
                    && n.optString("content").equals("Alice: Carol, vote for cats!")));
        }
    }

    @Test
    public void sharesAChatMessageWithAFriend() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        as("13800000002", "message/api/sendMessage", "typechat", "200", "toid", "1", "typefile", "1",
                "tag", java.util.UUID.randomUUID().toString(), "content", "Hall opens at 7");
        // The group screen is entered only after the chat SDK has stored the message, so its chat
        // list can show it.
        waitUntil(() -> TCChatManager.getInstance().getMessageList(-1, "1", 200, 20).stream()
                .anyMatch(m -> "Hall opens at 7".equals(m.getTextMessageBody().getContent())));
        GroupActivity group = enterGroup(main, "Campus Hall");
        ListView room = null;
        // The chat list lives in the group screen's ChatFragment; room is copied to chat because
        // the lambda below needs an effectively final variable.
        for (Fragment f : group.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) room = f.getView().findViewById(R.id.list);
        }
        ListView chat = room;
        waitUntil(() -> shownRow(chat, "Hall opens at 7") != null);
        // A long press on the message body opens a dialog whose first item starts the canvass
        // screen for that message.
        shownRow(chat, "Hall opens at 7").findViewById(R.id.chat_talk_msg_info).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_one_tv).performClick();

        menu(next(CanvassActivity.class), "Friends");
        CanvassFriendsActivity friends = next(CanvassFriendsActivity.class);
        tapShownRow(((MyPullToRefreshListView) friends.findViewById(R.id.container)).getList(), "Bob");
        friends.findViewById(R.id.okBtn).performClick();
        waitForText(next(CanvassSuccessActivity.class), "Sent to your friends");
        // The server itself is asked for the user's share list, which must hold an entry for uid
        // 1002.
        assertTrue(new UniversityInfo().shareList("1", 0, "", "mysharemessage").zanList.stream()
                .anyMatch(z -> "1002".equals(z.uid)));
    }

    /** The phone's address book: Carol. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri and selection are ignored; the row's values fill the requested columns by
            // position.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"7", "Carol", "138 0000-0003"});
            return cursor;
        }

        /**
         * Nothing is written: the type is null and insert, delete and update change nothing,
         * returning null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
