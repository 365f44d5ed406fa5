/*
 * Exercises DBSupport through a small subclass that supplies its database file: table creation,
 * insert, queries with bound arguments, the column readers, rollback and commit, the behaviour
 * once closed, and reopening to see that the committed row persisted.
 */
package com.beltezo.android.commonandroid.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBSupportTest {

    /**
     * A caller's own database, as the library expects one to be handed in.
     */
    static class NotesDB extends DBSupport {
        NotesDB(Context ctx) {
            super(ctx);
        }

        @Override
        public String getDBFilePath() {
            // In a fresh test environment the files directory may not exist yet, and the database
            // file cannot be created without it.
            ctx.getFilesDir().mkdirs();
            return ctx.getFilesDir() + "/notes.db";
        }

        int count(String title) {
            Cursor cursor = rawQuery("SELECT title, pages FROM notes WHERE title = ?", new String[]{title});
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
    }

    private ContentValues note(String title, int pages) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("pages", pages);
        return values;
    }

    @Test
    public void keepsWhatIsCommittedAndDropsWhatIsRolledBack() throws Exception {
        NotesDB db = new NotesDB(RuntimeEnvironment.getApplication());
        db.open();
        db.execNonSQL("CREATE TABLE notes (title TEXT, pages INTEGER)", new Object[]{});
        assertTrue(db.insert("notes", null, note("first", 3)) > 0);

        Cursor cursor = db.rawQuery("SELECT title, pages FROM notes WHERE pages > ?", new String[]{"2"});
        cursor.moveToFirst();
        assertEquals("first", db.getStringValue(cursor, "title"));
        assertEquals(3, db.getIntValue(cursor, "pages"));
        // A column the cursor lacks is expected to read as null for strings and 0 for ints instead
        // of throwing.
        assertNull(db.getStringValue(cursor, "author"));
        assertEquals(0, db.getIntValue(cursor, "author"));
        cursor.close();

        db.beginTransaction();
        db.insert("notes", null, note("dropped", 1));
        // Rollback discards the insert made since beginTransaction, so "dropped" is counted 0
        // below.
        db.rollback();
        db.beginTransaction();
        db.execNonSQL("INSERT INTO notes (title, pages) VALUES (?, ?)", new Object[]{"kept", 5});
        db.commit();
        assertEquals(0, db.count("dropped"));
        assertEquals(1, db.count("kept"));

        db.close();
        // Once closed, a query is expected to return null and an insert -1.
        assertNull(db.rawQuery("SELECT * FROM notes", null));
        assertEquals(-1, db.insert("notes", null, note("closed", 1)));
        // A transaction begun and committed on a closed database is expected not to throw.
        db.beginTransaction();
        db.commit();
        // Reopening the same file shows the committed row outlived the close.
        db.open();
        assertEquals(1, db.count("kept"));
        db.close();
    }
}
