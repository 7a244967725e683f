/*
 * Robolectric tests that walk the account screens from launch to the home list, using the launch,
 * next, idle, waitUntil, waitForText, loginAs, pick and server helpers inherited from AppTest.
 * Each test types into EditTexts, clicks views, and uses returnResult to pass a finished screen's
 * result back by hand. Outcomes are checked through toasts, whether screens finish, the login
 * stored via Common, and a fresh UniversityInfo.getLogin against the stub server. SMS codes are
 * read from the stub server rather than from the screen.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.net.UniversityInfo;
import com.talritro.ui.MeActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens from the launcher: consent, login, register, fan login, password, profile. */
public class AccountTest extends AppTest {

    /** This phone's id, as every device has one (the fan login sends it). */
    @Before
    public void deviceId() {
        // Sets a fixed ANDROID_ID before each test so the fan login has an id to send.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a6f0e1d2c3b4a596");
    }

    /** The login screen the launcher opens for a new user, with the agreement still on top. */
    private LoginActivity loginScreen() {
        // The launcher's first screen for a new user is expected to be LoginActivity, with the
        // agreement dialog over it.
        launch();
        return next(LoginActivity.class);
    }

    private LoginActivity agreedLoginScreen() {
        LoginActivity login = loginScreen();
        // The agreement is the latest dialog; its agree button accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.agreement_agree).performClick();
        return login;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A screen started for a result closes: its result goes back to the screen that started it. */
    private static void returnResult(Activity caller, Activity callee) {
        // Robolectric does not route setResult back by itself; this hands the callee's intent,
        // result code and data to the caller, and idle then runs whatever the caller posts.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theSplashPlaysOnTheFirstStartOnly() {
        launch();
        WelcomeActivity welcome = next(WelcomeActivity.class);
        // Advances the main looper ten seconds so the splash screen's delayed steps run and it
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(welcome.isFinishing());
        assertTrue(Common.getIsFirstLogin(welcome));
        // Clears the started list so only the second launch's activities are read below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch();
        List<String> started = new ArrayList<>();
        // Drains every started intent; the second launch must start the login screen and nothing
        // else.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertEquals(List.of(LoginActivity.class.getName()), started);
    }

    @Test
    public void theAgreementLinksToTheServiceAgreementPage() throws Exception {
        loginScreen();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.agreement_content);
        Spanned text = (Spanned) content.getText();
        // Clicks the first clickable span in the agreement text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);

        WebViewActivity page = next(WebViewActivity.class);
        LinearLayout root = page.findViewById(R.id.rootlayout);
        // The web view is taken as the last child of the page's root layout.
        WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(UniversityInfo.SERVER + "/group/wap/regist", url);
        // Fetches the loaded URL from the stub server, so the page must really exist and return
        // HTML.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("<html"));
        }
    }

    @Test
    public void refusingTheAgreementLeavesTheAppUnused() {
        LoginActivity login = loginScreen();
        // Cancelling the agreement finishes the login screen and leaves isAgree false.
        ShadowDialog.getLatestDialog().findViewById(R.id.agreement_cancel).performClick();
        assertTrue(login.isFinishing());
        assertFalse(LoginActivity.isAgree);
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheLoginScreen() {
        LoginActivity login = agreedLoginScreen();
        type(login, R.id.username, "13800000001");
        type(login, R.id.password, "654321");
        login.findViewById(R.id.loginBtn).performClick();
        // The login request is asynchronous, so the test polls until the server's message shows as
        // a toast.
        waitUntil(() -> "wrong phone number or password".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(Common.isLogin(login));
    }

    @Test
    public void loginWithoutConsentOrPasswordIsNotSent() {
        LoginActivity login = agreedLoginScreen();
        type(login, R.id.username, "13800000001");
        login.findViewById(R.id.loginBtn).performClick();
        // An empty password is caught on the screen, so the toast is there at once without
        // waiting.
        assertEquals(login.getString(R.string.please_input_password), toast());
        ((android.widget.CheckBox) login.findViewById(R.id.loginCheckbox)).setChecked(false);
        type(login, R.id.password, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(login.getString(R.string.please_agree_service_protocal), toast());
        login.findViewById(R.id.visitBtn).performClick();
        assertEquals(login.getString(R.string.please_agree_service_protocal), toast());
        idle();
        assertFalse(Common.isLogin(login));
    }

    @Test
    public void anIncompleteProfileIsCompletedBeforeTheHomeList() throws Exception {
        LoginActivity login = agreedLoginScreen();
        type(login, R.id.username, "13800000005");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        // This account is sent to CompleteInfoActivity after login rather than straight to the
        // home list.
        CompleteInfoActivity complete = next(CompleteInfoActivity.class);
        type(complete, R.id.nickname, "Eve");
        complete.findViewById(R.id.submitBtn).performClick();
        // A missing job gives a toast built from two strings.
        assertEquals(complete.getString(R.string.please_input) + complete.getString(R.string.my_job), toast());
        type(complete, R.id.job, "Nurse");
        // Choosing female is later read back from the server as gender 1; the registered account
        // below reads back 0.
        complete.findViewById(R.id.female).performClick();
        complete.findViewById(R.id.submitBtn).performClick();
        waitUntil(complete::isFinishing);
        // The completion result goes back to the login screen, which then opens the home list.
        returnResult(login, complete);

        MainActivity main = next(MainActivity.class);
        waitForText(main, "Campus Hall");
        User eve = new UniversityInfo().getLogin("13800000005", "123456").mUser;
        assertEquals("Eve", eve.nickName);
        assertEquals("Nurse", eve.job);
        assertEquals(1, eve.mGender);
    }

    @Test
    public void aNewUserRegistersFromTheLoginScreen() throws Exception {
        LoginActivity login = agreedLoginScreen();
        login.findViewById(R.id.visitBtn).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.mobileNums, "13900000009");
        register.findViewById(R.id.getBtn).performClick();
        waitUntil(() -> register.getString(R.string.sms_code_has_been_sent).equals(toast()));
        // The verification code field stays empty after the send: the app does not fill it in.
        assertEquals("", ((EditText) register.findViewById(R.id.verifycode)).getText().toString());
        // The code is read from the stub server's record for that phone.
        type(register, R.id.verifycode, server.smsCode("13900000009"));
        type(register, R.id.password, "erin-pw");
        type(register, R.id.nickname, "Erin");
        type(register, R.id.job, "Student");
        register.findViewById(R.id.registerBtn).performClick();

        MainActivity main = next(MainActivity.class);
        // Registration ends with the login screen destroyed, under the home list.
        waitUntil(login::isDestroyed);
        waitForText(main, "Campus Hall");
        assertEquals("Erin", Common.getLoginResult(main).nickName);
        assertEquals(0, Common.getLoginResult(main).mGender);
        // The new account can log in on the server with its password.
        assertEquals("Erin", new UniversityInfo().getLogin("13900000009", "erin-pw").mUser.nickName);
    }

    @Test
    public void aCodeIsNotSentForAPhoneThatHasAnAccount() {
        LoginActivity login = agreedLoginScreen();
        login.findViewById(R.id.visitBtn).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.mobileNums, "13800000002");
        register.findViewById(R.id.getBtn).performClick();
        // A registered phone is refused with the server's message and no code is filled in.
        waitUntil(() -> "this phone number is already registered".equals(toast()));
        assertEquals("", ((EditText) register.findViewById(R.id.verifycode)).getText().toString());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = agreedLoginScreen();
        login.findViewById(R.id.forgetPwd).performClick();
        ForgetPwdActivity forget = next(ForgetPwdActivity.class);
        type(forget, R.id.mobileNums, "13800000001");
        forget.findViewById(R.id.getBtn).performClick();
        waitUntil(() -> forget.getString(R.string.sms_code_has_been_sent).equals(toast()));
        // the code comes by SMS to the phone's owner, not in the app
        assertEquals("", ((EditText) forget.findViewById(R.id.verifycode)).getText().toString());
        type(forget, R.id.verifycode, server.smsCode("13800000001"));
        type(forget, R.id.password, "new-secret");
        type(forget, R.id.confirmPwd, "new-secret2");
        forget.findViewById(R.id.confirmBtn).performClick();
        // Mismatched passwords are caught on the screen, so the toast is there before any request.
        assertEquals(forget.getString(R.string.password_not_paired), toast());
        type(forget, R.id.confirmPwd, "new-secret");
        forget.findViewById(R.id.confirmBtn).performClick();
        waitUntil(forget::isFinishing);
        assertEquals(forget.getString(R.string.reset_password_success), toast());

        // The same login screen is reused with the new password.
        type(login, R.id.username, "13800000001");
        type(login, R.id.password, "new-secret");
        login.findViewById(R.id.loginBtn).performClick();
        waitForText(next(MainActivity.class), "Campus Hall");
    }

    @Test
    public void aWrongSmsCodeDoesNotResetThePassword() throws Exception {
        LoginActivity login = agreedLoginScreen();
        login.findViewById(R.id.forgetPwd).performClick();
        ForgetPwdActivity forget = next(ForgetPwdActivity.class);
        type(forget, R.id.mobileNums, "13800000001");
        type(forget, R.id.verifycode, "000000");
        type(forget, R.id.password, "new-secret");
        type(forget, R.id.confirmPwd, "new-secret");
        forget.findViewById(R.id.confirmBtn).performClick();
        // The server refuses the made-up code, and the screen stays open.
        waitUntil(() -> "wrong verification code".equals(toast()));
        assertFalse(forget.isFinishing());
        // The old password still logs in, so nothing was reset.
        assertEquals(0, new UniversityInfo().getLogin("13800000001", "123456").mState.code);
    }

    @Test
    public void aFanEntersWithAnInviteCodeAndLandsInTheInvitersGroup() throws Exception {
        LoginActivity login = agreedLoginScreen();
        login.findViewById(R.id.new_user_register).performClick();
        FansLoginActivity fans = next(FansLoginActivity.class);
        type(fans, R.id.code, "123456");
        // Typing the invite code loads the inviter's name, shown with the fans suffix string.
        waitForText(fans, "Alice" + fans.getString(R.string.someones_fans));
        type(fans, R.id.nickname, "Fanny");
        fans.findViewById(R.id.headerLayout).performClick();
        PictureSelectionConfig.listener = null;
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        // The picked PNG becomes the fan's head image, and the stored small head URL points under
        // the stub server's uploads path.
        pick(pngPhoto());
        fans.findViewById(R.id.fansLoginBtn).performClick();

        // Fan login opens the home list and then the inviter's group.
        MainActivity main = next(MainActivity.class);
        GroupActivity group = next(GroupActivity.class);
        assertEquals("Campus Hall", ((com.talritro.entity.Group) group.getIntent().getSerializableExtra("group")).getGroupName());
        User fan = Common.getLoginResult(main);
        assertEquals("Fanny", fan.nickName);
        assertEquals("Alice", fan.fans);
        assertTrue(fan.mSmallHead.startsWith("http://127.0.0.1:" + server.port() + "/uploads/"));
    }

    @Test
    public void aFanBecomesAFullUserWhenAskingForAGroupOutsideTheInvite() throws Exception {
        LoginActivity login = agreedLoginScreen();
        login.findViewById(R.id.new_user_register).performClick();
        FansLoginActivity fans = next(FansLoginActivity.class);
        type(fans, R.id.code, "123456");
        type(fans, R.id.nickname, "Fanny");
        fans.findViewById(R.id.fansLoginBtn).performClick();
        MainActivity main = next(MainActivity.class);
        // Kept to check that the full account registered later keeps the same uid.
        String fan = Common.getLoginResult(main).uid;

        main.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        GroupSearchActivity search = next(GroupSearchActivity.class);
        ((LinearLayout) search.findViewById(R.id.menuLayout)).getChildAt(1).performClick();
        idle();
        type(search, R.id.content, "film");
        search.findViewById(R.id.ok_btn).performClick();
        // Waits until the result list exists and holds exactly one group.
        waitUntil(() -> search.findViewById(R.id.groupList) != null
                && ((android.widget.ListView) search.findViewById(R.id.groupList)).getCount() == 1);
        ((android.widget.ListView) search.findViewById(R.id.groupList)).performItemClick(null, 0, 0);

        // Choosing a group outside the invite sends the fan to registration.
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.mobileNums, "13900000008");
        register.findViewById(R.id.getBtn).performClick();
        waitUntil(() -> register.getString(R.string.sms_code_has_been_sent).equals(toast()));
        type(register, R.id.verifycode, server.smsCode("13900000008"));
        type(register, R.id.password, "fanny-pw");
        type(register, R.id.nickname, "Fanny");
        register.findViewById(R.id.registerBtn).performClick();
        waitUntil(register::isFinishing);
        // The registration result goes back to the home list.
        returnResult(main, register);

        // After registering, the stored login's role is 0 and the server links the new phone to
        // the fan's uid.
        assertEquals(0, Common.getLoginResult(main).role);
        assertEquals(fan, new UniversityInfo().getLogin("13900000008", "fanny-pw").mUser.uid);
    }

    /** From the home list's menu, the personal centre. */
    private MeActivity meScreen() {
        // Logs in through the AppTest helper, then opens the personal centre from the home list's
        // menu dialog.
        MainActivity main = loginAs("13800000001", "123456");
        main.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.meBtn).performClick();
        return next(MeActivity.class);
    }

    @Test
    public void theNicknameTypedOnTheInputScreenIsSavedAndShown() throws Exception {
        MeActivity me = meScreen();
        me.findViewById(R.id.nicknameLayout).performClick();
        EditProfileActivity edit = next(EditProfileActivity.class);
        edit.findViewById(R.id.nickname).performClick();
        InputContentActivity input = next(InputContentActivity.class);
        type(input, R.id.content, "A");
        input.findViewById(R.id.right_text_btn).performClick();
        // A one-character nickname is refused by the length check.
        assertEquals(input.getString(R.string.input_nickname_length_prompt), toast());
        type(input, R.id.content, "Ally");
        input.findViewById(R.id.right_text_btn).performClick();
        // The input screen's result fills the edit screen's nickname before anything is saved.
        returnResult(edit, input);
        assertEquals("Ally", ((TextView) edit.findViewById(R.id.nickname)).getText().toString());
        edit.findViewById(R.id.right_text_btn).performClick();
        waitUntil(edit::isFinishing);

        waitForText(me, "Ally");
        // Saving the profile leaves the stored password as it was.
        assertEquals("123456", Common.getLoginResult(me).password);
        assertEquals("Ally", new UniversityInfo().getLogin("13800000001", "123456").mUser.nickName);
    }

    @Test
    public void thePasswordIsChangedOnlyWithTheOldOne() throws Exception {
        MeActivity me = meScreen();
        me.findViewById(R.id.modifyLayout).performClick();
        ModifyPasswordActivity modify = next(ModifyPasswordActivity.class);
        type(modify, R.id.oldPassword, "111111");
        type(modify, R.id.password, "abcdef");
        type(modify, R.id.confirmPwd, "abcdef");
        modify.findViewById(R.id.confirmBtn).performClick();
        // The server refuses the wrong old password; the screen stays open so the same new values
        // can be sent again with the right one.
        waitUntil(() -> "the old password is wrong".equals(toast()));
        type(modify, R.id.oldPassword, "123456");
        modify.findViewById(R.id.confirmBtn).performClick();
        waitUntil(modify::isFinishing);

        // Both the stored login and the server now hold the new password.
        assertEquals("abcdef", Common.getLoginResult(me).password);
        assertEquals(0, new UniversityInfo().getLogin("13800000001", "abcdef").mState.code);
    }
}
