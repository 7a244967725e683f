/*
 * Drives the group chat room of a logged-in user end to end under Robolectric, while other members
 * act through OtherPhone sessions that post to the server and collect what reaches them in their
 * received list. Each test logs in, enters a group, waits through room() for the ChatFragment's
 * view, then acts on its views and checks the screen, the other phone's received messages or what
 * UniversityInfo reads back from the server. Whether a test logs in with loginWithBacklog or
 * loginOnline decides if a message arrives as offline backlog or live. Global state such as
 * SDKInitializer places, the baidu.lat and baidu.lng properties, UniversityInfo.SERVER and the
 * LocationUserId list is changed only inside try blocks and reset in finally, so later tests do
 * not inherit it.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.cynora.thinkchatsdk.TCChatManager;
import com.talritro.fragment.ChatFragment;
import com.talritro.net.UniversityInfo;
import com.talritro.newfaceshow.utils.LocationUserId;
import com.talritro.room.RecordingCameraActivity;
import com.talritro.video.VideoStartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import xyz.doikki.videoplayer.player.VideoView;

/** The group's chat room: messages, the bulletin header, the live room, tips, likes, videos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowParcelledBroadcast.class)
public class ChatRoomTest extends AppTest {

    /** The chat room page of a group screen, once it is built. */
    static View room(GroupActivity group) {
        // Polls until a ChatFragment is attached to the group screen and has inflated its view;
        // returning earlier would hand callers a null root and every findViewById on it would
        // fail.
        waitUntil(() -> chat(group) != null && chat(group).getView() != null);
        return chat(group).getView();
    }

    private static Fragment chat(GroupActivity group) {
        // Returns the first ChatFragment among the activity's current fragments, or null while
        // none is attached, which room() treats as not ready yet.
        for (Fragment f : group.getSupportFragmentManager().getFragments()) if (f instanceof ChatFragment) return f;
        return null;
    }

    /** The shown message row that holds the text. */
    private static View message(View room, String text) {
        ListView list = room.findViewById(R.id.list);
        // A ListView builds views only for rows on screen, so each poll scrolls to the last row
        // and lets the looper run before shownRow is asked, letting a message that just arrived at
        // the bottom get laid out.
        waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            idle();
            return shownRow(list, text) != null;
        });
        // The row is looked up again after the wait, because the polling lambda only reports a
        // boolean.
        return shownRow(list, text);
    }

    /** Long-presses a message and taps an entry of its sheet. */
    private static void press(View message, int entry) {
        // The long press goes to the bubble view inside the row; the sheet is then taken as the
        // latest dialog, so nothing else may open a dialog between these two calls.
        message.findViewById(R.id.chat_talk_msg_info).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    /**
     * Logs in and waits until the chat server has delivered a Campus Hall message kept while
     * offline (the room shows such messages from the store, as the app holds back what arrives
     * within 3 s of the chat login).
     */
    private MainActivity loginWithBacklog(String phone, String text) {
        MainActivity main = loginAs(phone, "123456");
        // Checks the chat SDK's local store for Campus Hall (target "1", the same toid that say()
        // posts to), where backlog messages land; entries without a text body are skipped so
        // picture or place messages cannot throw.
        waitUntil(() -> TCChatManager.getInstance().getMessageList(-1, "1", 200, 20).stream()
                .anyMatch(m -> m.getTextMessageBody() != null && text.equals(m.getTextMessageBody().getContent())));
        return main;
    }

    /** Another member's phone writes in Campus Hall. */
    static void say(OtherPhone phone, String text) throws java.io.IOException {
        // Each post carries a new random UUID as its tag, so repeated calls never reuse one, even
        // for the same text.
        phone.post("message/api/sendMessage", "typechat", "200", "toid", "1", "typefile", "1", "tag", UUID.randomUUID().toString(), "content", text);
    }

    /**
     * Logs in and waits until the chat connection is up and the app's after-login batching (a
     * message within 3 s of the chat login is held back with the backlog) is over.
     */
    private MainActivity loginOnline(String phone) throws InterruptedException {
        MainActivity main = loginAs(phone, "123456");
        // A non-null notify listener is taken as the sign that the chat connection is registered.
        waitUntil(() -> TCChatManager.getInstance().getNotifyListenser() != null);
        // 3100 ms outlasts the 3 s hold-back window by 100 ms, so messages sent after this return
        // arrive live rather than being held with the backlog.
        Thread.sleep(3100);
        return main;
    }

    /**
     * Does not wait: callers wait on the other phone's received list or on the row themselves.
     */
    private static void send(View room, String text) {
        ((EditText) room.findViewById(R.id.chat_box_edit_keyword)).setText(text);
        room.findViewById(R.id.emotion_send_btn).performClick();
    }

    /** Waits for the app to start an activity whose class name ends so (without opening it). */
    private static void started(String name) {
        waitUntil(() -> {
            Intent i;
            // Every poll drains the application's queue of started intents, so intents that do not
            // match are consumed and lost to later calls; it stops at the first component whose
            // class name ends with the suffix.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith(name)) return true;
            }
            return false;
        });
    }

    private static List<JSONObject> chats(OtherPhone phone) {
        // Only received JSON objects with a typechat field count, so other pushes to the phone do
        // not shift the sizes and indexes the tests check.
        return phone.received.stream().filter(m -> m.has("typechat")).collect(Collectors.toList());
    }

    private static File photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8 × 8 ARGB bitmap is blank, so the file only has to be a readable PNG; photo.png
            // in the cache is overwritten on each call.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void membersExchangeTextAndAPictureInTheGroupChat() throws Exception {
        // Bob's phone goes online so the room's messages reach bob.received; try-with-resources
        // closes the session at the end.
        try (OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            GroupActivity group = enterGroup(loginOnline("13800000001"), "Campus Hall");
            View room = room(group);
            // The whitespace-only send comes first; the later check that Bob got exactly two
            // messages, with the emoji text first, shows it was never sent.
            send(room, " \n ");
            EditText box = room.findViewById(R.id.chat_box_edit_keyword);
            box.setText("hello hall");
            // The cursor moves to the end so the emoji picked next is appended after the typed
            // words, which gives the expected content "hello hall[emoji_85]" for the first grid
            // item.
            box.setSelection(box.length());
            room.findViewById(R.id.emotion_btn).performClick();
            idle();
            GridView emoji = room.findViewById(R.id.emoji_grid);
            emoji.performItemClick(emoji.getChildAt(0), 0, 0);
            room.findViewById(R.id.emotion_send_btn).performClick();
            room.findViewById(R.id.chat_box_btn_add).performClick();
            room.findViewById(R.id.chat_box_expra_btn_picture).performClick();
            started("PictureSelectorActivity");
            // the picker lists the phone's media store; a pick comes back through its listener
            LocalMedia picked = new LocalMedia();
            // Only the compress path is set; the pick is handed straight to the static listener in
            // PictureSelectionConfig, so the picker activity itself is never driven.
            picked.setCompressPath(photo().getPath());
            PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));

            waitUntil(() -> chats(bob).size() == 2);
            JSONObject text = chats(bob).get(0), picture = chats(bob).get(1);
            assertEquals("hello hall[emoji_85]", text.getString("content"));
            assertEquals("1", text.getString("toid"));
            assertEquals(2, picture.getInt("typefile"));
            assertTrue(picture.toString(), picture.getJSONObject("image").getString("urlsmall").startsWith("http://"));

            // Bob's message arrives live because this test logged in with loginOnline.
            say(bob, "hi from Bob");
            View bobs = message(room, "hi from Bob");
            ListView list = room.findViewById(R.id.list);
            // The list's long-click listener is called directly with the row's adapter position;
            // the gallery entry of the sheet removes the message, and the two assertions below
            // check it is gone both from the visible rows and from the SDK's local store.
            list.getOnItemLongClickListener().onItemLongClick(list, bobs, list.getPositionForView(bobs), 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
            idle();
            assertEquals(null, shownRow(list, "hi from Bob"));
            assertTrue(TCChatManager.getInstance().getMessageList(-1, "1", 200, 20).stream()
                    .noneMatch(m -> m.getTextMessageBody() != null && "hi from Bob".equals(m.getTextMessageBody().getContent())));
        }
    }

    @Test
    public void aMemberSharesThePlaceWhereTheyAre() throws Exception {
        PoiInfo library = new PoiInfo();
        library.name = "Library";
        library.address = "3 Example Road";
        library.city = "Shanghai";
        library.location = new LatLng(31.2306, 121.4740);
        // The place list on SDKInitializer and the two position properties are global, so all
        // three are reset in finally even if the test fails.
        SDKInitializer.setPlaces(Collections.singletonList(library));
        System.setProperty("baidu.lat", "31.2306");
        System.setProperty("baidu.lng", "121.4740");
        try (OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
            View room = room(group);
            room.findViewById(R.id.chat_box_btn_add).performClick();
            room.findViewById(R.id.chat_box_expra_btn_location).performClick();
            // The location entry starts LocationActivity for a result; the test waits until the
            // address of the only place is listed before confirming.
            LocationActivity map = next(LocationActivity.class);
            waitForText(map, "3 Example Road");
            map.findViewById(R.id.right_btn).performClick();
            waitUntil(map::isFinishing);
            // Robolectric does not pass results back by itself, so once the confirm button
            // finishes the map screen its result code and intent are delivered to the group screen
            // by hand.
            shadowOf(group).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

            waitUntil(() -> chats(bob).size() == 1);
            JSONObject place = chats(bob).get(0);
            // The place message carries typefile 4 and a location object; message() then proves
            // the room also shows its address.
            assertEquals(4, place.getInt("typefile"));
            assertEquals("3 Example Road", place.getJSONObject("location").getString("address"));
            message(room, "3 Example Road");
        } finally {
            System.clearProperty("baidu.lat");
            System.clearProperty("baidu.lng");
            SDKInitializer.setPlaces(null);
        }
    }

    @Test
    public void aMessageThatFailedWithoutNetworkIsResentFromItsRow() throws Exception {
        try (OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
            View room = room(group);
            ConnectivityManager network = (ConnectivityManager) group.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network info is kept so the very same object can be restored after the
            // offline send.
            NetworkInfo up = network.getActiveNetworkInfo();
            shadowOf(network).setActiveNetworkInfo(null);
            send(room, "sent in the tunnel");
            // With no active network the send fails, and the row's send-state marker turns
            // visible.
            waitUntil(() -> message(room, "sent in the tunnel").findViewById(R.id.chat_talk_msg_sendsate).getVisibility() == View.VISIBLE);
            shadowOf(network).setActiveNetworkInfo(up);
            // Half a second after the network is back, Bob still has nothing, which shows the
            // failed message is not resent on its own.
            Thread.sleep(500);
            assertTrue(chats(bob).isEmpty());

            // Tapping the marker opens a sheet whose gallery entry resends; Bob then gets the text
            // once and the marker returns to GONE.
            message(room, "sent in the tunnel").findViewById(R.id.chat_talk_msg_sendsate).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
            waitUntil(() -> chats(bob).size() == 1);
            assertEquals("sent in the tunnel", chats(bob).get(0).getString("content"));
            waitUntil(() -> message(room, "sent in the tunnel").findViewById(R.id.chat_talk_msg_sendsate).getVisibility() == View.GONE);
        }
    }

    @Test
    public void aMemberWhoLeftOnAnotherPhoneIsToldWhenWriting() throws Exception {
        // The room is opened first, then the same account quits group 2 through a second session,
        // so the open room does not know yet; only sending brings it out.
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Music Club");
        View room = room(group);
        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            bob.post("group/api/quit", "groupid", "2");
        }
        send(room, "am I still here?");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.prompt) != null);
        Dialog told = ShadowDialog.getLatestDialog();
        // The prompt is the kicked-out string followed directly by the group name with no
        // separator; confirming it closes the group screen.
        assertEquals(group.getString(R.string.you_have_been_kick_out_group) + "Music Club", texts(told.findViewById(R.id.prompt)).get(0));
        told.findViewById(R.id.okbtn).performClick();
        waitUntil(group::isFinishing);
    }

    @Test
    public void aMemberTipsAMessageWithACoupon() throws Exception {
        // Alice's session is closed before the tipper logs in, so her message reaches the tipper
        // only as backlog and loginWithBacklog waits for it in the local store.
        try (OtherPhone alice = OtherPhone.login(server, "13800000001")) {
            say(alice, "Welcome, coupon fans");
        }
        GroupActivity group = enterGroup(loginWithBacklog("13800000002", "Welcome, coupon fans"), "Campus Hall");
        // On another member's message item_four_tv opens the tip dialog, while on the writer's own
        // message the same entry opens the likers list.
        press(message(room(group), "Welcome, coupon fans"), R.id.item_four_tv);
        GridView coupons = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.volume_gridView);
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.reward_tv).performClick();
        // The result may be shown in a new alert dialog, so each poll reads the latest one again
        // and allows for none at all.
        waitUntil(() -> {
            Dialog d = ShadowAlertDialog.getLatestAlertDialog();
            View result = d == null ? null : d.getWindow().findViewById(R.id.reward_result_tv);
            return result != null && texts(result).contains(group.getString(R.string.reward_success));
        });

        // Logs in as the writer through the API client, whose first coupon must now be the voucher
        // that was tipped.
        new UniversityInfo().getLogin("13800000001", "123456");
        assertEquals("Coffee voucher", new UniversityInfo().getMyVolumeList("1", 1).mUserList.get(0).title);
    }

    @Test
    public void aTipAboveTheBalanceSendsTheMemberToRecharge() throws Exception {
        try (OtherPhone alice = OtherPhone.login(server, "13800000001")) {
            say(alice, "Welcome, big spenders");
        }
        GroupActivity group = enterGroup(loginWithBacklog("13800000002", "Welcome, big spenders"), "Campus Hall");
        press(message(room(group), "Welcome, big spenders"), R.id.item_four_tv);
        GridView amounts = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.price_gridView);
        // The fourth amount tile (index 3) is above this member's balance, so the dialog shows
        // account_lack instead of sending, and good_tv from there opens recharge.
        amounts.performItemClick(amounts.getChildAt(3), 3, 3);
        Dialog lack = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(group.getString(R.string.account_lack), texts(lack.getWindow().findViewById(R.id.reward_result_tv)).get(0));
        lack.getWindow().findViewById(R.id.good_tv).performClick();
        next(RechargeActivity.class);
    }

    /** The tipper opens the full coupon list under a message that the writer sent to Campus Hall. */
    private MoreVolumeActivity couponList(String writer, String tipper) throws Exception {
        try (OtherPhone phone = OtherPhone.login(server, writer)) {
            say(phone, "Welcome, collectors");
        }
        GroupActivity group = enterGroup(loginWithBacklog(tipper, "Welcome, collectors"), "Campus Hall");
        press(message(room(group), "Welcome, collectors"), R.id.item_four_tv);
        GridView tiles = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.volume_gridView);
        // Tile index 2 of the coupon grid opens the full list instead of picking a coupon, as
        // next(MoreVolumeActivity) proves.
        tiles.performItemClick(tiles.getChildAt(2), 2, 2);
        return next(MoreVolumeActivity.class);
    }

    @Test
    public void aCouponAboveTheBalanceFromTheFullListSendsTheMemberToRecharge() throws Exception {
        // Writer and tipper are swapped against the next test; for this tipper the coupon at index
        // 1 of the full list is above the balance.
        MoreVolumeActivity more = couponList("13800000001", "13800000002");
        GridView coupons = more.findViewById(R.id.volume_gridView);
        coupons.performItemClick(coupons.getChildAt(1), 1, 1);
        Dialog lack = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(more.getString(R.string.account_lack), texts(lack.getWindow().findViewById(R.id.reward_result_tv)).get(0));
        lack.getWindow().findViewById(R.id.good_tv).performClick();
        next(RechargeActivity.class);
    }

    @Test
    public void aCouponTipThatCannotReachTheServerSaysSo() throws Exception {
        MoreVolumeActivity more = couponList("13800000002", "13800000001");
        GridView coupons = more.findViewById(R.id.volume_gridView);
        // For this tipper the first coupon is affordable, so the tip request is really sent.
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        String base = UniversityInfo.SERVER;
        int closedPort;
        // Binding port 0 and then closing the socket yields a local port with nothing listening,
        // so the request is refused at once instead of hanging.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // SERVER is a static field shared by every test, which is why finally puts the saved base
        // back.
        UniversityInfo.SERVER = "http://127.0.0.1:" + closedPort + "/index.php";
        try {
            ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.reward_tv).performClick();
            // The timeout toast is what the full coupon list shows when the request cannot
            // connect.
            waitUntil(() -> more.getString(R.string.timeout).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            UniversityInfo.SERVER = base;
        }
    }

    @Test
    public void theWriterSeesWhoLikedTheirMessage() throws Exception {
        try (OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
            View room = room(group);
            send(room, "Tip me");
            waitUntil(() -> chats(bob).size() == 1);
            // Bob likes the message twice with count 1 each, using the id the server gave it as
            // seen in Bob's copy; the row then shows 2/2.
            for (int i = 0; i < 2; i++) bob.post("group/api/praise", "groupid", "1", "messageid", chats(bob).get(0).getString("id"), "count", "1", "type", "0");
            waitUntil(() -> texts(message(room, "Tip me")).contains("2/2"));

            press(message(room, "Tip me"), R.id.item_four_tv);
            ViewZanPersonListActivity likers = next(ViewZanPersonListActivity.class);
            waitForText(likers, "Bob");
        }
    }

    @Test
    public void tappingTheLoadMoreRowUnderTheLikersKeepsTheScreen() throws Exception {
        try (OtherPhone carol = OtherPhone.login(server, "13800000003").online("1003")) {
            GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
            send(room(group), "Tip me");
            waitUntil(() -> chats(carol).size() == 1);
            // Carol sends 21 single likes, one more than the first page holds.
            for (int i = 0; i < 21; i++) carol.post("group/api/praise", "groupid", "1", "messageid", chats(carol).get(0).getString("id"), "count", "1", "type", "0");
            press(message(room(group), "Tip me"), R.id.item_four_tv);
            ViewZanPersonListActivity likers = next(ViewZanPersonListActivity.class);
            ListView list = likers.findViewById(R.id.list);
            // the first page of 20 likes, and the load-more row under it
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
            // The view for position 20 is built from the adapter rather than taken from the list,
            // as that row may be off screen; the test only checks that the screen is still open
            // after the click.
            list.performItemClick(list.getAdapter().getView(20, null, list), 20, list.getItemIdAtPosition(20));
            idle();
            assertFalse(likers.isFinishing());
        }
    }

    @Test
    public void aBulletinThatArrivesAfterTheMemberLeftIsDropped() throws Exception {
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        room(group);
        Fragment chat = chat(group);
        // The fragment's private mHandler is read by reflection, so a reply can be posted to it
        // after the screen is gone.
        android.os.Handler handler = org.robolectric.util.ReflectionHelpers.getField(chat, "mHandler");
        group.finish();
        // Finishing and idling detaches the chat fragment before the late reply is handled.
        idle();
        // the bulletin fetch that the room started answers only now
        android.os.Message late = handler.obtainMessage(11120, new UniversityInfo().newest("1"));
        handler.sendMessage(late);
        idle();
        // The handler has to drop the reply: the fragment stays detached, and an exception in
        // handling it would surface during idle() and fail the test.
        assertFalse(chat.isAdded());
    }

    @Test
    public void theBulletinHeaderShowsTheNewestAndOpensIt() {
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        View room = room(group);
        // The header shows the newest bulletin of the group; tapping it opens the detail screen
        // with that bulletin's id, 2 in the test data.
        waitUntil(() -> texts(room.findViewById(R.id.float_welcome_textView)).contains("Opening night"));
        room.findViewById(R.id.float_welcome_textView).performClick();
        MovingDetailActivity detail = next(MovingDetailActivity.class);
        assertEquals(2, detail.getIntent().getIntExtra("bulletinid", 0));
    }

    @Test
    public void membersWatchTheLiveRoomOfALiveAnnouncement() throws Exception {
        try (OtherPhone alice = OtherPhone.login(server, "13800000001")) {
            // Alice publishes an announcement with a room_uid, which then becomes the header text
            // of Campus Hall.
            alice.post("group/api/publisAnnoucement", "groupid", "1", "title", "Live from the hall", "room_uid", "1001");
        }
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        View room = room(group);
        waitUntil(() -> texts(room.findViewById(R.id.float_welcome_textView)).contains("Live from the hall"));
        // Seen by a member other than the publisher, the floating background is hidden and
        // liveNoDataIv is shown instead.
        assertEquals(View.GONE, room.findViewById(R.id.float_bg).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.liveNoDataIv).getVisibility());
    }

    @Test
    public void theHostGoesLiveFromTheChatRoom() throws Exception {
        try (OtherPhone alice = OtherPhone.login(server, "13800000001")) {
            alice.post("group/api/publisAnnoucement", "groupid", "1", "title", "Live from the hall", "room_uid", "1001");
        }
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        View room = room(group);
        waitUntil(() -> texts(room.findViewById(R.id.float_welcome_textView)).contains("Live from the hall"));
        room.findViewById(R.id.chat_box_btn_add).performClick();
        // For the publisher the extra panel shows the live entry.
        assertEquals(View.VISIBLE, room.findViewById(R.id.live_text_Layout).getVisibility());
        room.findViewById(R.id.chat_box_expra_btn_live).performClick();
        RecordingCameraActivity live = next(RecordingCameraActivity.class);
        // The recording screen gets the newest bulletin's id as roomId, read back from the server
        // through UniversityInfo.newest("1").
        assertEquals(new UniversityInfo().newest("1").id, live.getIntent().getIntExtra("roomId", -1));
    }

    @Test
    public void aVideoMessageIsSentAndPlaysFullScreen() throws Exception {
        try (OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
            try (FileOutputStream out = new FileOutputStream(clip)) {
                // The clip holds 1024 zero bytes; its 3000 ms duration and a thumbnail frame are
                // registered with ShadowMediaMetadataRetriever for its path, so reading its
                // metadata succeeds.
                out.write(new byte[1024]);
            }
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaMetadataRetriever.addFrame(clip.getPath(), -1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

            GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
            View room = room(group);
            room.findViewById(R.id.chat_box_btn_add).performClick();
            room.findViewById(R.id.chat_box_expra_btn_camera).performClick();
            // The camera entry starts a recorder for a result, and the clip's path goes back to
            // the group screen in intent_path.
            Intent recorder = shadowOf(group).getNextStartedActivityForResult().intent;
            shadowOf(group).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("intent_path", clip.getPath()));
            waitUntil(() -> chats(bob).size() == 1);
            String url = chats(bob).get(0).getJSONObject("video").getString("url");
            assertTrue(url, url.startsWith("http://"));

            // ShadowMediaPlayer needs media info for the uploaded URL before the player can
            // prepare it; 3000 ms matches the clip's registered duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
            ListView list = room.findViewById(R.id.list);
            // Same scroll-and-idle polling as message(), but on the last child, since a video row
            // has no text to search for.
            waitUntil(() -> {
                list.setSelection(list.getCount() - 1);
                idle();
                return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_talk_msg_info_msg_video).getVisibility() == View.VISIBLE;
            });
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_talk_msg_info_msg_video).performClick();
            VideoStartActivity player = next(VideoStartActivity.class);
            assertEquals(url, player.getIntent().getStringExtra("url"));
            waitUntil(() -> ((VideoView) player.findViewById(R.id.videoPlayer)).isPlaying());
        }
    }

    @Test
    public void messagesOfMembersNearbyAreMarked() throws Exception {
        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            // Bob's stored position and the device position set below differ by 0.0001 degree in
            // both latitude and longitude, so his message is marked and its name view becomes
            // selected.
            bob.post("user/api/updateLocation", "lat", "31.2304", "lng", "121.4737", "groupid", "1");
            say(bob, "I am in the hall");
        }
        System.setProperty("baidu.lat", "31.2305");
        System.setProperty("baidu.lng", "121.4738");
        try {
            GroupActivity group = enterGroup(loginWithBacklog("13800000001", "I am in the hall"), "Campus Hall");
            View room = room(group);
            waitUntil(() -> message(room, "I am in the hall").findViewById(R.id.name).isSelected());
        } finally {
            // LocationUserId's static list is emptied together with the properties, so no nearby
            // marks carry into later tests.
            LocationUserId.setList(Collections.emptyList());
            System.clearProperty("baidu.lat");
            System.clearProperty("baidu.lng");
        }
    }
}
