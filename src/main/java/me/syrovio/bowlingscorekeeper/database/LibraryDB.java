/*
 * Opens a second, separate database file at schema version 1 with a single table built from Book,
 * and hands out one lazily created shared instance through getSelf.
 */
package me.syrovio.bowlingscorekeeper.database;

import android.content.Context;

import me.syrovio.bowlingscorekeeper.items.Book;
import me.syrovio.jklib.database.JLDataBase;

public class LibraryDB extends JLDataBase {

    private static final int LIBRARY_DB_VERSION = 1;
    private static final String LIBRARY_DB_NAME = "library_db";

    private static LibraryDB selfRef = null;

    public LibraryDB(Context context) {
        super(context, LIBRARY_DB_NAME, LIBRARY_DB_VERSION, setTables(Book.class));
    }

    public static LibraryDB getSelf(Context context) {
        if (selfRef == null) selfRef = new LibraryDB(context);
        return selfRef;
    }

}
