package com.talritro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talritro.entity.User;
import com.talritro.fragment.MeFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the conversation, people and me-page cases share: finding and tapping list rows. */
abstract class PeopleAppTest extends AppTest {

    /** The row of a list that holds the text, scrolled into sight; null when there is none. */
    static View row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).stream().anyMatch(t -> t.contains(text))) {
                if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
                    list.setSelection(i);
                    idle();
                }
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** Waits for a row with the text and taps it as a list item. */
    static void clickRow(ListView list, String text) {
        waitUntil(() -> row(list, text) != null);
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The names of a list of users from the backend (none for a missing list). */
    static List<String> names(List<User> users) {
        List<String> out = new ArrayList<>();
        if (users != null) for (User u : users) out.add(u.nickName);
        return out;
    }

    /** Logs out from the group screen's me page, as a user does; the login screen opens. */
    static void logOut(GroupActivity group) {
        tab(group, "Me", MeFragment.class);
        fragment(group, MeFragment.class).getView().findViewById(R.id.logoutBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        idle();
    }

    /** After a log-out: logs in on the login screen, ticking the agreement box as a returning user must. */
    MainActivity logInAgain(String phone) {
        launch();
        LoginActivity login = next(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.loginCheckbox)).setChecked(true);
        ((TextView) login.findViewById(R.id.username)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        return next(MainActivity.class);
    }

    /** Taps a row of the group screen's me page. */
    static void meRow(GroupActivity group, int id) {
        tab(group, "Me", MeFragment.class);
        fragment(group, MeFragment.class).getView().findViewById(id).performClick();
        idle();
    }

    /** Taps the tab of the group screen with that title; answers the list of its page. */
    static ListView tab(GroupActivity group, String title, Class<? extends Fragment> page) {
        clickText(group, title);
        waitUntil(() -> fragment(group, page) != null && fragment(group, page).getView() != null);
        return list(fragment(group, page).getView());
    }

    static Fragment fragment(GroupActivity group, Class<? extends Fragment> page) {
        for (Fragment f : group.getSupportFragmentManager().getFragments()) if (page.isInstance(f)) return f;
        return null;
    }

    /** The first list view under a view. */
    static ListView list(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
