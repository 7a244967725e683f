/*
 * Exercises vote 1 in Campus Hall from the vote tab: the summary with its counts and countdown,
 * picking a side, the chat's input, and the action sheet a long press on a chat message opens.
 * Most cases log in one user through voteTab and make another user act on the server through as or
 * say. They then wait with voteChat until the chat SDK holds that message, press it and check the
 * sheet's entries. Outcomes are read back with vote(), whose type is the side the logged-in user
 * holds (1 after support_first, 2 after switching) and whose otherInfo carries vote counts.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.talritro.ui.faceshow.FaceShowCommentActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The group's two-sided vote: the newest vote, picking a side, the vote chat, voting
 * for a speaker and seeing who voted, giving votes, switching sides, commenting on a message.
 */
public class VoteTest extends VoteCase {

    @Test
    public void seesTheNewestVoteAndItsCountdown() {
        View tab = voteTab("13800000002");
        assertTrue(texts(tab.findViewById(R.id.beforeLayout)).containsAll(List.of(
                "Which make the better campus pet?", "Side A votes: 3", "Side B votes: 2")));
        String left = ((TextView) tab.findViewById(R.id.left_time)).getText().toString();
        // The countdown changes with the clock, so only its shape is checked: digits, a non-digit
        // unit, a space, then hh:mm:ss.
        assertTrue(left, left.matches("\\d+\\D+ \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void picksSideAAndEntersTheVoteChat() {
        View tab = voteTab("13800000001");
        tab.findViewById(R.id.support_first).performClick();
        waitUntil(() -> tab.findViewById(R.id.rootlayout).getVisibility() == View.VISIBLE);
        // Side A on the server is type 1, the side support_first picks.
        assertEquals(1, vote().type);
    }

    @Test
    public void aRefusedSideIsNotTakenAsChosen() throws Exception {
        View tab = voteTab("13800000001");
        // The same user takes side A on the server after the tab has loaded, so the tab still
        // offers side B and the server refuses it.
        as("13800000001", "group/api/voteChoose", "voteid", "1", "groupid", "1", "type", "1");
        tab.findViewById(R.id.support_sencond).performClick();
        waitUntil(() -> "you are on the other side already".equals(ShadowToast.getTextOfLatestToast()));
        // Counting toasts here lets the second tap be checked for a fresh refusal toast, not the
        // one already shown.
        int toasts = ShadowToast.shownToastCount();
        tab.findViewById(R.id.support_sencond).performClick();
        idle();
        // Neither refused tap may open the vote chat, and the server still holds side A.
        assertTrue(tab.findViewById(R.id.rootlayout).getVisibility() != View.VISIBLE);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(1, vote().type);
    }

    @Test
    public void theEmojiDeleteKeyTakesBackATypedBracket() {
        View tab = voteTab("13800000001");
        tab.findViewById(R.id.support_first).performClick();
        waitUntil(() -> tab.findViewById(R.id.rootlayout).getVisibility() == View.VISIBLE);
        EditText box = tab.findViewById(R.id.chat_box_edit_keyword);
        box.setText("Cats win :]");
        // The cursor goes to the end so the delete key acts on the last typed character.
        box.setSelection(box.length());
        tab.findViewById(R.id.emotion_btn).performClick();
        idle();
        GridView emoji = tab.findViewById(R.id.emoji_grid);
        // The last cell of the emoji grid is its delete key; one click takes off only the trailing
        // bracket and leaves the colon.
        int delete = emoji.getAdapter().getCount() - 1;
        emoji.performItemClick(emoji.getChildAt(delete), delete, delete);
        assertEquals("Cats win :", box.getText().toString());
    }

    @Test
    public void theCameraIsHandedAUriThatItMayWrite() throws Exception {
        View tab = voteTab("13800000002");
        tab.findViewById(R.id.support_first).performClick();
        waitUntil(() -> tab.findViewById(R.id.RelativeLayout1).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.chat_box_expra_btn_camera).performClick();
        android.app.Activity group = (android.app.Activity) tab.getContext();
        android.content.Intent camera = org.robolectric.Shadows.shadowOf(group).getNextStartedActivityForResult().intent;
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Android stops a file:// Uri from leaving the app (FileUriExposedException)
        assertEquals("content", output.getScheme());
        // Opening an output stream through the content resolver and writing one byte shows the Uri
        // can really be written, not just that it is well formed.
        try (java.io.OutputStream out = group.getContentResolver().openOutputStream(output)) {
            out.write(1);
        }
    }

    @Test
    public void speakerSendsInTheVoteChat() {
        View tab = voteTab("13800000002");
        tab.findViewById(R.id.support_first).performClick();
        waitUntil(() -> tab.findViewById(R.id.RelativeLayout1).getVisibility() == View.VISIBLE);
        EditText box = tab.findViewById(R.id.chat_box_edit_keyword);
        box.setText("Cats keep the mice away");
        // The message is sent through the keyboard's send action on the box.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ListView list = tab.findViewById(R.id.list);
        waitUntil(() -> {
            // The wait ends only when the list's last row is this text and its send state has
            // reached 1, so a row shown before the server confirms does not pass.
            TCMessage last = (TCMessage) list.getItemAtPosition(list.getCount() - 1);
            return last.getSendState() == 1 && "Cats keep the mice away".equals(last.getTextMessageBody().getContent());
        });
        // The chat SDK's store for vote 1 must end with the same message, so it was saved as well
        // as shown.
        List<TCMessage> stored = TCChatManager.getInstance().getMessageListByVoteID(-1, "1", 20, "1");
        assertEquals("Cats keep the mice away", stored.get(stored.size() - 1).getTextMessageBody().getContent());
    }

    @Test
    public void votesForASpeakerAndSeesWhoVoted() throws Exception {
        View tab = voteTab("13800000001");
        say("13800000002", "1", "Cats keep the mice away");
        voteChat(tab, "Cats keep the mice away");
        // deleteBtn on the sheet casts a vote for the message's speaker; side A's count goes from
        // the 3 the summary shows to 4.
        press(tab, "Cats keep the mice away").findViewById(R.id.deleteBtn).performClick();
        waitUntil(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, vote().otherInfo.acount);

        Dialog sheet = press(tab, "Cats keep the mice away");
        // A second press opens a new sheet whose gallery entry now reads Who voted and leads to
        // the list of voters.
        assertEquals("Who voted", ((TextView) sheet.findViewById(R.id.gallery)).getText().toString());
        sheet.findViewById(R.id.gallery).performClick();
        waitForText(next(LookVoterActivity.class), "Alice");
    }

    @Test
    public void speakerGivesVotesToAnotherSpeakerOfTheSide() throws Exception {
        // Making uid 1001 a voter of type 1 on the server before the tab loads is what makes the
        // sheet offer Give votes on a side-A message.
        as("13800000001", "group/api/setVoter", "groupid", "1", "fuid", "1001", "action", "1", "type", "1");
        View tab = voteTab("13800000002");
        say("13800000001", "1", "Cats sleep all day");
        voteChat(tab, "Cats sleep all day");
        Dialog sheet = press(tab, "Cats sleep all day");
        assertEquals("Give votes", ((TextView) sheet.findViewById(R.id.mutinyeBtn)).getText().toString());
        sheet.findViewById(R.id.mutinyeBtn).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.nameEdit)).setText("2");
        count.findViewById(R.id.okBtn).performClick();
        // The server is polled until the gift shows in votecount.
        waitUntil(() -> vote().otherInfo.votecount == 1);
    }

