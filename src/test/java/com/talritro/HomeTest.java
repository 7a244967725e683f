/*
 * Tests the home screen and the screens it leads to. These cover list order and visits, logos and
 * same-place groups, QR scanning, the search tabs, fan sign-up by location, the platform bulletin,
 * and the broadcasts the home screen receives. The helpers log in and wait for the list, read
 * group names from the list adapter, tap rows by adapter position, open the title bar menu, and
 * hand activity results back by hand. Location comes from system properties that the @After method
 * clears.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.talritro.entity.Group;
import com.talritro.entity.UserList;
import com.talritro.net.UniversityInfo;
import com.talritro.ui.faceshow.FaceShowCommentActivity;
import com.talritro.widget.MyPullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The home list and what it leads to: order, entering, sub-groups, scan, search, location, bulletins, broadcasts. */
public class HomeTest extends AppTest {

    /**
     * Tests that set a position leave these properties set, so clearing them after each test stops
     * them reaching the next one.
     */
    @After
    public void noPosition() {
        System.clearProperty("baidu.lat");
        System.clearProperty("baidu.lng");
    }

    private MainActivity home(String phone) {
        // Waiting for the Campus Hall row means the group list has loaded before any test reads
        // it.
        MainActivity main = loginAs(phone, "123456");
        waitForText(main, "Campus Hall");
        return main;
    }

    private static ListView groupList(MainActivity main) {
        return ((MyPullToRefreshListView) main.findViewById(R.id.container)).getList();
    }

