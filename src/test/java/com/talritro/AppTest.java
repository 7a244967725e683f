package com.talritro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.thinkchatsdk.DB.TCDBHelper;
import com.cynora.thinkchatsdk.SharedStorage;
import com.cynora.thinkchatsdk.TCChatManager;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.talritro.badger.BadgerUtil;
import com.talritro.db.DBHelper;
import com.talritro.net.UniversityInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Runs the app as Android would on this machine: one backend replacement for the whole run (the
 * app's classes copy UniversityInfo.SERVER into constants when they load), reset to its seed data
 * before each case; the chat server (stubs/prosody/start.sh) on 127.0.0.1; the network up and the
 * permissions the manifest asks for granted, as a user who allows them. Each case starts from the
 * launcher activity and follows the screens the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    private static final List<ActivityController<?>> RUNNING = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            UniversityInfo.SERVER = server.base();
            UniversityInfo.SERVER1 = server.base().replace("/index.php", "");
            System.setProperty("talritro.xmpp.host", "127.0.0.1");
        }
        server.reset();
        RUNNING.clear();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String[] asked = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the badge keeps, in a static lazy, the preferences of the first case's app: it gets this case's
        Field badger = BadgerUtil.class.getDeclaredField("sharedPreferences$delegate");
        badger.setAccessible(true);
        Object lazy = badger.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, SharedStorage.getCoreSharedPreferences(RuntimeEnvironment.getApplication()));
    }

    /**
     * The app's process ends with the case: its screens close, its chat connection closes, and so do its databases
     * (the app's and the chat SDK's helpers, kept in static fields, start anew in the next case),
     * and the picture picker forgets its last tap (a static time, on a clock that starts anew too).
     */
    @After
    public void stopApp() throws Exception {
        for (int i = RUNNING.size() - 1; i >= 0; i--) RUNNING.get(i).pause().stop().destroy();
        RUNNING.clear();
        if (TCChatManager.getInstance() != null) TCChatManager.getInstance().logoutXmpp();
        Field lastTap = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.set(null, 0L);
        for (Class<?> helper : new Class<?>[]{DBHelper.class, TCDBHelper.class}) {
            Field instance = helper.getDeclaredField("mInstance");
            instance.setAccessible(true);
            SQLiteOpenHelper open = (SQLiteOpenHelper) instance.get(null);
            if (open != null) open.close();
            instance.set(null, null);
        }
    }

    /** The launcher activity from the manifest, created and resumed. */
    protected Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    /** Creates, starts and resumes the activity an intent names, as the system does. */
    protected <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            RUNNING.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity of the given class, and opens it. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return open(found[0]);
    }

    /** From the launcher: accepts the agreement and logs in with a phone and password. */
    protected MainActivity loginAs(String phone, String password) {
        launch();
        LoginActivity login = next(LoginActivity.class);
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.agreement_agree).performClick();
        }
        ((TextView) login.findViewById(R.id.username)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return next(MainActivity.class);
    }

    /** On a screen: taps the shown view with that text (a tab title...), or its nearest parent that takes taps. */
    protected static void clickText(Activity screen, String text) {
        View view = findText(screen.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no text " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; background work runs for real meanwhile. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the screen's receiver (its mReceiver field) is still registered with the app. */
    protected static boolean stillRegistered(Activity screen) {
        Object receiver = org.robolectric.util.ReflectionHelpers.getField(screen, "mReceiver");
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getBroadcastReceiver() == receiver);
    }

    /** Runs what is due on the main thread; an activity that finished is destroyed, as Android does. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> c : new ArrayList<>(RUNNING)) {
            if (c.get().isFinishing()) {
                RUNNING.remove(c);
                c.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** A small PNG photo in the app's cache, as the phone's gallery holds one. */
    protected static File pngPhoto() throws IOException {
        File photo = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        return photo;
    }

    /**
     * The camera app that the screen started saves a photo through the Uri it was handed, and
     * answers with an intent that holds no Uri.
     */
    protected static void cameraAnswersWithoutAUri(Activity screen) throws IOException {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** The user picks that picture in the picture picker the app opened. */
    protected static void pick(File picture) {
        waitUntil(() -> PictureSelectionConfig.listener != null);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCompressPath(picture.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        idle();
    }

    /** How many broadcasts of that action the app has sent (background threads send them too). */
    protected static long broadcasts(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        synchronized (sent) {
            return sent.stream().filter(i -> action.equals(i.getAction())).count();
        }
    }

    /** The shown row with that text, or null. */
    protected static View shownRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    protected static void waitForText(Activity activity, String text) {
        waitUntil(() -> texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
    }

    /** From the group list of the home screen: taps the group of that name and opens its screen. */
    protected GroupActivity enterGroup(MainActivity main, String name) {
        waitForText(main, name);
        android.widget.ListView list = ((com.talritro.widget.MyPullToRefreshListView) main.findViewById(R.id.container)).getList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.talritro.entity.Group && name.equals(((com.talritro.entity.Group) item).getGroupName())) {
                list.performItemClick(null, i, i);
                return next(GroupActivity.class);
            }
        }
        throw new AssertionError("no group " + name);
    }
}
