package me.syrovio.bowlingscorekeeper.items;

import me.syrovio.jklib.database.annotations.SQLObj;
import me.syrovio.jklib.database.annotations.SQLTable;

/**
 * One row of the books table, the only table of LibraryDB.
 */
@SQLTable(name="books")
public class Book {
    @SQLObj(isAutoInc=true, isPrimary = true) public int id = -1;
    @SQLObj(defaultVal = "''") public String name;
}
