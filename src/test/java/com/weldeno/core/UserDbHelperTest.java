/*
 * Checks the saved account list: inserting a name that already exists keeps the old row, and
 * update overwrites password, token and alias and puts that account first. With ten entries, an
 * eleventh insert drops u1 and keeps ten.
 */
package com.weldeno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weldeno.moduel.login.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDbHelperTest {
    /**
     * Built with a null first argument and the Robolectric application.
     */
    private final UserDbHelper db = new UserDbHelper(null, RuntimeEnvironment.getApplication());

    private static AccountInfo account(String name, String password) {
        AccountInfo info = new AccountInfo();
        info.account = name;
        info.password = password;
        info.loginType = 2;
        return info;
    }

    @Test
    public void insertsOnceUpdatesAndKeepsTheTenLatest() throws Exception {
        for (int i = 0; i < 10; i++) {
            db.insertUser(account("u" + i, "p" + i));
            // The inserts are spaced 3 ms apart; the test expects their order to decide which
            // account is first and which is dropped.
            Thread.sleep(3);
        }
        db.insertUser(account("u0", "other"));
        assertEquals("p0", db.queryUser("u0").password);

        AccountInfo u0 = account("u0", "new");
        u0.token = "auto";
        u0.alias = "Ann";
        db.updateUser(u0);
        AccountInfo updated = db.queryUser("u0");
        assertEquals("new", updated.password);
        assertEquals("auto", updated.token);
        assertEquals("Ann", updated.alias);
        assertEquals("u0", db.queryAllUsers().get(0).account);

        Thread.sleep(3);
        db.insertUser(account("u10", "p10"));
        assertEquals(10, db.queryAllUsers().size());
        assertEquals("u10", db.queryAllUsers().get(0).account);
        // u0 was updated after u1, so u1 is now the oldest and is the one dropped.
        assertNull(db.queryUser("u1"));
        assertEquals("new", db.queryUser("u0").password);
    }
}
