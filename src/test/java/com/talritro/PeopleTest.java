/*
 * Exercises the people screens of a logged-in user in Campus Hall through the PeopleAppTest
 * helpers: tabs and me-page rows are tapped, rows are found by their text, and each opened screen
 * is picked up with next. Server state is read directly with UniversityInfo next to the screens,
 * for the friend list after a removal and for the block list after blocking and unblocking. Fans
 * are made beforehand by posting fansLogin with an invite code from OtherPhone instances that
 * never log in and only need HTTP.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talritro.fragment.MenberFragment;
import com.talritro.fragment.MyFriendFragment;
import com.talritro.net.UniversityInfo;
import com.talritro.widget.MyPullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group members, friends, a profile, report and block, fans. */
public class PeopleTest extends PeopleAppTest {

    @Test
    public void theMembersTabListsTheGroupAndOpensAMembersProfile() {
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        ListView members = tab(group, "Members", MenberFragment.class);
        // Waiting for Bob shows the member list has loaded before Carol's row is searched for and
        // tapped.
        waitUntil(() -> row(members, "Bob") != null);
        clickRow(members, "Carol");
        ProfileActivity carol = next(ProfileActivity.class);
        waitForText(carol, "Football");
        assertEquals("Carol", ((TextView) carol.findViewById(R.id.nickname)).getText().toString());
        assertEquals("Campus Hall", ((TextView) carol.findViewById(R.id.professional)).getText().toString());
        // The add button shows because, in this case's data, Carol is not among Alice's friends.
        assertEquals(View.VISIBLE, carol.findViewById(R.id.addBtn).getVisibility());
    }

    @Test
    public void aClosedFriendListStopsListening() {
        meRow(enterGroup(loginAs("13800000001", "123456"), "Campus Hall"), R.id.friendLayout);
        MyFriendActivity friends = next(MyFriendActivity.class);
        // finish followed by idle lets the screen's teardown run before the registration is
        // checked.
        friends.finish();
        idle();
        assertFalse(stillRegistered(friends));
    }

    @Test
    public void friendsShowOnTheTabAndTheMePageAndCanBeRemoved() throws Exception {
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        // Bob must first appear on the Friends tab; the same friend is then opened from the me
        // page's list.
        waitUntil(() -> row(tab(group, "Friends", MyFriendFragment.class), "Bob") != null);
        meRow(group, R.id.friendLayout);
        MyFriendActivity friends = next(MyFriendActivity.class);
        clickRow(((MyPullToRefreshListView) friends.findViewById(R.id.container)).getList(), "Bob");
        ProfileActivity bob = next(ProfileActivity.class);
        // The profile fills in asynchronously, so the delete button is awaited before it is
        // tapped.
        waitUntil(() -> bob.findViewById(R.id.deleteBtn).getVisibility() == View.VISIBLE);
        bob.findViewById(R.id.deleteBtn).performClick();
        waitUntil(() -> bob.findViewById(R.id.addBtn).getVisibility() == View.VISIBLE);
        // The removal is confirmed on the server, not only by the add button coming back.
        assertFalse(names(new UniversityInfo().getFriendList().mUserList).contains("Bob"));
    }

    @Test
    public void aMemberIsReportedBlockedAndUnblocked() throws Exception {
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        clickRow(tab(group, "Members", MenberFragment.class), "Carol");
        ProfileActivity carol = next(ProfileActivity.class);
        waitForText(carol, "Football");
        // The profile's right button opens a dialog whose sendType row leads to the report screen;
        // the camera row, used below, blocks the user.
        carol.findViewById(R.id.rightBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sendType).performClick();
        JubaoActivity report = next(JubaoActivity.class);
        ((EditText) report.findViewById(R.id.remark)).setText("rude in the chat");
        report.findViewById(R.id.applyBtn).performClick();
        // The report screen closes itself once the report is accepted, which marks it as sent.
        waitUntil(report::isFinishing);

        carol.findViewById(R.id.rightBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // blocked() asks the server on each poll until Carol is in the list.
        waitUntil(() -> names(blocked()).contains("Carol"));

        meRow(group, R.id.blockLayout);
        BlockListActivity blocks = next(BlockListActivity.class);
        ListView list = blocks.findViewById(R.id.list);
        waitUntil(() -> row(list, "Carol") != null);
        // The delete button inside Carol's row unblocks her; the row then leaves the list and a
        // toast confirms it.
        row(list, "Carol").findViewById(R.id.delBtn).performClick();
        waitUntil(() -> row(list, "Carol") == null);
        assertEquals("unblocked", ShadowToast.getTextOfLatestToast());
        // After unblocking, the server's block list must be empty, so no other user may be blocked
        // in this case.
        assertTrue(names(blocked()).isEmpty());
    }

    @Test
    public void fansWhoCameInThroughMyInviteCodeAreListed() throws Exception {
        // A fan enters through invite code 123456 without an account login; this post needs no
        // session.
        new OtherPhone(server).post("user/api/fansLogin", "code", "123456", "deviceid", "phone-of-fiona", "name", "Fiona");
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        meRow(group, R.id.fansLayout);
        FansListActivity fans = next(FansListActivity.class);
        clickRow(fans.findViewById(R.id.list), "Fiona");
        ProfileActivity fiona = next(ProfileActivity.class);
        waitUntil(() -> "Fiona".equals(((TextView) fiona.findViewById(R.id.nickname)).getText().toString()));
    }

    @Test
    public void theNextPageOfTheBlockListFollowsTheFirst() throws Exception {
        java.util.List<String> fans = new java.util.ArrayList<>();
        // Twenty-one fans are made, one more than the twenty rows the first page shows, so a
        // second page must hold exactly one.
        for (int i = 1; i <= 21; i++) {
            fans.add(new OtherPhone(server).post("user/api/fansLogin", "code", "123456", "deviceid", "phone-of-fan-" + i,
                    "name", "Fan " + i).getString("uid"));
        }
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        // Each fan is blocked through the API, and every call must answer code 0.
        for (String uid : fans) assertEquals(0, new UniversityInfo().block(uid, "1").code);
        meRow(group, R.id.blockLayout);
        BlockListActivity blocks = next(BlockListActivity.class);
        ListView list = blocks.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // the user scrolls to the last row and lets go
        list.setSelection(19);
        idle();
        // The list's own scroll listener is read from its private field and called with the idle
        // state, as when the user lets go at the last row; this is what asks for the next page.
        android.widget.AbsListView.OnScrollListener scroll = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds its one row to the twenty, for a count of 21.
        waitUntil(() -> list.getAdapter().getCount() == 21);
        assertTrue(row(list, "Fan 21") != null);
        assertFalse(blocks.isFinishing());
    }

    /**
     * Wraps the checked exception of the server call in an AssertionError, so the call can sit
     * inside waitUntil's lambdas.
     */
    private static java.util.List<com.talritro.entity.User> blocked() {
        try {
            return new UniversityInfo().getBlockList(1).mUserList;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
