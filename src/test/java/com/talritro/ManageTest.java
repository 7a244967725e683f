/*
 * Drives the group admin's management flows under Robolectric. Each test logs in as an admin and
 * walks from the launcher into a group's manage screen through the manage helpers. It then taps
 * through the screens that screen opens and checks the outcome from outside the app: by querying
 * the server through a fresh UniversityInfo or a second logged-in OtherPhone, or by waiting for
 * that phone to receive a notice of a given type. Robolectric does not route an activity's result
 * back to its caller by itself, so screens started for a result are handed back through returnTo.
 * Tests that change global state, such as the map places, system properties or the active network,
 * restore it in a finally block.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.talritro.entity.InterestList;
import com.talritro.entity.Picture;
import com.talritro.entity.User;
import com.talritro.net.UniversityInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Group management as the group's admin, and the place picker: ManageActivity and the screens it opens. */
public class ManageTest extends AppTest {

    /** From the launcher: logs in, enters the group, opens its me tab and the manage row. */
    private ManageActivity manage(String phone, String group) {
        // Passing zero makes the wait on review notices in the longer form hold at once, since a
        // broadcast count is never below zero.
        return manage(phone, group, 0);
    }

    /**
     * The same, once the app has taken the notices of the photos posted for review while the admin
     * was away, and the group screen and the manage screen have fetched their counts (each of these
     * reloads the review list).
     */
    private ManageActivity manage(String phone, String group, int photosPosted) {
        // Every account in these tests logs in with this same password, as do the direct
        // UniversityInfo logins further down.
        MainActivity main = loginAs(phone, "123456");
        // Waits before entering the group, so the counts the group and manage screens fetch
        // already include every posted photo. For example, with photosPosted 2 this returns only
        // after at least two change broadcasts have been seen.
        waitUntil(() -> broadcasts("com.talritro.fragment.intent.action.ACTION_MANAGECOUNT_CHANGE") >= photosPosted);
        GroupActivity g = enterGroup(main, group);
        // Positions count from zero, so 6 taps the seventh tab of the group screen's strip.
        tab(g, 6);
        g.findViewById(R.id.manageLayout).performClick();
        ManageActivity manage = next(ManageActivity.class);
        // The manage screen's rows only exist once it has finished starting, so the tests look up
        // views on it only after this row is found.
        waitUntil(() -> manage.findViewById(R.id.applygroupLayout) != null);
        // Requiring at least two refresh broadcasts keeps a late reload from replacing a list
        // after a test has already started reading or tapping it.
        waitUntil(() -> broadcasts(GroupActivity.ACTION_REFRESH_MANAGECOUNT) >= 2);
        return manage;
    }

    /** Taps the tab at that position of the screen's tab strip. */
    private static void tab(Activity a, int position) {
        // The tab views are children of the first child of the tabs view, in display order, so
        // position indexes them from zero.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        // Runs the queued main-looper work so the fragment behind the tapped tab is attached
        // before page looks it up.
        idle();
    }

    /** The view of the manage screen's page that shows that fragment. */
    private static View page(ManageActivity manage, Class<?> fragment) {
        // Scans the fragments the screen's fragment manager holds and returns the view of the
        // first one of the requested class. A page not created yet fails the test instead of
        // returning null.
        for (androidx.fragment.app.Fragment f : manage.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + fragment);
    }

