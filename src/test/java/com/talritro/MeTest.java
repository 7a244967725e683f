/*
 * Robolectric tests that log in, enter a group and drive the me page and the personal centre
 * through clicks on views and dialog buttons, checking shown texts, started activities, toasts and
 * stored settings. meTab clicks a tab title and returns the view of the MeFragment, which fragment
 * finds among the group's fragments. Each test starts from loginAs with a phone number;
 * 13800000001 is the account that sees the management row and 13800000002 the one that does not.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.talritro.fragment.ChatFragment;
import com.talritro.fragment.MeFragment;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.ui.GroupMeActivity;
import com.talritro.ui.MeActivity;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me page and its settings and logout. */
public class MeTest extends AppTest {

    /** The me tab of a group screen. */
    static View meTab(GroupActivity group) {
        // The English title is the default; after the app is switched to Chinese the tab must be
        // found by its Chinese title through the two-argument form instead.
        return meTab(group, "Me");
    }

    private static View meTab(GroupActivity group, String title) {
        clickText(group, title);
        // The fragment is checked before its view, so getView() is never called on null; the
        // helper returns only once both exist.
        waitUntil(() -> fragment(group, MeFragment.class) != null && fragment(group, MeFragment.class).getView() != null);
        return fragment(group, MeFragment.class).getView();
    }

    static Fragment fragment(GroupActivity group, Class<?> cls) {
        // isInstance also matches subclasses, and the first match in the manager's list wins; null
        // means no such fragment, and callers here call getView() on the result without a check.
        for (Fragment f : group.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        return null;
    }

    private GroupActivity campusHall(String phone) {
        return enterGroup(loginAs(phone, "123456"), "Campus Hall");
    }

    @Test
    public void theMeTabShowsTheUsersDataAndKeepsTheSoundSetting() {
        View me = meTab(campusHall("13800000002"));
        // The coupon line is the signal that the user data has loaded; the other fields are read
        // only after it appears.
        waitUntil(() -> texts(me).contains("Total: 1 coupons"));
        List<String> shown = texts(me);
        assertTrue(shown.containsAll(List.of("Bob", "Male", "Cats forever", "Engineer", "￥5.0")));
        // This account sees no management row; anAdminSeesTheGroupManagementRow checks the
        // opposite case.
        assertFalse(me.findViewById(R.id.manageLayout).isShown());

        ToggleButton sound = me.findViewById(R.id.mute_btn);
        // Sound starts on; one click must turn it off in the stored setting read by
        // Common.getOpenSound, not just on the button.
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(Common.getOpenSound(me.getContext()));
    }

    @Test
    public void anAdminSeesTheGroupManagementRow() {
        View me = meTab(campusHall("13800000001"));
        assertTrue(me.findViewById(R.id.manageLayout).isShown());
    }

    @Test
    public void thePersonalCentreFromTheHomeMenuShowsTheUserClearsTheCacheAndGivesTheContacts() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        main.findViewById(R.id.right_btn).performClick();
        // The home menu's right button opens a dialog, and the personal centre is reached through
        // its meBtn.
        ShadowDialog.getLatestDialog().findViewById(R.id.meBtn).performClick();
        MeActivity me = next(MeActivity.class);
        assertTrue(texts(me.getWindow().getDecorView()).containsAll(List.of("Alice", "Hall admin", "￥100.0")));

        File cached = new File(me.getCacheDir(), "picture.jpg");
        // createNewFile returns true only if the file did not already exist, so the later deletion
        // is known to come from clearing the cache.
        assertTrue(cached.createNewFile());
        me.findViewById(R.id.clearLayout).performClick();
        // Clearing asks for confirmation; its gallery button is the one that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        assertFalse(cached.exists());

        me.findViewById(R.id.protocalLayout).performClick();
        // A missing extra would read as the default 0, so getting 1 proves the protocol page was
        // asked for.
        assertEquals(1, next(WebViewActivity.class).getIntent().getIntExtra("type", 0));

        me.findViewById(R.id.contactLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // In the contact dialog the camera button places the call, seen here as an ACTION_DIAL
        // intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(me).getNextStartedActivity().getAction());
    }

    @Test
    public void tappingOnesOwnAvatarInTheChatOpensOnesGroupPage() {
        GroupActivity group = campusHall("13800000002");
        View room = fragment(group, ChatFragment.class).getView();
        ((EditText) room.findViewById(R.id.chat_box_edit_keyword)).setText("hello hall");
        room.findViewById(R.id.emotion_send_btn).performClick();
        waitForText(group, "hello hall");
        ListView list = room.findViewById(R.id.list);
        // The last list row holds the newest message, the one just sent, so its avatar is the
        // user's own.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_talk_img_head).performClick();
        GroupMeActivity page = next(GroupMeActivity.class);
        waitForText(page, "Cats forever");
    }

    @Test
    public void logoutGoesBackToTheLoginScreen() {
        GroupActivity group = campusHall("13800000001");
        View me = meTab(group);
        me.findViewById(R.id.logoutBtn).performClick();
        // The gallery button confirms the logout; afterwards the login screen opens, the login
        // flag is cleared and the group screen is closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        next(LoginActivity.class);
        assertFalse(Common.isLogin(group));
        assertTrue(group.isDestroyed());
    }

    @Test
    public void choosingChineseSwitchesTheAppsTexts() {
        MainActivity main = loginAs("13800000001", "123456");
        GroupActivity group = enterGroup(main, "Campus Hall");
        meTab(group).findViewById(R.id.languageLayout).performClick();
        LanguageActivity language = next(LanguageActivity.class);
        ListView list = language.findViewById(R.id.session_list);
        // Row 0 is the Chinese entry; its tick must show and the open group screen must be closed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(list.getChildAt(0).findViewById(R.id.choosed_icon).isShown());
        assertTrue(group.isDestroyed());
        language.findViewById(R.id.leftBtn).performClick();
        // A count of digits followed by "人" on the main screen shows its texts are now Chinese.
        waitUntil(() -> texts(main.getWindow().getDecorView()).stream().anyMatch(t -> t.matches("\\d+人")));

        group = enterGroup(main, "Campus Hall");
        // The tab is now titled "我" and its labels appear in Chinese.
        assertTrue(texts(meTab(group, "我")).containsAll(List.of("昵称", "中文")));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        meTab(campusHall("13800000001")).findViewById(R.id.aboutLayout).performClick();
        AboutActivity about = next(AboutActivity.class);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // Objects.toString turns a null versionName into "", so the expected text is then just
        // "Talritro V".
        assertTrue(texts(about.getWindow().getDecorView()).contains("Talritro V" + Objects.toString(version, "")));
    }

    @Test
    public void theUpdateCheckSaysThereIsNoNewVersion() {
        View me = meTab(campusHall("13800000001"));
        String latest = Strings.getString(R.string.no_version);
        // The toast must not already hold this text, or the wait below could pass without the
        // click.
        assertNotEquals(latest, ShadowToast.getTextOfLatestToast());
        me.findViewById(R.id.upgradeLayout).performClick();
        waitUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        // With no new version, the update badge stays hidden.
        assertFalse(me.findViewById(R.id.tv_check_manageCount).isShown());
    }
}
