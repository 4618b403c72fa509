/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase. SQLCipher's native
 * library cannot load on a JVM; this stand-in hands everything on to Android's own SQLite
 * (android.database.sqlite.SQLiteDatabase), without encryption. Only the members that greenDAO
 * 3.3's EncryptedDatabase and SqlCipherEncryptedHelper call.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    /** Only named as a constructor parameter type of SQLiteOpenHelper (greenDAO passes null). */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase delegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    /**
     * SQLCipher loads its native libraries here. Android's SQLite needs none, so there is nothing
     * to load.
     */
    public static void loadLibs(Context context) {
    }

    android.database.sqlite.SQLiteDatabase getDelegate() {
        return delegate;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new StandInCursor(delegate.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) {
        delegate.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        delegate.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(delegate.compileStatement(sql));
    }

    public void beginTransaction() {
        delegate.beginTransaction();
    }

    public void endTransaction() {
        delegate.endTransaction();
    }

    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    @SuppressWarnings("deprecation")
    public boolean isDbLockedByCurrentThread() {
        return delegate.isDbLockedByCurrentThread();
    }

    public boolean isOpen() {
        return delegate.isOpen();
    }

    public void close() {
        delegate.close();
    }

    /** An Android SQLite cursor handed out as SQLCipher's cursor type. */
    private static class StandInCursor extends CursorWrapper implements Cursor {
        StandInCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