    /** Taps the row of a list that shows the text. */
    private static void tapRow(ListView list, String text) {
        // Lists fill from the server after their screen opens, so the adapter must be set and
        // non-empty before rows are searched.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter rather than read from the list's children,
            // so rows that are not laid out on screen can still be matched.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // Fires the list's item click listener with the adapter's position and id, as a
                // real tap would. Only the first row showing the text is tapped.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // The failure message lists every text the list does show, which tells an empty list apart
        // from a wrong name.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The screen that was started for a result has finished: its result goes back to the caller. */
    private static void returnTo(Activity caller, Activity callee) {
        // Waits until the callee has called finish, so its result code and result intent are final
        // before they are read.
        waitUntil(callee::isFinishing);
        // Hands the callee's start intent, result code and result intent to the caller's result
        // handling, which Robolectric would not do on its own.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        // Lets the caller's result handling run before the test goes on.
        idle();
    }

    /** Types into the latest dialog's text box and taps its OK button. */
    private static void answerDialog(String text) {
        // Takes the most recently shown dialog, so this must be called right after the tap that
        // opens a dialog with the nameEdit box and okBtn.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.nameEdit)).setText(text);
        d.findViewById(R.id.okBtn).performClick();
        idle();
    }

    /** Taps a photo button, chooses the gallery in the sheet, and the picker returns one photo. */
    private static void pickPhoto(View button) throws Exception {
        // The selector's listener is a static field and so outlives a single pick. It is cleared
        // first so that each pick starts from the same state.
        PictureSelectionConfig.listener = null;
        button.performClick();
        // The sheet's gallery button opens the picture selector, and pick is handed the PNG file
        // from pngPhoto as the one chosen photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        pick(pngPhoto());
    }

    /**
     * Checks the application badge, one agreement, one refusal that needs a remark, and the notice
     * each applicant receives once online.
     */
    @Test
    public void adminSeesTheApplicationsAndAnswersEach() throws Exception {
        try (OtherPhone dave = OtherPhone.login(server, "13800000004");
             OtherPhone alice = OtherPhone.login(server, "13800000001")) {
            // Both users apply to group 2 before the admin, 13800000003, logs in, so the manage
            // screen's badge should read 2 when it opens.
            dave.post("group/api/apply", "groupid", "2", "content", "I play the cello");
            alice.post("group/api/apply", "groupid", "2", "content", "I sing");
            ManageActivity manage = manage("13800000003", "Music Club");
            TextView count = manage.findViewById(R.id.applyGroupCount);
            waitUntil(() -> count.getVisibility() == View.VISIBLE);
            assertEquals("2", count.getText().toString());

            manage.findViewById(R.id.applygroupLayout).performClick();
            ApplyGroupPersonActivity list = next(ApplyGroupPersonActivity.class);
            tapRow(list.findViewById(R.id.list), "Dave");
            DealApplyGroupActivity deal = next(DealApplyGroupActivity.class);
            assertEquals("I play the cello", ((TextView) deal.findViewById(R.id.apply_reason)).getText().toString());
            deal.findViewById(R.id.agreeBtn).performClick();
            // Agreeing finishes the deal screen. The test waits for that before tapping in the
            // application list, which stays open beneath it.
            waitUntil(deal::isFinishing);

            tapRow(list.findViewById(R.id.list), "Alice");
            DealApplyGroupActivity refuse = next(DealApplyGroupActivity.class);
            // This first refusal has an empty remark, so it is turned away with a toast asking for
            // one and the screen stays open.
            refuse.findViewById(R.id.refuseBtn).performClick();
            assertEquals(getString(R.string.please_input) + getString(R.string.remark), ShadowToast.getTextOfLatestToast());
            ((EditText) refuse.findViewById(R.id.remark)).setText("Full this term");
            refuse.findViewById(R.id.refuseBtn).performClick();
            waitUntil(refuse::isFinishing);
            // With both applications answered, the list has no rows and the manage screen's badge
            // is hidden, so that count was reloaded too.
            waitUntil(() -> list.<ListView>findViewById(R.id.list).getAdapter().getCount() == 0);
            waitUntil(() -> count.getVisibility() == View.GONE);

            // The applicants' phones connect only now, with their user ids, so the checks below
            // rely on the notices reaching them after they connect.
            dave.online("1004");
            alice.online("1001");
            waitUntil(() -> dave.received.stream().anyMatch(n -> n.optInt("type") == 203));
            // Alice's notice must carry the remark typed on the refuse screen, not just the notice
            // type.
            waitUntil(() -> alice.received.stream().anyMatch(n -> n.optInt("type") == 204
                    && n.optString("content").contains("Full this term")));
        }
    }

    /**
     * Agrees to every pending application in one step, then checks the group's members on the
     * server.
     */
    @Test
    public void adminAgreesToAllApplicationsAtOnce() throws Exception {
        // The applicants' phones are closed again before the admin opens the screen; only the
        // applications they posted matter here.
        try (OtherPhone dave = OtherPhone.login(server, "13800000004");
             OtherPhone alice = OtherPhone.login(server, "13800000001")) {
            dave.post("group/api/apply", "groupid", "2", "content", "I play the cello");
            alice.post("group/api/apply", "groupid", "2", "content", "I sing");
        }
        ManageActivity manage = manage("13800000003", "Music Club");
        manage.findViewById(R.id.applygroupLayout).performClick();
        ApplyGroupPersonActivity list = next(ApplyGroupPersonActivity.class);
        // Agreeing with no row selected only shows a toast asking to choose someone, and the list
        // is left unchanged.
        list.findViewById(R.id.agreeBtn).performClick();
        assertEquals(getString(R.string.choose_send_object), ShadowToast.getTextOfLatestToast());
        ListView rows = list.findViewById(R.id.list);
        // Waits for both rows so that select all covers both applications.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        list.findViewById(R.id.selectallBtn).performClick();
        list.findViewById(R.id.agreeBtn).performClick();
        waitUntil(() -> rows.getAdapter().getCount() == 0);

        List<String> names = new ArrayList<>();
        // Reads group 2's members straight from the server through a new UniversityInfo, so the
        // check does not depend on any list the app shows.
        for (User u : new UniversityInfo().groupUserList("2", 1, 0, 0).mUserList) names.add(u.nickName);
        // containsAll is used because the group has other members besides the two who applied,
        // such as its admin.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Alice", "Dave")));
    }

    /**
     * Answers two kinds of request in group 1: one to speak and one to open a personal group.
     */
    @Test
    public void adminAnswersASpeakerAndAPersonalGroupApplication() throws Exception {
        try (OtherPhone dave = OtherPhone.login(server, "13800000004");
             OtherPhone carol = OtherPhone.login(server, "13800000003")) {
            // Dave first applies to join group 1, with no content, and then asks to speak on vote
            // 1 with type 2. Carol asks for a personal group.
            dave.post("group/api/apply", "groupid", "1");
            dave.post("group/api/applybeVoter", "voteid", "1", "content", "Dogs need a voice", "type", "2");
            carol.post("group/api/applySingleGroup", "groupid", "1", "content", "A choir of our own");
            ManageActivity manage = manage("13800000001", "Campus Hall");
            TextView speakers = manage.findViewById(R.id.applyVoterCount);
            waitUntil(() -> speakers.getVisibility() == View.VISIBLE);
            // Carol's single personal group request shows as a count of 1 on its own row.
            assertEquals("1", ((TextView) manage.findViewById(R.id.applyPersonalGroupCount)).getText().toString());

            manage.findViewById(R.id.applyvotedPersonLayout).performClick();
            ApplyGroupPersonActivity list = next(ApplyGroupPersonActivity.class);
            tapRow(list.findViewById(R.id.list), "Dave");
            DealApplyGroupActivity deal = next(DealApplyGroupActivity.class);
            deal.findViewById(R.id.agreeBtn).performClick();
            waitUntil(deal::isFinishing);
            // Agreeing to the only speaker request hides the speaker badge on the manage screen.
            waitUntil(() -> speakers.getVisibility() == View.GONE);

            manage.findViewById(R.id.applypersonLayout).performClick();
            ApplyGroupPersonActivity single = next(ApplyGroupPersonActivity.class);
            tapRow(single.findViewById(R.id.list), "Carol");
            DealApplyGroupActivity refuse = next(DealApplyGroupActivity.class);
            ((EditText) refuse.findViewById(R.id.remark)).setText("One choir is enough");
            refuse.findViewById(R.id.refuseBtn).performClick();
            waitUntil(refuse::isFinishing);

            dave.online("1004");
            carol.online("1003");
            // Dave's notice must carry, in its extend object, the type 2 he sent in his speaker
            // request.
            waitUntil(() -> dave.received.stream().anyMatch(n -> n.optInt("type") == 10008
                    && n.optJSONObject("extend").optString("type").equals("2")));
            waitUntil(() -> carol.received.stream().anyMatch(n -> n.optInt("type") == 10023
                    && n.optString("content").contains("One choir is enough")));
        }
    }

    /** The admin opens the group's settings from its management screen. */
    private GroupSettingActivity settings(String phone, String group) throws Exception {
        // The top-right area of the manage screen opens the group's settings.
        manage(phone, group).findViewById(R.id.right_layout).performClick();
        return next(GroupSettingActivity.class);
    }

    /** Saves the settings; answers the group's settings as the server then keeps them. */
    private JSONObject save(GroupSettingActivity settings, String groupid) throws Exception {
        // right_text is the settings screen's save action. Saving finishes the screen, which the
        // next line waits for.
        settings.findViewById(R.id.right_text).performClick();
        waitUntil(settings::isFinishing);
        // The details are read back as Bob, another user, so the result shows what the server
        // stored rather than what the settings screen still holds.
        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            return bob.post("group/api/detail", "groupid", groupid).getJSONObject("extend");
        }
    }