    @Test
    public void aSpeakerOfSideBGivesVotesToo() throws Exception {
        // The same set-up with type 2 for side B; this user enters the chat through
        // support_sencond, so the message is on the user's own side.
        as("13800000001", "group/api/setVoter", "groupid", "1", "fuid", "1001", "action", "1", "type", "2");
        View tab = voteTab("13800000003");
        say("13800000001", "2", "Dogs are loyal");
        voteChat(tab, "Dogs are loyal", R.id.support_sencond);
        press(tab, "Dogs are loyal").findViewById(R.id.mutinyeBtn).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.nameEdit)).setText("1");
        count.findViewById(R.id.okBtn).performClick();
        waitUntil(() -> vote().otherInfo.votecount == 1);
    }

    @Test
    public void switchesToTheOtherSide() throws Exception {
        View tab = voteTab("13800000001");
        say("13800000003", "2", "Dogs guard the hall");
        voteChat(tab, "Dogs guard the hall");
        Dialog sheet = press(tab, "Dogs guard the hall");
        // A side-B message seen by a side-A member offers Switch side in the mutinyeBtn slot that
        // shows Give votes in the speaker cases.
        assertEquals("Switch side", ((TextView) sheet.findViewById(R.id.mutinyeBtn)).getText().toString());
        sheet.findViewById(R.id.mutinyeBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // Confirming the dialog moves the user to side 2 on the server.
        waitUntil(() -> vote().type == 2);
    }

    @Test
    public void commentsOnAVoteMessage() throws Exception {
        View tab = voteTab("13800000001");
        say("13800000002", "1", "Cats keep the mice away");
        voteChat(tab, "Cats keep the mice away");
        press(tab, "Cats keep the mice away").findViewById(R.id.send_comment).performClick();
        FaceShowCommentActivity comments = next(FaceShowCommentActivity.class);
        ((TextView) comments.findViewById(R.id.comment_edit_box)).setText("Agreed, cats win");
        comments.findViewById(R.id.comment_btn).performClick();
        waitUntil(() -> texts(comments.findViewById(R.id.rv_content)).contains("Agreed, cats win"));
    }

    @Test
    public void aSpeakerCannotSwitchSides() throws Exception {
        View tab = voteTab("13800000002");
        say("13800000003", "2", "Dogs guard the hall");
        voteChat(tab, "Dogs guard the hall");
        // This user speaks for side A, so confirming the switch is refused with a toast at once
        // and the side stays 1.
        press(tab, "Dogs guard the hall").findViewById(R.id.mutinyeBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals("Speakers cannot switch sides", ShadowToast.getTextOfLatestToast());
        assertEquals(1, vote().type);
    }

    @Test
    public void noFourthSideSwitch() throws Exception {
        // The user takes side A and calls pianbian three times on the server, which leaves side B
        // chosen; the fourth switch, from the sheet, must then be refused.
        as("13800000001", "group/api/voteChoose", "voteid", "1", "groupid", "1", "type", "1");
        for (int i = 0; i < 3; i++) as("13800000001", "group/api/pianbian", "voteid", "1");
        View tab = voteTab("13800000001");
        say("13800000002", "1", "Cats keep the mice away");
        voteChat(tab, "Cats keep the mice away", R.id.support_sencond);
        press(tab, "Cats keep the mice away").findViewById(R.id.mutinyeBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals("You cannot switch sides any more", ShadowToast.getTextOfLatestToast());
        assertEquals(2, vote().type);
    }
}
