package com.talritro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.talritro.entity.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Login (job 2) through UniversityInfo against the backend replacement and its seeded accounts. */
@RunWith(RobolectricTestRunner.class)
public class StubServerLoginTest {
    private StubServer server;
    private String oldServer;

    @Before
    public void startServer() throws Exception {
        System.setProperty("stubserver.push", "false");
        server = StubServer.start(0);
        System.clearProperty("stubserver.push");
        oldServer = UniversityInfo.SERVER;
        UniversityInfo.SERVER = server.base();
    }

    @After
    public void stopServer() {
        UniversityInfo.SERVER = oldServer;
        server.stop();
    }

    @Test
    public void seededUserLogsInAndLaterCallsKnowHim() throws Exception {
        LoginResult login = new UniversityInfo().getLogin("13800000001", "123456");

        assertEquals(0, login.mState.code);
        assertEquals("1001", login.mUser.uid);
        assertEquals("Alice", login.mUser.nickName);
        assertEquals("1001", new UniversityInfo().getUserDetail(null, null).mUser.uid);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginResult login = new UniversityInfo().getLogin("13800000001", "654321");

        assertNotEquals(0, login.mState.code);
        assertNull(login.mUser);
    }
}
