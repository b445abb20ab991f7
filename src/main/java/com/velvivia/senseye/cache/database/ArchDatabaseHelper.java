/*
 * Opens the local cache database and creates the CachedItem and UniqueCachedItem tables when the
 * file is first made. It hands out a DAO for each table, built on first request. Callers get the
 * shared instance through getHelper and release it with close. Those two calls count acquisitions,
 * so the connection closes only when the last holder lets go. Foreign key enforcement is switched
 * on for every writable connection during configuration.
 */
package com.velvivia.senseye.cache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velvivia.senseye.cache.entities.CachedItem;
import com.velvivia.senseye.cache.entities.UniqueCachedItem;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class ArchDatabaseHelper extends OrmLiteSqliteOpenHelper {

    protected static final String TAG = "ArchDatabaseHelper";
    /**
     * Passed to the open helper, so raising it makes SQLite call onUpgrade when an existing
     * database is opened.
     */
    public static final int DB_VERSION = 2;
    public static String DB_FILE = "archwb.db";

    private static ArchDatabaseHelper helper;
    /**
     * Counts getHelper calls not yet matched by close. Example: two getHelper calls and then one
     * close leave 1, so the database stays open.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private Dao<CachedItem, Integer> cachedItemDao;

    /**
     * Built on first request and reused after that; throws SQLException if ORMLite cannot build
     * the DAO.
     */
    public Dao<CachedItem, Integer> getCachedItemDao() throws SQLException {
        if (cachedItemDao == null) {
            cachedItemDao = getDao(CachedItem.class);
        }
        return cachedItemDao;
    }

    private Dao<UniqueCachedItem, Integer> uniqueCachedItemsDao;

    public Dao<UniqueCachedItem, Integer> getUniqueCachedItemDao() throws SQLException {
        if (uniqueCachedItemsDao == null) {
            uniqueCachedItemsDao = getDao(UniqueCachedItem.class);
        }
        return uniqueCachedItemsDao;
    }

    public ArchDatabaseHelper(final Context context) {
        super(context, DB_FILE, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.d(TAG, "onCreate");
            // Both tables are created here, and a failure is rethrown unchecked, so opening fails
            // instead of going on with a table missing.
            TableUtils.createTable(connectionSource, CachedItem.class);
            TableUtils.createTable(connectionSource, UniqueCachedItem.class);
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          ConnectionSource connectionSource, int oldVersion,
                          int newVersion)
    {
        Log.d(TAG, "onUpgrade");
    }

    /**
     * Synchronized on the class, the same lock close takes, so creating the instance and counting
     * cannot interleave with teardown. Each call must be paired with exactly one close.
     */
    public static synchronized ArchDatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new ArchDatabaseHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void close() {
        synchronized (ArchDatabaseHelper.class) {
            // Only the close that brings the count to zero shuts the connection; earlier calls
            // just decrement it.
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                cachedItemDao = null;
                // Clearing the static reference makes the next getHelper build a fresh helper.
                helper = null;
            }
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        if (!db.isReadOnly()) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            } else {
                db.setForeignKeyConstraintsEnabled(true);
            }
        }
    }
}
