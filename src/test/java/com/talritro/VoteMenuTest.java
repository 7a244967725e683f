/*
 * Drives each entry of the vote tab's title-bar menu in Campus Hall and checks where it leads,
 * using the shared VoteCase steps to log in, open the tab and pop the menu dialog. The ended-vote
 * cases call endVote on the server before voteTab, so the tab loads the vote already over. Results
 * are read from toasts, from the activities the clicks start and from the server's own lists.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talritro.net.UniversityInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The vote menu of the group screen: applying to speak, rules, topic, course,
 * history, rankings; and what an ended vote refuses.
 */
public class VoteMenuTest extends VoteCase {

    /** Vote 1 ended a minute ago: its creator moved the end time. */
    static void endVote() throws Exception {
        // The end time is sent in seconds, hence the division by 1000, and 60 seconds back puts it
        // one minute in the past.
        as("13800000001", "group/api/setVoteEndtime", "voteid", "1",
                "endtime", String.valueOf(System.currentTimeMillis() / 1000 - 60));
    }

    @Test
    public void appliesToBeASpeaker() throws Exception {
        voteMenu(voteTab("13800000001")).findViewById(R.id.applyBtn).performClick();
        ApplyVotePersonActivity apply = next(ApplyVotePersonActivity.class);
        // No reason has been typed yet, so this first tap is refused with a toast and the form
        // stays open.
        apply.findViewById(R.id.applyBtn).performClick();
        assertEquals("Please say why you should speak", ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.groupb).performClick();
        ((EditText) apply.findViewById(R.id.description)).setText("I walk a dog every day");
        apply.findViewById(R.id.applyBtn).performClick();
        // The form finishes only after the server has answered, so the toast and the server list
        // are read after this wait.
        waitUntil(apply::isFinishing);
        assertEquals("Application sent", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", new UniversityInfo().getApplyVotePersonList("1").mApplyList.get(0).uid);
    }

    @Test
    public void voteMenuOpensRulesTopicCourseHistoryAndRanking() {
        View tab = voteTab("13800000002");
        voteMenu(tab).findViewById(R.id.sendType).performClick();
        ViewGroup root = next(VoteRuleActivity.class).findViewById(R.id.rootlayout);
        // The rule page's WebView is taken as the last child of the root layout, so a view added
        // after it would break this lookup.
        WebView page = (WebView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(UniversityInfo.SERVER + "/group/wap/rule", shadowOf(page).getLastLoadedUrl());

        voteMenu(tab).findViewById(R.id.camera).performClick();
        waitForText(next(ViewTopicActivity.class), "Which make the better campus pet?");

        voteMenu(tab).findViewById(R.id.deleteBtn).performClick();
        // No course is set for the group in this case, so the course entry only toasts.
        assertEquals("The course has not been set", ShadowToast.getTextOfLatestToast());

        voteMenu(tab).findViewById(R.id.mutinyeBtn).performClick();
        waitForText(next(TopicListActivity.class), "Cats or dogs?");

        voteMenu(tab).findViewById(R.id.history_btn).performClick();
        waitForText(next(ZanRankingActivity.class), "Carol");
    }

    @Test
    public void aCourseOnASecureSiteOpensAsAPage() throws Exception {
        // Setting ordercourse first makes the same course entry start a WebViewActivity with that
        // address as its url extra.
        as("13800000001", "group/api/setting", "groupid", "1", "ordercourse", "https://course.example/hall");
        voteMenu(voteTab("13800000002")).findViewById(R.id.deleteBtn).performClick();
        assertEquals("https://course.example/hall", next(WebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void anEndedVoteRefusesSpeakerApplications() throws Exception {
        endVote();
        View tab = voteTab("13800000001");
        assertEquals("The vote is over", ((TextView) tab.findViewById(R.id.left_time)).getText().toString());
        voteMenu(tab).findViewById(R.id.applyBtn).performClick();
        ApplyVotePersonActivity apply = next(ApplyVotePersonActivity.class);
        ((EditText) apply.findViewById(R.id.description)).setText("I walk a dog every day");
        apply.findViewById(R.id.applyBtn).performClick();
        assertEquals("This vote has ended", ShadowToast.getTextOfLatestToast());
        // A null applicant list for vote 1 shows that the refused application was not stored.
        assertNull(new UniversityInfo().getApplyVotePersonList("1").mApplyList);
    }

    @Test
    public void anEndedVoteChatTakesNoMessagesSideSwitchesOrComments() throws Exception {
        endVote();
        View tab = voteTab("13800000002");
        say("13800000003", "2", "Dogs guard the hall");
        voteChat(tab, "Dogs guard the hall");
        // RelativeLayout1, the layout the sending cases in VoteTest wait for before typing, stays
        // hidden in an ended vote's chat.
        assertEquals(View.GONE, tab.findViewById(R.id.RelativeLayout1).getVisibility());
        Dialog sheet = press(tab, "Dogs guard the hall");
        // The sheet hides its mutinyeBtn and sendType entries for an ended vote, while
        // send_comment still takes a click and answers with the ended-vote toast.
        assertEquals(View.GONE, sheet.findViewById(R.id.mutinyeBtn).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.sendType).getVisibility());
        sheet.findViewById(R.id.send_comment).performClick();
        assertEquals("This vote has ended", ShadowToast.getTextOfLatestToast());
    }
}
