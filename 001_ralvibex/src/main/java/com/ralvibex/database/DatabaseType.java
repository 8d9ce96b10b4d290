package com.ralvibex.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The kinds of database the server runs on; builtin is H2.
 */
public enum DatabaseType {
    builtin, mariadb, mysql, oracle, postgresql, sqlserver;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
