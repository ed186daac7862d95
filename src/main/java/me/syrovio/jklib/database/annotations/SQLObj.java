package me.syrovio.jklib.database.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SQLObj Annotation to determine properties used in object
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLObj {
    /**
     * name of column in sqlite table
     */
    String name() default "";

    /**
     * If isPrimary is true, all interactions with the table will take this
     * field into account.
     */
    boolean isPrimary() default false;

    /**
     * If making a primary key in the database table, decide if
     * it should be auto incremented
     */
    boolean isAutoInc() default false;

    /**
     * If this field is present it should go on the table. This determines
     * which version it should be added to the table unless the default
     * value is added.
     */
    int version() default -1;

    /**
     * Used on creation of the column and the default value when bringing
     * up old table values.
     */
    String defaultVal() default "";
}
