/*
 * Covers the start of the app and the single chat session per user. The first case launches as a
 * new user, agrees in the dialog on the login screen, logs in by typing into the form and waits
 * for the group list. The second logs in, then opens a second chat connection for the same account
 * from the test, and expects the app to drop back to the login screen.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.cynora.thinkchatsdk.TCChatManager;
import com.talritro.global.Common;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: consent, login, the group list; one chat session per user. */
public class StartTest extends AppTest {

    @Test
    public void newUserAcceptsTheAgreementLogsInAndSeesTheGroupList() {
        launch();
        LoginActivity login = next(LoginActivity.class);
        // The agreement dialog is the latest one shown once the login screen has opened.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.agreement_agree).performClick();
        assertFalse(agreement.isShowing());

        ((android.widget.TextView) login.findViewById(R.id.username)).setText("13800000001");
        ((android.widget.TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        MainActivity main = next(MainActivity.class);
        waitForText(main, "Campus Hall");
        // The stored login result holds the account's uid after the list appears.
        assertEquals("1001", Common.getLoginResult(main).uid);
    }

    @Test
    public void aSecondLoginElsewhereSendsTheFirstBackToTheLoginScreen() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        // The app's chat listener must be set before the second connection logs in, or the
        // kick-out could go unseen.
        waitUntil(() -> TCChatManager.getInstance().getNotifyListenser() != null);
        // Same account and password, another resource: the server treats it as a second login.
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("1001", "123456").setResource("fdfire").build());
        try {
            other.connect().login();
            next(LoginActivity.class);
            assertFalse(Common.isLogin(main));
        } finally {
            // Disconnect runs even when the asserts fail, so the next case starts with no stray
            // session.
            other.disconnect();
        }
    }
}
