package com.talritro;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cynora.thinkchatsdk.TCChatManager;
import com.talritro.entity.VoteItem;
import com.talritro.fragment.VoteFragment;
import com.talritro.net.UniversityException;
import com.talritro.net.UniversityInfo;

import org.robolectric.shadows.ShadowDialog;

/** Steps the vote, canvass and topic tests share: Campus Hall's vote tab, its chat, other users' doings. */
public abstract class VoteCase extends AppTest {

    /** Taps (or ticks) the shown row with that text, once the list shows it. */
    static void tapShownRow(ListView list, String text) {
        waitUntil(() -> shownRow(list, text) != null);
        View row = shownRow(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Logs in from the launcher, enters Campus Hall and opens its vote tab; returns the tab's view. */
    View voteTab(String phone) {
        GroupActivity group = enterGroup(loginAs(phone, "123456"), "Campus Hall");
        ((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(1);
        waitForText(group, "Cats or dogs?");
        for (Fragment f : group.getSupportFragmentManager().getFragments()) {
            if (f instanceof VoteFragment) return f.getView();
        }
        throw new AssertionError("no vote tab");
    }

    /** Opens the vote tab's menu (the title bar's right button). */
    static Dialog voteMenu(View tab) {
        ((Activity) tab.getContext()).findViewById(R.id.right_btn_ll).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The vote as the logged-in user sees it on the server. */
    static VoteItem vote() {
        try {
            return new UniversityInfo().voteNewest("1").voteItem;
        } catch (UniversityException e) {
            throw new AssertionError(e);
        }
    }

    /** Done by another user on that user's own phone. */
    static void as(String phone, String path, String... pairs) throws Exception {
        OtherPhone.login(server, phone).post(path, pairs);
    }

    /** A speaker's message in vote 1's chat, as the app sends it. */
    static void say(String phone, String team, String text) throws Exception {
        as(phone, "message/api/sendMessage", "typechat", "200", "toid", "1", "typefile", "1", "content", text,
                "tag", java.util.UUID.randomUUID().toString(), "fromextend", "{\"team\":\"" + team + "\"}",
                "toextend", "{\"voteid\":\"1\"}");
    }

    /** Waits until the chat server has delivered the vote chat message, then picks side A: the vote chat opens. */
    static void voteChat(View tab, String message) {
        voteChat(tab, message, R.id.support_first);
    }

    /** The same, with the support button of the user's side. */
    static void voteChat(View tab, String message, int support) {
        waitUntil(() -> TCChatManager.getInstance().getMessageListByVoteID(-1, "1", 20, "1").stream()
                .anyMatch(m -> message.equals(m.getTextMessageBody().getContent())));
        tab.findViewById(support).performClick();
        waitUntil(() -> tab.findViewById(R.id.rootlayout).getVisibility() == View.VISIBLE);
    }

    /** Long-presses the vote chat message with that text; returns the action sheet. */
    static Dialog press(View tab, String text) {
        ListView list = tab.findViewById(R.id.list);
        waitUntil(() -> shownRow(list, text) != null);
        shownRow(list, text).findViewById(R.id.chat_talk_msg_info).performLongClick();
        return ShadowDialog.getLatestDialog();
    }
}
