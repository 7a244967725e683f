/*
 * Checks ZanMessageTable and VoteTable on the shared DBHelper database, switching the uid in
 * Common to show that rows are kept apart per logged-in user.
 */
package com.talritro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.talritro.entity.VoteUser;
import com.talritro.entity.ZanChat;
import com.talritro.global.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local tables keep rows per logged-in user; storing the same key again replaces the row. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    @Test
    public void tablesStoreAndReadBackRowsOfTheLoggedInUser() {
        Common.setUid("1001");
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();

        ZanMessageTable zanTable = new ZanMessageTable(db);
        zanTable.insert(new ZanChat("g1", "1002", 3, 7, 5));
        zanTable.insert(new ZanChat("g1", "1002", 4, 7, 6));
        // The second insert for g1 and 7 replaces the first, so the query reads 6 from the later
        // row.
        assertEquals(6, zanTable.query("g1", "7").messageCount);

        VoteTable voteTable = new VoteTable(db);
        voteTable.insert(new VoteUser("1001", "g1", 9, 2, 40));
        assertEquals(40, voteTable.query("g1", 9, "2").ownerCount);

        Common.setUid("1003");
        assertNull(voteTable.query("g1", 9, "2"));
        // Under uid 1003 the same key finds no row; the uid is then set back to empty so later
        // tests do not inherit it.
        Common.setUid("");
    }
}