    /**
     * Changes the openness, welcome letter and class of Campus Hall, then checks the server's
     * copy.
     */
    @Test
    public void adminChangesTheGroupSettings() throws Exception {
        GroupSettingActivity settings = settings("13800000001", "Campus Hall");
        // Tapping the half-open row makes Campus Hall half-open. Both settings tests expect the
        // server to report a half-open group as ispublic "0".
        settings.findViewById(R.id.halfopenGroupLayout).performClick();
        ((EditText) settings.findViewById(R.id.welcome_letter)).setText("Doors open at six");
        ((EditText) settings.findViewById(R.id.setClass)).setText("Room 101");
        JSONObject extend = save(settings, "1");
        assertEquals("0", extend.getString("ispublic"));
        assertEquals("Doors open at six", extend.getString("welcome"));
        // The text typed into the setClass box is stored under ordercourse.
        assertEquals("Room 101", extend.getString("ordercourse"));
    }

    @Test
    public void savingOnlyTheWelcomeKeepsAHalfOpenGroupHalfOpen() throws Exception {
        // Music Club is already half-open. No openness row is tapped here, so saving must still
        // send it as half-open and ispublic must come back "0".
        GroupSettingActivity settings = settings("13800000003", "Music Club");
        ((EditText) settings.findViewById(R.id.welcome_letter)).setText("Bring your own drums");
        JSONObject extend = save(settings, "2");
        assertEquals("0", extend.getString("ispublic"));
        assertEquals("Bring your own drums", extend.getString("welcome"));
    }

