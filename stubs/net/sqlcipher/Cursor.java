/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (the cursor type that
 * net.sqlcipher.database.SQLiteDatabase.rawQuery returns). SQLCipher's native library cannot load
 * on a JVM; this stand-in hands everything on to Android's own SQLite, without encryption.
 */
package net.sqlcipher;

/**
 * The cursor SQLCipher hands out; greenDAO's EncryptedDatabase passes it on as an
 * android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
