/*
 * Follows votes, canvassing and topic details through the screens, using the VoteCase helpers as,
 * voteTab, voteMenu, vote and tapShownRow. Server actions by one user are posted first with as,
 * then another user logs in, opens the me tab of Campus Hall and follows the topic list to the
 * detail screen, where the other user's name must appear. Moving a vote's end is checked both on
 * the screen and against the server's stored vote.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talritro.fragment.MeFragment;
import com.talritro.global.FeatureFunction;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My votes, my canvass records and the topic details, reached from the me tab and the group menus. */
public class TopicTest extends VoteCase {

    /** From the me tab of Campus Hall: the topic list of that row (my votes or my canvassing), tapped on the vote. */
    void myTopic(String phone, int row) {
        // Any me-page row id can be passed; each leads to a topic list in which the vote is
        // tapped.
        GroupActivity group = enterGroup(loginAs(phone, "123456"), "Campus Hall");
        clickText(group, "Me");
        for (Fragment f : group.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) f.getView().findViewById(row).performClick();
        }
        tap(next(TopicListActivity.class), "Cats or dogs?");
    }

    /** Taps the shown row with that text in the screen's list. */
    static void tap(android.app.Activity screen, String text) {
        tapShownRow(screen.findViewById(R.id.list), text);
    }

    @Test
    public void seesWhoVotedForMe() throws Exception {
        // Alice picks the vote's type, then votes for user 1002, so Bob's "vote me" tab must list
        // her.
        as("13800000001", "group/api/voteChoose", "voteid", "1", "groupid", "1", "type", "1");
        as("13800000001", "group/api/vote", "voteid", "1", "fuid", "1002");
        myTopic("13800000002", R.id.voteLayout);
        MyVoteActivity votes = next(MyVoteActivity.class);
        ((TextView) votes.findViewById(R.id.menuLayout).findViewById(MyVoteActivity.VOTE_ME)).performClick();
        waitForText(votes, "Alice");
    }

    @Test
    public void seesWhoAnsweredMyCanvass() throws Exception {
        // Alice supports user 1002 in the vote, which Bob's canvass records then show.
        as("13800000001", "group/api/support", "voteid", "1", "fuid", "1002");
        myTopic("13800000002", R.id.canvassLayout);
        waitForText(next(MyCanvassActivity.class), "Alice");
    }

    @Test
    public void theCreatorMovesTheEndOfTheVote() {
        // Only the vote's creator gets the menu item used below.
        View tab = voteTab("13800000001");
        voteMenu(tab).findViewById(R.id.mutinyeBtn).performClick();
        tap(next(TopicListActivity.class), "Cats or dogs?");
        TopicDetailActivity detail = next(TopicDetailActivity.class);
        waitForText(detail, "Bob");

        TextView end = detail.findViewById(R.id.end_time);
        end.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2020, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(detail.getString(R.string.choose_pass_time), ShadowToast.getTextOfLatestToast());
        end.performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2031, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        detail.findViewById(R.id.submitBtn).performClick();
        // The stored end is compared with the shown end's timestamp divided by 1000, so the wait
        // ends only when the server holds exactly the picked time.
        waitUntil(() -> vote().endtime == FeatureFunction.getTimeStamp(end.getText().toString()) / 1000);
        assertEquals("2031-01-01", end.getText().toString().substring(0, 10));
    }

    @Test
    public void opensATopicOfTheChatRoom() {
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        group.findViewById(R.id.right_btn_ll).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The history row of the group menu opens the chat room's topic list.
        menu.findViewById(R.id.history_btn).performClick();
        tap(next(TopicListActivity.class), "Opening night");
        waitForText(next(ChatTopicDetail.class), "Campus Hall opens on Friday at 7 pm.");
    }
}