    /**
     * Invites Dave into Campus Hall and Bob to speak, then checks that each receives a notice on
     * connecting.
     */
    @Test
    public void adminInvitesAUserToTheGroupAndAMemberToSpeak() throws Exception {
        ManageActivity manage = manage("13800000001", "Campus Hall");
        // Tab 1 of the manage screen is its invite page; its top-right button opens the dialog
        // used next.
        tab(manage, 1);
        manage.findViewById(R.id.right_layout).performClick();
        // In that dialog, sendType leads to the search for people to invite into the group.
        ShadowDialog.getLatestDialog().findViewById(R.id.sendType).performClick();
        InviteGroupSearchActivity search = next(InviteGroupSearchActivity.class);
        ExpandableListView places = search.findViewById(R.id.universitylist);
        waitUntil(() -> places.getExpandableListAdapter() != null);
        ((ViewGroup) search.findViewById(R.id.menuLayout)).getChildAt(2).performClick();
        ListView users = search.findViewById(R.id.userlist);
        waitUntil(() -> users.getAdapter() != null);
        ((EditText) search.findViewById(R.id.content)).setText("Dave");
        search.findViewById(R.id.ok_btn).performClick();
        // Searching for Dave narrows the user list to exactly one row before it is tapped.
        waitUntil(() -> users.getAdapter().getCount() == 1);
        tapRow(users, "Dave");
        search.findViewById(R.id.inviteBtn).performClick();
        answerDialog("Come to the opening night");
        returnTo(manage, search);
        ListView invited = page(manage, com.talritro.fragment.ManageInviteFragment.class).findViewById(R.id.list);
        // The invite page lists Dave once the search screen's result has been handled.
        waitUntil(() -> invited.getAdapter() != null && texts(invited).contains("Dave"));

        manage.findViewById(R.id.right_layout).performClick();
        // The same dialog's camera button leads to the search for members to invite to speak.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        InviteVotePersonSearchActivity speakers = next(InviteVotePersonSearchActivity.class);
        ((EditText) speakers.findViewById(R.id.content)).setText("Bob");
        speakers.findViewById(R.id.ok_btn).performClick();
        tapRow(speakers.findViewById(R.id.list), "Bob");
        speakers.findViewById(R.id.inviteBtn).performClick();
        answerDialog("Speak for the cats");
        returnTo(manage, speakers);
        // The speaker invite adds nothing to the invite page, so its success is checked through
        // the toast instead.
        waitUntil(() -> getString(R.string.operate_success).equals(ShadowToast.getTextOfLatestToast()));

        // Both invitees log in only after the invites were sent, so each notice must reach them on
        // connecting.
        try (OtherPhone dave = OtherPhone.login(server, "13800000004").online("1004");
             OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            waitUntil(() -> dave.received.stream().anyMatch(n -> n.optInt("type") == 205
                    && n.optString("content").contains("Come to the opening night")));
            // Bob's notice must carry type "1" in its extend object.
            waitUntil(() -> bob.received.stream().anyMatch(n -> n.optInt("type") == 10011
                    && n.optJSONObject("extend").optString("type").equals("1")));
        }
    }

