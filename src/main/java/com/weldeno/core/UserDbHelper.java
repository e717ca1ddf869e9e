/*
 * SQLite store of remembered accounts in the user_info table, keyed by account name. insertUser
 * adds an account only if its name is new, first evicting the oldest row once ten exist.
 * updateUser overwrites a row and refreshes its date, and the queries map rows back to
 * AccountInfo. Stored text fields have null turned into empty strings, and the public data methods
 * catch exceptions and log them instead of throwing. Upgrades add the bind_email column when it is
 * missing.
 */
package com.weldeno.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.weldeno.moduel.login.AccountInfo;
import com.weldeno.util.Logger;

import java.util.ArrayList;
import java.util.List;

class UserDbHelper extends SQLiteOpenHelper {
    private static final String US_DATABASE_NAME = "us_db.dat";
    /**
     * Raising this number makes the platform call onUpgrade for existing databases.
     */
    private static final int US_DATABASE_VERSION = 2;

    public UserDbHelper(UserStore userStore, Context context) {
        super(context, US_DATABASE_NAME, null, US_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New databases get bind_email here, so onUpgrade's column check only adds it to databases
        // that lack it.
        db.execSQL("create table user_info (name text primary key,"
                + "pwd text,"
                + "date text,"
                + "alias text,"
                + "bind_email text,"
                + "count int,"
                + "type int,"
                + "auto_token text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("UserDBHelper checkColumn onUpgrade update" + (newVersion > oldVersion));
        // Any version increase runs the same check; since it adds the column only when it is
        // absent, running it again does nothing.
        if (newVersion > oldVersion) {
            addBindEmailColumn(db);
        }
    }

    private void addBindEmailColumn(SQLiteDatabase db) {
        String USER_BIND_EMAIL = "bind_email";
        if (!columnExists(db, "user_info", USER_BIND_EMAIL)) {
            db.execSQL("ALTER TABLE user_info ADD " + USER_BIND_EMAIL + " text");
            Logger.debug("UserDBHelper checkColumn USER_BIND_EMAIL ");
        }
    }

    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            // "limit 0" returns no rows but still exposes the column names, so getColumnIndex can
            // test for the column cheaply.
            cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                exist = true;
            }
        } catch (Exception e) {
            Logger.debug("UserDBHelper checkColumnExist: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * Deleting a name that isn't stored affects no rows; errors are only logged.
     */
    public synchronized void deleteUser(String name) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("user_info", "name=?", new String[]{name});
        } catch (Exception e) {
            Logger.error("db deleteUser:" + e.getMessage());
        }
    }

    public synchronized void insertUser(AccountInfo user) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String username = user.account;
            Cursor cursor = db.rawQuery("select * from user_info where name = ?", new String[]{username});
            // Insert only when no record with this name exists yet
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                // Counts all rows to enforce the ten-account cap: with ten rows stored, the row
                // with the smallest date is deleted, so after the insert there are still ten.
                cursor = db.rawQuery("select * from user_info", null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() >= 10) {
                        db.execSQL("delete from user_info where name = (select name from user_info order by date asc limit 1)");
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // The date is the current time in milliseconds as text; it drives both eviction
                // and the newest-first order of queryAllUsers.
                db.execSQL("insert into user_info(name,pwd,auto_token,date,alias,bind_email,count,type) values (?,?,?,?,?,?,?,?)",
                        new Object[]{username, nullToEmpty(user.password), nullToEmpty(user.token),
                                String.valueOf(System.currentTimeMillis()), nullToEmpty(user.alias),
                                nullToEmpty(user.bindEmail), user.count, user.loginType});
            } else {
                // An existing name is left untouched; updateUser is the path that changes a stored
                // account.
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("db insertUser:" + e.getMessage());
        }
    }

    /**
     * Treats null and empty alike, so stored text columns hold "" rather than NULL.
     */
    private String nullToEmpty(String str){
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * Returns null when the name isn't stored or the query throws; the name is the primary key, so
     * at most one row matches.
     */
    public AccountInfo queryUser(String username) {
        AccountInfo user = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor;
            if (db != null) {
                cursor = db.rawQuery("select * from user_info where name=?", new String[]{username});
                if (cursor != null && cursor.moveToNext()) {
                    user = new AccountInfo();
                    user.account = cursor.getString(cursor.getColumnIndex("name"));
                    user.password = cursor.getString(cursor.getColumnIndex("pwd"));
                    user.token = cursor.getString(cursor.getColumnIndex("auto_token"));
                    user.count = cursor.getInt(cursor.getColumnIndex("count"));
                    user.loginType=cursor.getInt(cursor.getColumnIndex("type"));
                    user.alias=cursor.getString(cursor.getColumnIndex("alias"));
                    user.bindEmail=cursor.getString(cursor.getColumnIndex("bind_email"));

                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.error("db getUser:" + e.getMessage());
            user = null;
        }
        return user;
    }

    /**
     * Returns up to ten accounts, newest date first, or null when the table is empty or the query
     * fails, never an empty list.
     */
    public List<AccountInfo> queryAllUsers() {
        List<AccountInfo> users = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor;
            if (db != null) {
                cursor = db.rawQuery("select * from user_info order by date desc limit 10", null);
                while (cursor != null && cursor.moveToNext()) {
                    AccountInfo user = new AccountInfo();
                    user.account = cursor.getString(cursor.getColumnIndex("name"));
                    user.password = cursor.getString(cursor.getColumnIndex("pwd"));
                    user.token = cursor.getString(cursor.getColumnIndex("auto_token"));
                    user.count = cursor.getInt(cursor.getColumnIndex("count"));
                    user.loginType=cursor.getInt(cursor.getColumnIndex("type"));
                    user.alias=cursor.getString(cursor.getColumnIndex("alias"));
                    user.bindEmail=cursor.getString(cursor.getColumnIndex("bind_email"));
                    if (users == null) {
                        users = new ArrayList<AccountInfo>();
                    }
                    users.add(user);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.error("db getUserList:" + e.getMessage());
            return null;
        }
        return users;
    }

    /**
     * Matches by account name and sets date to now, which makes the account the newest in
     * queryAllUsers; an unknown name updates nothing.
     */
    public void updateUser(AccountInfo userInfo) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("update user_info set auto_token=?,date=?,pwd=?,count=?,alias=?,bind_email=?,type=? where name=?",
                    new Object[]{nullToEmpty(userInfo.token), String.valueOf(System.currentTimeMillis()),
                            nullToEmpty(userInfo.password), userInfo.count, nullToEmpty(userInfo.alias),
                            nullToEmpty(userInfo.bindEmail), userInfo.loginType, userInfo.account});
        } catch (Exception e) {
            Logger.error("db updateUser:" + e.getMessage());
        }
    }

    /**
     * Gets the writable database, opening it if needed, and closes it; errors are logged rather
     * than thrown.
     */
    @Override
    public void close() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
            Logger.error("db close:" + e.getMessage());
        }
    }
}
