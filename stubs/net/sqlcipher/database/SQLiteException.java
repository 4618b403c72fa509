/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException. SQLCipher's native
 * library cannot load on a JVM; this stand-in hands everything on to Android's own SQLite, without
 * encryption. Thrown by the stand-in SQLiteOpenHelper when the database file cannot be opened
 * (caught by com.velvonex.sdk.database.DbHelper).
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