    /** The names in the home list, top to bottom. */
    private static List<String> groupNames(MainActivity main) {
        // Names come from the adapter, not from views, so rows off screen are included. Non-group
        // items such as headers are skipped.
        ListView list = groupList(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Group) names.add(((Group) item).getGroupName());
        }
        return names;
    }

    /** Taps the group's row in the home list (rows below the screen's edge too). */
    private GroupActivity tapGroup(MainActivity main, String name) {
        ListView list = groupList(main);
        // The list's item positions count its header views, so the adapter index is shifted by
        // their count before clicking.
        int row = groupNames(main).indexOf(name) + list.getHeaderViewsCount();
        list.performItemClick(null, row, row);
        return next(GroupActivity.class);
    }

    /** The title bar's add button opens the menu sheet; taps one of its buttons. */
    private static void menu(MainActivity main, int button) {
        main.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Screens opened for a group receive it as a serializable "group" extra, which is how tests
     * tell which group was opened.
     */
    private static Group groupOf(Activity screen) {
        return (Group) screen.getIntent().getSerializableExtra("group");
    }

    private static void returnResult(Activity caller, Activity callee) {
        // Robolectric does not return a started activity's result by itself, so the callee's
        // result is given to the caller, then the loop is idled.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    @Test
    public void theMostVisitedOrderPutsTheGroupVisitedFirst() {
        MainActivity main = home("13800000001");
        // The default order of the seeded groups puts Film Society last.
        assertEquals(List.of("Campus Hall", "Music Club", "Film Society"), groupNames(main));
        // Entering Film Society records a visit, which is what the most-visited order sorts on.
        tapGroup(main, "Film Society");

        menu(main, R.id.gallery);
        ListView orders = ShadowDialog.getLatestDialog().findViewById(R.id.timeList);
        // Entry 3 of the order list is chosen, and its row view is built so that the click behaves
        // like a tap on a real row.
        orders.performItemClick(orders.getAdapter().getView(3, null, orders), 3, 3);
        waitUntil(() -> groupNames(main).get(0).equals("Film Society"));
        assertEquals(List.of("Film Society", "Campus Hall", "Music Club"), groupNames(main));
    }

    @Test
    public void enteringAGroupOfOthersRecordsTheVisit() throws Exception {
        MainActivity main = home("13800000004");
        GroupActivity group = tapGroup(main, "Music Club");
        assertEquals("2", groupOf(group).getGroupID());
        // Entering as a non-member records the visit by putting user 1004 in group 2's online
        // list. Errors while polling count as not yet, so the wait keeps trying.
        waitUntil(() -> {
            try {
                UserList online = new UniversityInfo().getOnLineList("2");
                return online.mUserList.stream().anyMatch(u -> u.uid.equals("1004"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aLogoOpensTheGroupsSiteAndALongPressTheGroupsOfTheSamePlace() {
        MainActivity main = home("13800000001");
        ListView list = groupList(main);
        int music = groupNames(main).indexOf("Music Club") + list.getHeaderViewsCount();
        // The row is built from the adapter so that its logo view can be clicked even when the row
        // is not laid out.
        list.getAdapter().getView(music, null, list).findViewById(R.id.header).performClick();
        AllianceWebActivity site = next(AllianceWebActivity.class);
        assertEquals("https://music.example.org/", shadowOf((WebView) site.findViewById(R.id.web_viwe)).getLastLoadedUrl());

        int hall = groupNames(main).indexOf("Campus Hall") + list.getHeaderViewsCount();
        // The long-press listener is called directly at Campus Hall's list position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, hall, hall);
        CellGroupListActivity cells = next(CellGroupListActivity.class);
        // The same-place screen is titled with the place, not with the group.
        assertEquals("Example University", ((TextView) cells.findViewById(R.id.title)).getText().toString());
        RecyclerView recycler = cells.findViewById(R.id.recyclerView);
        waitUntil(() -> recycler.getAdapter().getItemCount() == 2);
        // The recycler is measured and laid out by hand so its children exist and row can find
        // them.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        row(recycler, "Music Club").findViewById(R.id.header).performClick();
        assertEquals("https://music.example.org/", next(AllianceWebActivity.class).getIntent().getStringExtra("url"));
        // A tap on the row itself, not on its logo, opens that group.
        row(recycler, "Music Club").performClick();
        assertEquals("Music Club", groupOf(next(GroupActivity.class)).getGroupName());
    }

    private static View row(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).contains(text)) return recycler.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedGroupCodeOpensThatGroup() throws Exception {
        MainActivity main = home("13800000001");
        // Group id 3 is encoded, and the scanner resolves it to Film Society.
        CaptureActivity capture = scan(main, qrCode("3"));
        // A decoded code finishes the scanner, and its result is then passed back to the home
        // screen, which opens the group.
        assertTrue(capture.isFinishing());
        returnResult(main, capture);

        GroupActivity group = next(GroupActivity.class);
        assertEquals("Film Society", groupOf(group).getGroupName());
    }

    /** From the home menu: the scanner, and a picture picked from the album in it. */
    private CaptureActivity scan(MainActivity main, File picture) {
        // The menu's sendType entry opens the scanner here. On the group screen the same id is a
        // different entry.
        menu(main, R.id.sendType);
        CaptureActivity capture = next(CaptureActivity.class);
        // The static picker listener is cleared first, so a listener left from an earlier picker
        // is not used for this album pick.
        PictureSelectionConfig.listener = null;
        capture.findViewById(R.id.albumBtn).performClick();
        pick(picture);
        return capture;
    }

    /** A photo of a QR code holding the text. */
    private static File qrCode(String text) throws Exception {
        // The code is encoded as a 200 by 200 module matrix, one module per pixel of the bitmap.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Each set module becomes an opaque black pixel and each other module an opaque
                // white one, giving the decoder full contrast.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The temporary file goes in the app's cache dir so that the picker path can read it.
        File file = File.createTempFile("code", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureWithoutACodeKeepsTheScanner() throws Exception {
        // A blank 50 by 50 image gives the decoder nothing to find.
        Bitmap blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("blank", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity capture = scan(home("13800000001"), file);
        // A failed decode keeps the scanner open and shows the no-code toast.
        assertFalse(capture.isFinishing());
        assertEquals(capture.getString(R.string.no_qr_code_found), ShadowToast.getTextOfLatestToast());
    }

    /** The search screen from the home menu, on the tab at that index. */
    private GroupSearchActivity search(MainActivity main, int tab, String text) {
        menu(main, R.id.camera);
        GroupSearchActivity search = next(GroupSearchActivity.class);
        // Tab 0 is already selected on open, so only the other tabs need a tap on their child of
        // the menu layout.
        if (tab > 0) {
            ((LinearLayout) search.findViewById(R.id.menuLayout)).getChildAt(tab).performClick();
            idle();
        }
        // A null text leaves the search unsent. An empty string is still submitted, which is how
        // the empty-search test triggers its check.
        if (text != null) {
            ((EditText) search.findViewById(R.id.content)).setText(text);
            search.findViewById(R.id.ok_btn).performClick();
        }
        return search;
    }

    private static void tapListRow(View root, String text) {
        // Several tabs each hold a list, so the first list that is shown is taken, which is the
        // one on the visible tab.
        ListView list = findList(root);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter, so a row below the visible area can still be found
            // and clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // The failure lists every text under the root, to show what was on screen instead.
        throw new AssertionError("no row " + text + " in " + texts(root));
    }

    private static ListView findList(View root) {
        // isShown is false when any ancestor is hidden, so lists on the inactive tabs are passed
        // over.
        if (root instanceof ListView && root.isShown()) return (ListView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theFieldTabListsEachPlaceWithItsGroups() {
        MainActivity main = home("13800000001");
        GroupSearchActivity search = search(main, 0, null);
        ExpandableListView fields = search.findViewById(R.id.rv_group);
        // The field tab loads two places, and place 1 is City Arts Centre.
        waitUntil(() -> fields.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("City Arts Centre", texts(fields.getExpandableListAdapter().getGroupView(1, false, null, fields)).get(0));
        fields.expandGroup(1);
        // With place 0 collapsed, flat position 2 is the first child of the expanded place 1. That
        // child is Film Society.
        fields.performItemClick(null, 2, 0);
        assertEquals("Film Society", groupOf(next(GroupActivity.class)).getGroupName());
    }

    @Test
    public void aGroupFoundByNameOffersToApplyAndAUserFoundOpensTheProfile() {
        MainActivity main = home("13800000001");
        GroupSearchActivity search = search(main, 1, "music");
        // Alice is not in Music Club, so tapping the found group opens the apply screen.
        tapListRow(search.findViewById(R.id.tabcontent), "Music Club");
        ApplyGroupActivity apply = next(ApplyGroupActivity.class);
        assertEquals("Music Club", groupOf(apply).getGroupName());
        idle();
        // The search screen closes itself once it hands off to the apply screen.
        assertTrue(search.isDestroyed());

        // Tab 2 searches users by name, and a found user opens that user's profile, identified by
        // the fuid extra.
        search = search(main, 2, "Carol");
        tapListRow(search.findViewById(R.id.tabcontent), "Carol");
        assertEquals("1003", next(ProfileActivity.class).getIntent().getStringExtra("fuid"));
    }

    @Test
    public void aSearchFindsTheMembersWithAnInterestOrAShownSeat() throws Exception {
        try (OtherPhone bob = OtherPhone.login(server, "13800000002")) {
            // Bob records a seat in group 1 and marks it shown, so a seat search can find him.
            bob.post("group/api/seat", "groupid", "1", "seat", "1204", "isshow", "1");
        }
        MainActivity main = home("13800000001");
        // Tab 3 searches by interest from the home menu, and Bob is found by his interest.
        tapListRow(search(main, 3, "Rock").findViewById(R.id.tabcontent), "Bob");
        GroupActivity group = tapGroup(main, "Campus Hall");
        group.findViewById(R.id.right_btn_ll).performClick();
        // The group's own menu opens the same search screen, this time for members of that group.
        ShadowDialog.getLatestDialog().findViewById(R.id.searchBtn).performClick();
        GroupSearchActivity search = next(GroupSearchActivity.class);
        ((EditText) search.findViewById(R.id.content)).setText("Rock");
        search.findViewById(R.id.ok_btn).performClick();
        tapListRow(search.findViewById(R.id.tabcontent), "Bob");
        assertEquals("1002", next(ProfileActivity.class).getIntent().getStringExtra("fuid"));
        ((LinearLayout) search.findViewById(R.id.menuLayout)).getChildAt(1).performClick();
        idle();
        ((EditText) search.findViewById(R.id.content)).setText("1204");
        search.findViewById(R.id.ok_btn).performClick();
        tapListRow(search.findViewById(R.id.tabcontent), "Bob");
    }

    @Test
    public void anEmptySearchIsNotSent() {
        GroupSearchActivity search = search(home("13800000001"), 1, "");
        // An empty text is refused with the search hint toast, and the screen stays open.
        assertEquals(search.getString(R.string.check_search_content_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    @Test
    public void aFanIsTakenIntoTheGroupWhereTheyAre() throws Exception {
        // The position set here, with a fixed device id, is what fan sign-up uses to find the
        // nearby group.
        System.setProperty("baidu.lat", "31.3001");
        System.setProperty("baidu.lng", "121.5001");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a6f0e1d2c3b4a596");
        launch();
        LoginActivity login = next(LoginActivity.class);
        // The login screen opens with the agreement dialog, and it must be accepted before
        // registering.
        ShadowDialog.getLatestDialog().findViewById(R.id.agreement_agree).performClick();
        login.findViewById(R.id.new_user_register).performClick();
        FansLoginActivity fans = next(FansLoginActivity.class);
        ((EditText) fans.findViewById(R.id.code)).setText("123456");
        ((EditText) fans.findViewById(R.id.nickname)).setText("Fanny");
        fans.findViewById(R.id.fansLoginBtn).performClick();

        MainActivity main = next(MainActivity.class);
        // the group of the invite and the one nearby open on top of the home list
        List<String> opened = new ArrayList<>(List.of(groupOf(next(GroupActivity.class)).getGroupName(),
                groupOf(next(GroupActivity.class)).getGroupName()));
        Collections.sort(opened);
        assertEquals(List.of("Campus Hall", "Film Society"), opened);

        String fan = com.talritro.global.Common.getLoginResult(main).uid;
        new UniversityInfo().getLogin("13800000002", "123456");
        // Bob's location query near the same point, for group 1, returns the new fan's uid among
        // the nearby users.
        assertTrue(new UniversityInfo().submitLoc(31.3, 121.5, "1").mUid.contains(fan));
    }

    @Test
    public void theHeaderShowsThePlatformBulletinAndOpensIt() {
        MainActivity main = home("13800000001");
        waitForText(main, "Welcome to Talritro");
        // The header's pager is the first child of the ads layout; its pages appear only after the
        // bulletin loads.
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager)
                ((android.view.ViewGroup) main.findViewById(R.id.ads_layout)).getChildAt(0);
        waitUntil(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        MovingDetailActivity detail = next(MovingDetailActivity.class);
        // The bulletin opens as a web page on the server, with the bulletin's id as a query
        // parameter.
        assertEquals(UniversityInfo.SERVER + "/group/wap/bulletin?id=1",
                shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void thePlatformBulletinIsReadCommentedAndShared() throws Exception {
        MainActivity main = home("13800000001");
        waitForText(main, "Welcome to Talritro");
        main.findViewById(R.id.more_arrow).performClick();
        AnnoucementActivity bulletins = next(AnnoucementActivity.class);
        tapListRow(bulletins.findViewById(R.id.container), "Welcome to Talritro");

        MovingDetailActivity detail = next(MovingDetailActivity.class);
        String page = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(UniversityInfo.SERVER + "/group/wap/bulletin?id=1", page);
        ((EditText) detail.findViewById(R.id.comment_edit_box)).setText("Nice start");
        detail.findViewById(R.id.commentBtn).performClick();
        TextView count = detail.findViewById(R.id.commentBtn);
        waitUntil(() -> count.getText().toString().equals("1"));
        // The server's bulletin list now counts one comment on the first bulletin.
        assertEquals(1, new UniversityInfo().getBulletinList(0, 0, "").bulletinList.get(0).comment);
        ListView rows = ((MyPullToRefreshListView) bulletins.findViewById(R.id.container)).getList();
        // The bulletin list row is rebuilt from the adapter to check that its comment count was
        // updated too.
        TextView rowCount = rows.getAdapter().getView(0, null, rows).findViewById(R.id.comment_count);
        assertEquals("1", rowCount.getText().toString());

        // Once a comment exists, the same button opens the comment list, which shows the comment
        // sent.
        detail.findViewById(R.id.commentBtn).performClick();
        waitForText(next(FaceShowCommentActivity.class), "Nice start");

        detail.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
        idle();
        // The share count on the server stays 0 after the share button is tapped.
        assertEquals(0, new UniversityInfo().getBulletinList(0, 0, "").bulletinList.get(0).share);
    }

    @Test
    public void aBulletinWithoutAVideoIsOfferedToDouyin() {
        MainActivity main = home("13800000001");
        waitForText(main, "Welcome to Talritro");
        main.findViewById(R.id.more_arrow).performClick();
        tapListRow(next(AnnoucementActivity.class).findViewById(R.id.container), "Welcome to Talritro");
        MovingDetailActivity detail = next(MovingDetailActivity.class);
        detail.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_douyin).performClick();
        // Sharing to an app that is not installed ends in the failure toast shown in the
        // assertion.
        assertEquals("失败：BYTEDANCE app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkChangesAndTheAppsBroadcastsReachTheHomeScreen() {
        MainActivity main = home("13800000001");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, a connectivity broadcast makes the home screen show the network
        // error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The toast count is reset so that the wait below counts only the toast caused by the
        // refresh broadcast.
        ShadowToast.reset();
        main.sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_GROUP_LIST));
        // With the network still down, a refresh request shows the network error exactly once.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // A connected network restores connectivity, and the next broadcast shows the connect
        // message as the toast's prefix.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.message_net_connect)));

        // The show-toast broadcast displays the text carried in its toast_msg extra.
        main.sendBroadcast(new Intent(MainActivity.ACTION_SHOW_TOAST).putExtra("toast_msg", "Hello"));
        idle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        // The jump broadcast opens the group whose id is in its groupId extra, here Music Club.
        main.sendBroadcast(new Intent(MainActivity.ACTION_JUMP_GROUP).putExtra("groupId", "2"));
        assertEquals("Music Club", groupOf(next(GroupActivity.class)).getGroupName());
    }
}
