/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper, the superclass of
 * greenDAO 3.3's SqlCipherEncryptedHelper (behind DatabaseOpenHelper.getEncrypted*Db). SQLCipher's
 * native library cannot load on a JVM; this stand-in hands everything on to Android's own
 * SQLiteOpenHelper on the same database file, without encryption: the password is ignored.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper delegate;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        delegate = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return open(true);
    }

    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        return open(true);
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return open(false);
    }

    public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
        return open(false);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Called after the database is opened; subclasses override it (SQLCipher's default does nothing). */
    public void onOpen(SQLiteDatabase db) {
    }

    /** Open failures come out as SQLCipher's own SQLiteException, as with the real library. */
    private SQLiteDatabase open(boolean writable) {
        try {
            return wrap(writable ? delegate.getWritableDatabase() : delegate.getReadableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /** One wrapper per opened Android database, so the callbacks and callers see the same object. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.getDelegate() != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }
}
