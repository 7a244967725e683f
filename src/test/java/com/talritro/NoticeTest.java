/*
 * Drives the running app as Alice while other users act through OtherPhone sessions against the
 * same stub server, then checks what reaches her: a system notification and an unread count for a
 * group message, a stored and announced friend request, a stored tip with a changed balance, and
 * the badge number after she opens the group. Each case starts from alice(), so the other phone
 * acts only once the home list is drawn and the chat manager holds a notify listener. refreshedRow
 * forces a pull to refresh and builds the row anew from the adapter, so polling it sees the latest
 * data.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.thinkchatsdk.SharedStorage;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.talritro.db.DBHelper;
import com.talritro.db.ZanMessageTable;
import com.talritro.entity.ZanChat;
import com.talritro.global.Common;
import com.talritro.widget.MyPullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** What reaches the running app: messages and notices pushed by the server, the push alias and the launcher badge. */
public class NoticeTest extends AppTest {

    /** Alice on the home list, logged in to the chat server. */
    private MainActivity alice() {
        MainActivity main = loginAs("13800000001", "123456");
        waitForText(main, "Campus Hall");
        // Waiting on the notify listener as well as on the list keeps later posts from going out
        // before the app's chat side is listening.
        waitUntil(() -> TCChatManager.getInstance().getNotifyListenser() != null);
        return main;
    }

    /** Bob says something in Campus Hall from his phone; answers the stored message. */
    private JSONObject bobSays(String text) throws Exception {
        // Only Bob's HTTP session is used; online() is never called, so close() has no chat
        // connection to drop. Each distinct text gets its own tag from its hash.
        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            return bob.post("message/api/sendMessage", "typechat", "200", "toid", "1", "typefile", "1",
                    "content", text, "tag", "t-" + text.hashCode());
        }
    }

    /** The home list's row of that group, as drawn after a pull to refresh. */
    private static View refreshedRow(MainActivity main, String name) {
        MyPullToRefreshListView container = main.findViewById(R.id.container);
        // Passing 3 to the state handler is how this helper triggers the refresh that the row is
        // read after.
        main.onChangeState(container, 3);
        ListView list = container.getList();
        // getView with a null convertView builds a fresh row for each position, so the texts come
        // from the adapter's current data and not from a recycled view.
        waitUntil(() -> !main.isFinishing() && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aGroupMessageIsNotifiedAndCountedOnItsRow() throws Exception {
        MainActivity main = alice();
        Thread.sleep(3100); // past the batching of the backlog that follows the login
        // The expected count is taken before Bob posts. With no session for group 1 yet it is 1;
        // with 2 unread already, the row must then show 3.
        TCSession earlier = TCChatManager.getInstance().getSessionByID("1", 200);
        int unread = earlier == null ? 1 : earlier.getUnreadCount() + 1;
        bobSays("Anyone at the hall?");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the group id's hash, which for "1" is 49. Waiting on it keeps the
        // assertions from running before the push has been shown.
        waitUntil(() -> shadowOf(nm).getNotification("1".hashCode()) != null);
        Notification shown = shadowOf(nm).getNotification("1".hashCode());
        assertEquals("Campus Hall", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Anyone at the hall?", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("android.resource://com.talritro/" + R.raw.push_message_voice), shown.sound);
        // Each poll refreshes the list and rebuilds the row, so the count is read only once it is
        // visible.
        waitUntil(() -> refreshedRow(main, "Campus Hall").findViewById(R.id.count).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(unread), ((TextView) refreshedRow(main, "Campus Hall").findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void aFriendRequestIsStoredAndAnnounced() throws Exception {
        MainActivity main = alice();
        // The time is taken before Carol's request, so an older stored notice from Carol cannot
        // satisfy the wait below.
        long sent = System.currentTimeMillis();
        try (OtherPhone carol = OtherPhone.login(server, "13800000003")) {
            carol.post("user/api/applyAddFriend", "fuid", "1001");
        }
        // queryNotifyList is checked for null before it is streamed, since it may be empty of a
        // list while nothing has arrived.
        waitUntil(() -> TCChatManager.getInstance().queryNotifyList() != null && TCChatManager.getInstance().queryNotifyList().stream()
                .anyMatch(n -> n.getType() == 10001 && n.getUser().getName().equals("Carol") && n.getTime() >= sent));
        // The broadcast and the notification are awaited separately; each may come after the
        // stored notice.
        waitUntil(() -> broadcasts("com.talritro.intent.action.ACTION_NOTIFY_SYSTEM_MESSAGE") > 0);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).getNotification(MainActivity.NOTION_ID) != null);
        assertEquals("Carol wants to be your friend", shadowOf(nm).getNotification(MainActivity.NOTION_ID).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aTipOnAMessageIsCountedAndTheBalanceKept() throws Exception {
        MainActivity main = alice();
        String messageId;
        // The message is sent from a second session of Alice's own account, so that the server has
        // a message id to tip.
        try (OtherPhone alicesPhone = OtherPhone.login(server, "13800000001")) {
            messageId = alicesPhone.post("message/api/sendMessage", "typechat", "200", "toid", "1", "typefile", "1",
                    "content", "Tea at five", "tag", "t-tea").getString("id");
        }
        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            bob.post("group/api/praise", "groupid", "1", "messageid", messageId, "count", "2", "type", "0");
        }
        ZanMessageTable tips = new ZanMessageTable(DBHelper.getInstance(main).getReadableDatabase());
        // The tip row appears in the local table only after the push is handled, so it is polled
        // before it is read.
        waitUntil(() -> tips.query("1", messageId) != null);
        ZanChat tip = tips.query("1", messageId);
        assertEquals(1, tip.messageCount);
        waitUntil(() -> Common.getLoginResult(main).price == 102);
    }

    @Test
    public void thePushAliasIsTheUserAndEnteringAGroupTakesItsUnreadOffTheBadge() throws Exception {
        MainActivity main = alice();
        assertEquals("1001", JPushInterface.getRecordedAlias());
        // The badge is preset to 3. commit writes synchronously, so the value is in place before
        // Bob posts.
        SharedStorage.getCoreSharedPreferences(main).edit().putInt("badger_number_key", 3).commit();
        bobSays("Doors open at seven");
        waitUntil(() -> refreshedRow(main, "Campus Hall").findViewById(R.id.count).getVisibility() == View.VISIBLE);
        TextView count = refreshedRow(main, "Campus Hall").findViewById(R.id.count);
        int unread = Integer.parseInt(count.getText().toString());
        ListView list = ((MyPullToRefreshListView) main.findViewById(R.id.container)).getList();
        // Position 1 is tapped with a null view, as this case expects the Campus Hall row there.
        list.performItemClick(null, 1, 1);
        next(GroupActivity.class);
        // Opening the group takes its unread count off the badge: with 1 unread the stored badge
        // must read 2.
        assertEquals(3 - unread, SharedStorage.getCoreSharedPreferences(main).getInt("badger_number_key", 0));
    }
}
