package me.syrovio.jklib.database.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SQLTable Annotation to name the sqlite table a class is stored in
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLTable {
    /**
     * name of the table in sqlite
     */
    String name();
}
