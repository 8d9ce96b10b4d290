package com.ralvibex.dao;

import java.sql.Types;

/**
 * MySQL with ids stored as variable-length binary: MySQL pads fixed-length binary columns, so a
 * 16-byte id would never equal its padded column value.
 */
public class MySQLDialect extends org.hibernate.dialect.MySQL8Dialect {
    public MySQLDialect() {
        registerColumnType(Types.BINARY, "varbinary($l)");
    }
}
