/*
 * Exercises the group screen for different roles: its tab strip and badge, the room menu's leave,
 * apply, report, search and ranking entries, and the ranking's paging. It also checks that a
 * finished group screen stops taking location fixes. Setup goes through OtherPhone sessions or
 * UniversityInfo calls before the app logs in. Results are checked on screen and, where it
 * matters, through the server API.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talritro.entity.ApplyDataList;
import com.talritro.entity.Group;
import com.talritro.net.UniversityInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The group screen: its tabs and background work, and its room menu. */
public class GroupScreenTest extends AppTest {

    /** The tab strip's tabs: each a title and a badge. */
    static ViewGroup tabs(GroupActivity group) {
        // The tabs view wraps a single strip, and the tab views are that strip's children, in
        // display order.
        return (ViewGroup) ((ViewGroup) group.findViewById(R.id.tabs)).getChildAt(0);
    }

    /** Opens the title bar's menu of the shown page; answers the menu sheet. */
    static Dialog menu(GroupActivity group) {
        // The same button opens different menus depending on the page and role. Callers pick
        // entries by id from the returned sheet.
        group.findViewById(R.id.right_btn_ll).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only the list's current child views are read, so rows scrolled out of view are not included.
     */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) out.append(texts(list.getChildAt(i))).append('\n');
        return out.toString();
    }

    @Test
    public void anAdminEntersAGroupAndSeesItsTabsAndTheOpenApplications() throws Exception {
        // The application is sent from a separate session and closed before the app logs in, so
        // the admin sees it as already open.
        try (OtherPhone dave = OtherPhone.login(server, "13800000004")) {
            dave.post("group/api/apply", "groupid", "2", "content", "I play the piano");
        }
        GroupActivity group = enterGroup(loginAs("13800000003", "123456"), "Music Club");

        assertEquals("Music Club", ((TextView) group.findViewById(R.id.title)).getText().toString());
        List<String> titles = Arrays.asList("Chat", "Vote", "Moments", "Messages", "Members", "Friends", "Me");
        // Each tab's first text is its title, so both the order and the names of all seven tabs
        // are checked.
        for (int i = 0; i < titles.size(); i++) assertEquals(titles.get(i), texts(tabs(group).getChildAt(i)).get(0));
        // The Me tab's texts become its title followed by a badge of 1 for the open application.
        // The wait is needed because the count is loaded in the background.
        waitUntil(() -> texts(tabs(group).getChildAt(6)).equals(Arrays.asList("Me", "1")));
    }

    @Test
    public void aMemberLeavesTheGroupFromTheRoomMenu() throws Exception {
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        // For a member, the sendType entry is the leave action, and leaving closes the group
        // screen.
        menu(group).findViewById(R.id.sendType).performClick();
        waitUntil(group::isFinishing);
        for (Group g : new UniversityInfo().getGroupList(0).mGroupList) {
            // Only group 1 is checked, and its join flag must be 0 after leaving.
            if (g.getGroupID().equals("1")) assertEquals(0, g.getGroupIsJoin());
        }
    }

    @Test
    public void theAdminCannotLeaveTheirGroup() {
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        menu(group).findViewById(R.id.sendType).performClick();
        // The admin gets a refusal toast and the screen stays open.
        waitUntil(() -> "the group's admin cannot leave it".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(group.isFinishing());
    }

    @Test
    public void anOutsiderAppliesToJoinAPrivateGroupAndItsAdminSeesTheApplication() throws Exception {
        GroupActivity group = enterGroup(loginAs("13800000004", "123456"), "Music Club");
        // For someone outside a private group, the same entry opens the apply screen instead of
        // leaving.
        menu(group).findViewById(R.id.sendType).performClick();
        ApplyGroupActivity apply = next(ApplyGroupActivity.class);
        ((EditText) apply.findViewById(R.id.remark)).setText("I play the piano");
        apply.findViewById(R.id.applyBtn).performClick();
        waitUntil(apply::isFinishing);
        assertEquals(apply.getString(R.string.apply_join_group_success), ShadowToast.getTextOfLatestToast());

        // Logging in as the group's admin lets the next call read the group's pending
        // applications.
        new UniversityInfo().getLogin("13800000003", "123456");
        ApplyDataList applies = new UniversityInfo().getApplyGroupList("2");
        // The newest application heads the list, with the outsider's uid and the typed remark.
        assertEquals("1004", applies.mApplyList.get(0).uid);
        assertEquals("I play the piano", applies.mApplyList.get(0).content);
    }

    @Test
    public void anOutsiderAppliesWithAPhotoFromACameraThatAnswersWithoutAUri() throws Exception {
        GroupActivity group = enterGroup(loginAs("13800000004", "123456"), "Music Club");
        menu(group).findViewById(R.id.sendType).performClick();
        ApplyGroupActivity apply = next(ApplyGroupActivity.class);
        ((EditText) apply.findViewById(R.id.remark)).setText("I play the piano");
        apply.findViewById(R.id.addImageBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The camera answers with no URI, and the app must still pass the taken photo on to the
        // rotate screen.
        cameraAnswersWithoutAUri(apply);
        RotateImageActivity rotate = next(RotateImageActivity.class);
        rotate.findViewById(R.id.rotate_ok).performClick();
        waitUntil(rotate::isFinishing);
        // Robolectric does not deliver activity results on its own, so the rotate screen's result
        // is handed back to the apply screen by hand.
        org.robolectric.Shadows.shadowOf(apply).receiveResult(rotate.getIntent(),
                org.robolectric.Shadows.shadowOf(rotate).getResultCode(), org.robolectric.Shadows.shadowOf(rotate).getResultIntent());
        apply.findViewById(R.id.applyBtn).performClick();
        waitUntil(apply::isFinishing);

        new UniversityInfo().getLogin("13800000003", "123456");
        // The content starts with the remark followed by a comma, so the attached photo is sent
        // inside the same content field.
        assertTrue(new UniversityInfo().getApplyGroupList("2").mApplyList.get(0).content.startsWith("I play the piano,"));
    }

    @Test
    public void anOutsiderWhoWritesInAPrivateGroupIsAskedToApplyFirst() {
        GroupActivity group = enterGroup(loginAs("13800000004", "123456"), "Music Club");
        View room = ChatRoomTest.room(group);
        ((EditText) room.findViewById(R.id.chat_box_edit_keyword)).setText("hello");
        room.findViewById(R.id.emotion_send_btn).performClick();
        // Sending as a non-member brings up a dialog; its OK button leads to the apply screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        next(ApplyGroupActivity.class);
        // The typed message stays in the input, so going to apply does not discard it.
        assertEquals("hello", ((EditText) room.findViewById(R.id.chat_box_edit_keyword)).getText().toString());
    }

    @Test
    public void aMemberReportsTheGroup() {
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        menu(group).findViewById(R.id.jubaoBtn).performClick();
        JubaoActivity report = next(JubaoActivity.class);
        ((EditText) report.findViewById(R.id.remark)).setText("spam in the chat room");
        report.findViewById(R.id.applyBtn).performClick();
        waitUntil(report::isFinishing);
        assertEquals(report.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberSeesWhoWroteMostInTheRanking() throws Exception {
        // Carol sends two messages and Bob one, and both sessions close before the app opens.
        try (OtherPhone carol = OtherPhone.login(server, "13800000003"); OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            ChatRoomTest.say(carol, "one");
            ChatRoomTest.say(carol, "two");
            ChatRoomTest.say(bob, "three");
        }
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        menu(group).findViewById(R.id.send_comment).performClick();
        ZanRankingActivity ranking = next(ZanRankingActivity.class);
        ListView list = ((com.talritro.widget.MyPullToRefreshListView) ranking.findViewById(R.id.container)).getList();
        // The wait is for Bob, the last name expected, so that both names are present before their
        // positions are compared.
        waitUntil(() -> rows(list).contains("Bob"));
        String rows = rows(list);
        // The list text is passed as the failure message, and Carol, with more messages, must come
        // before Bob.
        assertTrue(rows, rows.indexOf("Carol") < rows.indexOf("Bob"));
    }

    @Test
    public void theNextPageOfTheRankingFollowsTheFirstOnce() throws Exception {
        // Each fan logs in with a distinct device id and posts once, making 21 writers. That is
        // more than one ranking page.
        for (int i = 1; i <= 21; i++) {
            OtherPhone fan = new OtherPhone(server);
            fan.post("user/api/fansLogin", "code", "123456", "deviceid", "phone-of-fan-" + i, "name", "Fan " + i);
            ChatRoomTest.say(fan, "Hello from fan " + i);
        }
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        menu(group).findViewById(R.id.send_comment).performClick();
        ZanRankingActivity ranking = next(ZanRankingActivity.class);
        ListView list = ((com.talritro.widget.MyPullToRefreshListView) ranking.findViewById(R.id.container)).getList();
        // The screen's backing list is read by reflection, so it shows every loaded row, including
        // rows not laid out on screen.
        List<com.talritro.entity.Ranking> shown = org.robolectric.util.ReflectionHelpers.getField(ranking, "mDataList");
        // A first page of 20 rows and one footer means more pages can be loaded.
        waitUntil(() -> list.getFooterViewsCount() == 1 && shown.size() == 20);
        // the user scrolls to the last row and lets go twice before the next page arrives
        list.setSelection(list.getCount() - 1);
        idle();
        android.widget.AbsListView.OnScrollListener scroll = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
        // Two idle scroll states before the next page arrives simulate the user letting go twice.
        // Both could request the same page.
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> shown.size() > 20);
        idle();
        java.util.Set<String> names = new java.util.HashSet<>();
        // Any name loaded twice fails here, so the second page must be added only once.
        for (com.talritro.entity.Ranking r : shown) assertTrue(r.name + " shown twice", names.add(r.name));
        // Every fan must appear across the two pages, so no row is lost.
        for (int i = 1; i <= 21; i++) assertTrue(names.contains("Fan " + i));
    }

    @Test
    public void aClosedGroupScreenTakesNoMoreLocationFixes() {
        GroupActivity group = enterGroup(loginAs("13800000002", "123456"), "Campus Hall");
        // The screen is finished and idled before any fix is sent, so only a screen that still
        // listened would record it.
        group.finish();
        idle();
        // These properties give the location service a position, and the finally block clears them
        // so other tests do not see it.
        System.setProperty("baidu.lat", "31.2304");
        System.setProperty("baidu.lng", "121.4737");
        try {
            UniversityApp.locationService.start();
            idle();
            // The latitude stays at its default 0.0, exactly, so the closed screen received no
            // fix.
            assertEquals(0.0, group.mLat, 0.0);
        } finally {
            System.clearProperty("baidu.lat");
            System.clearProperty("baidu.lng");
        }
    }
}