    /**
     * Publishes a vote topic with two reasons, a photo and an end date, then reads it back as Bob.
     */
    @Test
    public void adminPublishesAVoteTopic() throws Exception {
        ManageActivity manage = manage("13800000001", "Campus Hall");
        // Tab 2 of the manage screen is the page for publishing a vote topic.
        tab(manage, 2);
        View topic = page(manage, com.talritro.fragment.ManagePublishTopicFragment.class);
        ((EditText) topic.findViewById(R.id.title)).setText("Tea or coffee?");
        ((EditText) topic.findViewById(R.id.content)).setText("What should the hall cafe serve?");
        ((EditText) topic.findViewById(R.id.areason)).setText("Tea calms");
        ((EditText) topic.findViewById(R.id.breason)).setText("Coffee wakes");
        pickPhoto(topic.findViewById(R.id.addImageBtn));
        topic.findViewById(R.id.end_time).performClick();
        Dialog when = ShadowDialog.getLatestDialog();
        ((DatePicker) when.findViewById(R.id.datePicker)).updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
        when.findViewById(R.id.bt_ok).performClick();
        topic.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> getString(R.string.publish_success).equals(ShadowToast.getTextOfLatestToast()));

        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            // The newest vote of group 1 is read as Bob. Both its title and the second reason must
            // appear in what the server returns.
            JSONObject vote = bob.post("group/api/voteNewest", "groupid", "1");
            assertTrue(vote.toString(), vote.toString().contains("Tea or coffee?") && vote.toString().contains("Coffee wakes"));
        }
    }

    /**
     * Only the content is typed; submitting without a title is stopped with a toast.
     */
    @Test
    public void topicWithoutATitleIsRefused() {
        ManageActivity manage = manage("13800000001", "Campus Hall");
        tab(manage, 2);
        View topic = page(manage, com.talritro.fragment.ManagePublishTopicFragment.class);
        ((EditText) topic.findViewById(R.id.content)).setText("What should the hall cafe serve?");
        topic.findViewById(R.id.submitBtn).performClick();
        assertEquals(getString(R.string.please_input_topic_title), ShadowToast.getTextOfLatestToast());
    }

    /** On the manage screen's announcement page, publishes a live announcement hosted by Bob; answers the page. */
    private View publishLiveAnnouncementHostedByBob(ManageActivity manage) {
        // Tab 3 of the manage screen is its announcement page.
        tab(manage, 3);
        View annouce = page(manage, com.talritro.fragment.ManagePublishAnnouceFragment.class);
        // The live button opens the chooser of group members, and Bob is picked as host.
        annouce.findViewById(R.id.addLiveBtn).performClick();
        ChooseGroupMessagePersonActivity host = next(ChooseGroupMessagePersonActivity.class);
        tapRow(host.findViewById(R.id.list), "Bob");
        host.findViewById(R.id.okBtn).performClick();
        returnTo(manage, host);
        // Nothing else on the page is filled in before this submit, yet it must still succeed.
        annouce.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> getString(R.string.publish_success).equals(ShadowToast.getTextOfLatestToast()));
        return annouce;
    }

    /**
     * Publishes an announcement whose place is picked from the map screen's nearby list, then
     * checks the saved location on the server.
     */
    @Test
    public void adminPublishesAnAnnouncementWithAPlacePickedOnTheMap() throws Exception {
        // The device position set below differs from the library by 0.0002 latitude and 0.0003
        // longitude, and from the gym by 0.0096 and 0.0063. The list check expects the gym at
        // index 1.
        PoiInfo library = place("Library", "3 Example Road", 31.2306, 121.4740);
        PoiInfo gym = place("Gym", "9 Stadium Road", 31.2400, 121.4800);
        // The places and the device position are global state, so they are set before any screen
        // opens and cleared in the finally block for later tests.
        SDKInitializer.setPlaces(Arrays.asList(gym, library));
        System.setProperty("baidu.lat", "31.2304");
        System.setProperty("baidu.lng", "121.4737");
        try {
            ManageActivity manage = manage("13800000001", "Campus Hall");
            View annouce = publishLiveAnnouncementHostedByBob(manage);
            // Clears earlier toasts so that the distance check below reads only a toast from the
            // map screen.
            ShadowToast.reset();
            annouce.findViewById(R.id.add_lacation).performClick();
            LocationActivity map = next(LocationActivity.class);
            ListView near = map.findViewById(R.id.address_list);
            // Waits until both places are listed before picking one.
            waitUntil(() -> near.getAdapter() != null && near.getAdapter().getCount() == 2);
            View gymRow = near.getAdapter().getView(1, null, near);
            assertEquals("Gym", ((TextView) gymRow.findViewById(R.id.address)).getText().toString());
            // The row's checkbox marks the gym as the chosen place.
            gymRow.findViewById(R.id.address_cb).performClick();
            idle();
            // Confirming without a distance is refused with a toast and the map screen stays open.
            map.findViewById(R.id.right_btn).performClick();
            assertEquals(getString(R.string.input_distance), ShadowToast.getTextOfLatestToast());
            ((EditText) map.findViewById(R.id.distacne_et)).setText("300");
            map.findViewById(R.id.right_btn).performClick();
            returnTo(manage, map);
            // The manage screen shows the gym's address once the map's result has been handled.
            waitForText(manage, "9 Stadium Road");

            ((EditText) annouce.findViewById(R.id.title)).setText("Sports day");
            ((EditText) annouce.findViewById(R.id.content)).setText("Meet at the gym on Saturday");
            pickPhoto(annouce.findViewById(R.id.addImageBtn));
            annouce.findViewById(R.id.submitBtn).performClick();
            waitUntil(() -> getString(R.string.publish_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("baidu.lat");
            System.clearProperty("baidu.lng");
            SDKInitializer.setPlaces(null);
        }
        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            JSONObject news = bob.post("group/api/newest", "groupid", "1");
            assertEquals("Sports day", news.getString("title"));
            // locations comes back as a JSON array held in a string; its first entry is the picked
            // gym.
            JSONObject at = new org.json.JSONArray(news.getString("locations")).getJSONObject(0);
            assertEquals("9 Stadium Road", at.getString("addr"));
            assertEquals("300", at.getString("distance"));
            // 31.24 is the gym's latitude, not the device's 31.2304, so the place's own point was
            // saved. The 1e-9 delta allows only floating-point rounding.
            assertEquals(31.24, at.getDouble("lat"), 1e-9);
        }
    }

    /**
     * Replacing the picture needs an image first; afterwards only the picture of the existing
     * announcement changes.
     */
    @Test
    public void adminReplacesTheAnnouncementPicture() throws Exception {
        ManageActivity manage = manage("13800000001", "Campus Hall");
        tab(manage, 3);
        View annouce = page(manage, com.talritro.fragment.ManagePublishAnnouceFragment.class);
        annouce.findViewById(R.id.replaceBtn).performClick();
        // With no image picked yet, replace only shows a toast asking for one.
        assertEquals(getString(R.string.please_choose_annoucement_image), ShadowToast.getTextOfLatestToast());
        pickPhoto(annouce.findViewById(R.id.addImageBtn));
        annouce.findViewById(R.id.replaceBtn).performClick();
        waitUntil(() -> getString(R.string.replace_success).equals(ShadowToast.getTextOfLatestToast()));

        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            JSONObject news = bob.post("group/api/newest", "groupid", "1");
            // The title stays Opening night while the picture becomes an http address, so
            // replacing keeps the announcement's other fields.
            assertEquals("Opening night", news.getString("title"));
            assertTrue(news.getString("picture"), news.getString("picture").startsWith("http://"));
        }
    }

    /**
     * After a live announcement is published, the page's host hint is back to its prompt, so the
     * chosen host has been cleared.
     */
    @Test
    public void theLiveHostOfOneAnnouncementIsNotKeptForTheNext() throws Exception {
        View annouce = publishLiveAnnouncementHostedByBob(manage("13800000001", "Campus Hall"));
        assertEquals(getString(R.string.choose_live_object), ((TextView) annouce.findViewById(R.id.add_live_hint)).getText().toString());

        // the next announcement, with no host picked, is checked like any other
        ((EditText) annouce.findViewById(R.id.title)).setText("Sports day");
        annouce.findViewById(R.id.submitBtn).performClick();
        // Lets any work queued by the submit run before the latest toast is read.
        idle();
        assertEquals(getString(R.string.please_input_annoucement_content), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills a PoiInfo with a name, address, city and point for the map's nearby list. The city is
     * the same for every place built here.
     */
    private static PoiInfo place(String name, String address, double lat, double lng) {
        PoiInfo p = new PoiInfo();
        p.name = name;
        p.address = address;
        p.city = "Shanghai";
        p.location = new LatLng(lat, lng);
        return p;
    }

    /**
     * Bob uploads two photos for review. The admin passes the first and deletes the second, and
     * the gallery and Bob's notice are checked.
     */
    @Test
    public void adminPassesOnePhotoAndDeletesAnother() throws Exception {
        UniversityInfo bobs = new UniversityInfo();
        bobs.getLogin("13800000002", "123456");
        for (String title : new String[]{"Sunset over the hall", "Blurry"}) {
            // Each upload must return code 0 before the admin logs in, so both photos are waiting
            // for review.
            assertEquals(0, bobs.uploadGallery("1", pngPhoto().getPath(), title).code);
        }
        // Passing 2 makes manage wait for both photo notices before entering the group.
        ManageActivity manage = manage("13800000001", "Campus Hall", 2);
        tab(manage, 4);
        ListView review = page(manage, com.talritro.fragment.ManageReviewGalleryFragment.class).findViewById(R.id.list);
        waitUntil(() -> review.getAdapter() != null && review.getAdapter().getCount() == 2);
        // The wall check below expects the first photo uploaded, Sunset over the hall, to be row 0
        // here. After it is passed, the remaining row 0 is Blurry.
        review.getAdapter().getView(0, null, review).findViewById(R.id.passBtn).performClick();
        waitUntil(() -> review.getAdapter().getCount() == 1);
        review.getAdapter().getView(0, null, review).findViewById(R.id.deleteBtn).performClick();
        waitUntil(() -> review.getAdapter().getCount() == 0);

        java.util.List<String> wall = new java.util.ArrayList<>();
        // Reads group 1's gallery from the server, so the check covers what was stored rather than
        // the review list.
        for (Picture p : new UniversityInfo().getGalleryList("", "1").mPicList) wall.add(p.title);
        assertTrue(wall.toString(), wall.contains("Sunset over the hall") && !wall.contains("Blurry"));
        try (OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            // Bob connects only after the review and must receive a notice of type 10059.
            waitUntil(() -> bob.received.stream().anyMatch(n -> n.optInt("type") == 10059));
        }
    }

    /**
     * Loads a second page of photos to review and checks it adds the rest without repeating any.
     */
    @Test
    public void theNextPageOfPhotosToReviewFollowsTheFirst() throws Exception {
        UniversityInfo bobs = new UniversityInfo();
        bobs.getLogin("13800000002", "123456");
        File photo = pngPhoto();
        // 21 uploads are one more than the 20 rows the first load is expected to show.
        for (int i = 1; i <= 21; i++) assertEquals(0, bobs.uploadGallery("1", photo.getPath(), "Photo " + i).code);
        ManageActivity manage = manage("13800000001", "Campus Hall", 21);
        tab(manage, 4);
        ListView review = page(manage, com.talritro.fragment.ManageReviewGalleryFragment.class).findViewById(R.id.list);
        waitUntil(() -> review.getAdapter() != null && review.getAdapter().getCount() == 20);
        // the user scrolls to the last row and lets go
        review.setSelection(19);
        idle();
        // The list's scroll listener is read from its private field and told that scrolling has
        // stopped at the last row, as a real scroll ending would.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(review, "mOnScrollListener");
        scroll.onScrollStateChanged(review, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> review.getAdapter().getCount() > 20);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < review.getAdapter().getCount(); i++) titles.add(((Picture) review.getAdapter().getItem(i)).title);
        assertEquals(21, review.getAdapter().getCount());
        // Counting distinct titles as well as rows shows that the second page added the 21st photo
        // without repeating any of the first 20.
        assertEquals(21, titles.size());
    }

    /**
     * Passing a photo while offline must fail with a network toast, close the loading dialog and
     * leave the photo listed.
     */
    @Test
    public void aPassTriedWithoutNetworkLeavesNoLoadingDialog() throws Exception {
        UniversityInfo bobs = new UniversityInfo();
        bobs.getLogin("13800000002", "123456");
        assertEquals(0, bobs.uploadGallery("1", pngPhoto().getPath(), "Sunset over the hall").code);
        ManageActivity manage = manage("13800000001", "Campus Hall", 1);
        tab(manage, 4);
        ListView review = page(manage, com.talritro.fragment.ManageReviewGalleryFragment.class).findViewById(R.id.list);
        waitUntil(() -> review.getAdapter() != null && review.getAdapter().getCount() == 1);
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) manage.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be put back in the finally block.
        android.net.NetworkInfo up = network.getActiveNetworkInfo();
        // With no active network, the app sees itself offline when the pass is tapped.
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            review.getAdapter().getView(0, null, review).findViewById(R.id.passBtn).performClick();
            waitUntil(() -> getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
            idle();
        } finally {
            // Put back even if the steps above fail, so later tests run with a network.
            shadowOf(network).setActiveNetworkInfo(up);
        }
        // The last dialog shown must be closed again, and the photo stays in the list because the
        // pass never reached the server.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, review.getAdapter().getCount());
    }

    /**
     * Sends a group message to one chosen member and checks that member receives it from the
     * admin's id.
     */
    @Test
    public void adminSendsAMessageToAChosenMember() throws Exception {
        ManageActivity manage = manage("13800000003", "Music Club");
        manage.findViewById(R.id.pulishgroupMessageLayout).performClick();
        SendGroupMessageActivity send = next(SendGroupMessageActivity.class);
        ((EditText) send.findViewById(R.id.content)).setText("Rehearsal moves to Saturday");
        send.findViewById(R.id.chooseLayout).performClick();
        // In the send-object sheet, the gallery button leads to the member chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        ChooseGroupMessagePersonActivity choose = next(ChooseGroupMessagePersonActivity.class);
        tapRow(choose.findViewById(R.id.list), "Bob");
        choose.findViewById(R.id.okBtn).performClick();
        returnTo(send, choose);
        send.findViewById(R.id.publishBtn).performClick();
        waitUntil(send::isFinishing);

        try (OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            // The message must come from user 1003, Carol's id, with typechat 100 and the exact
            // text typed.
            waitUntil(() -> bob.received.stream().anyMatch(m -> m.optInt("typechat") == 100
                    && m.optString("fromid").equals("1003") && m.optString("content").equals("Rehearsal moves to Saturday")));
        }
    }

    /**
     * Sends the group a photo taken by a camera whose answer carries no URI, after rotating it.
     */
    @Test
    public void adminSendsTheGroupAPhotoFromACameraThatAnswersWithoutAUri() throws Exception {
        ManageActivity manage = manage("13800000003", "Music Club");
        manage.findViewById(R.id.pulishgroupMessageLayout).performClick();
        SendGroupMessageActivity send = next(SendGroupMessageActivity.class);
        // The picture row shows the image button, which opens the camera or gallery sheet.
        send.findViewById(R.id.pictureLayout).performClick();
        send.findViewById(R.id.image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        cameraAnswersWithoutAUri(send);
        // The camera's answer leads to the rotate screen; confirming it returns the image to the
        // send screen.
        RotateImageActivity rotate = next(RotateImageActivity.class);
        rotate.findViewById(R.id.rotate_ok).performClick();
        returnTo(send, rotate);
        send.findViewById(R.id.publishBtn).performClick();
        waitUntil(send::isFinishing);

        try (OtherPhone bob = OtherPhone.login(server, "13800000002").online("1002")) {
            waitUntil(() -> bob.received.stream().anyMatch(m -> m.optInt("typechat") == 100
                    && m.optString("fromid").equals("1003") && m.optInt("typefile") == 2));
        }
    }

    /**
     * Adds an interest label with two options, deletes one option and then the label, and checks
     * the server's list.
     */
    @Test
    public void adminAddsAnInterestLabelAndDeletesIt() throws Exception {
        ManageActivity manage = manage("13800000001", "Campus Hall");
        manage.findViewById(R.id.settinglabelLayout).performClick();
        ManageInterestLabelActivity labels = next(ManageInterestLabelActivity.class);
        // Waits for the existing Sports label, so the labels have loaded before adding another.
        waitForText(labels, "Sports");
        // saveBtn on the labels screen opens the screen for adding a new label.
        labels.findViewById(R.id.saveBtn).performClick();
        AddInterestActivity add = next(AddInterestActivity.class);
        LinearLayout options = add.findViewById(R.id.optionlayout);
        ((EditText) add.findViewById(R.id.interesttitle)).setText("Food");
        ((EditText) options.getChildAt(0).findViewById(R.id.optionValue)).setText("Noodles");
        add.findViewById(R.id.right_btn).performClick();
        // With only one option filled, saving is refused with a toast asking for at least two
        // options.
        assertEquals(getString(R.string.interest_at_last_two_options), ShadowToast.getTextOfLatestToast());
        ((EditText) options.getChildAt(1).findViewById(R.id.optionValue)).setText("Dumplings");
        add.findViewById(R.id.right_btn).performClick();
        returnTo(labels, add);
        waitForText(labels, "Dumplings");

        ViewGroup rows = labels.findViewById(R.id.labelLayout);
        // The new label is expected as the last row of the label layout.
        View food = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("Food", ((TextView) food.findViewById(R.id.interest_name)).getText().toString());
        // The first option cell sits two levels inside the label's option layout.
        ViewGroup cells = (ViewGroup) ((ViewGroup) ((ViewGroup) food.findViewById(R.id.optionLayout)).getChildAt(0)).getChildAt(0);
        assertEquals("Noodles", ((TextView) cells.getChildAt(0).findViewById(R.id.optionName)).getText().toString());
        cells.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        // Deleting asks for confirmation; the dialog's OK button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        waitUntil(() -> !texts(rows).contains("Noodles"));

        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // Two rows remain, and the server must also list exactly two labels for group 1.
        waitUntil(() -> rows.getChildCount() == 2);

        InterestList left = new UniversityInfo().getInterestList("1");
        assertEquals(2, left.mInterestList.size());
    }

    /**
     * Finished application and member screens must not stay registered.
     */
    @Test
    public void closedApplicationAndMemberListsStopListening() {
        ManageActivity manage = manage("13800000003", "Music Club");
        manage.findViewById(R.id.applygroupLayout).performClick();
        ApplyGroupPersonActivity applications = next(ApplyGroupPersonActivity.class);
        applications.finish();
        manage.findViewById(R.id.menberSettingLayout).performClick();
        MenberSettingActivity members = next(MenberSettingActivity.class);
        members.finish();
        // Lets the finishing work of both screens run before checking them.
        idle();
        assertFalse(stillRegistered(applications));
        assertFalse(stillRegistered(members));
    }

    /**
     * Makes Bob a speaker, removes him from the group, and checks Bob's two notices.
     */
    @Test
    public void adminMakesAMemberASpeakerThenRemovesThem() throws Exception {
        ManageActivity manage = manage("13800000003", "Music Club");
        manage.findViewById(R.id.menberSettingLayout).performClick();
        MenberSettingActivity members = next(MenberSettingActivity.class);
        tapRow(members.findViewById(R.id.list), "Bob");
        MenberSettingDetailActivity bob = next(MenberSettingDetailActivity.class);
        bob.findViewById(R.id.settingaPartyBtn).performClick();
        waitUntil(bob::isFinishing);
        // Bob's row in the member list shows the speaker label once the detail screen closes.
        waitForText(members, getString(R.string.a_party_voted_person));

        tapRow(members.findViewById(R.id.list), "Bob");
        MenberSettingDetailActivity again = next(MenberSettingDetailActivity.class);
        again.findViewById(R.id.kickBtn).performClick();
        waitUntil(again::isFinishing);
        // After the kick, Bob no longer appears in the member list.
        waitUntil(() -> !texts(members.findViewById(R.id.list)).contains("Bob"));

        try (OtherPhone phone = OtherPhone.login(server, "13800000002").online("1002")) {
            // Bob connects after both changes and must receive notices of type 10015 and 208.
            waitUntil(() -> phone.received.stream().anyMatch(n -> n.optInt("type") == 10015));
            waitUntil(() -> phone.received.stream().anyMatch(n -> n.optInt("type") == 208));
        }
    }

    /**
     * Reads strings from the Robolectric application's resources, so the expected toasts and hints
     * match the app's own string resources.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
