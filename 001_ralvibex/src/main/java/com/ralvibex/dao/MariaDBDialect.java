package com.ralvibex.dao;

import java.sql.Types;

/**
 * MariaDB with ids stored as variable-length binary: MariaDB pads fixed-length binary columns, so a
 * 16-byte id would never equal its padded column value.
 */
public class MariaDBDialect extends org.hibernate.dialect.MariaDB103Dialect {
    public MariaDBDialect() {
        registerColumnType(Types.BINARY, "varbinary($l)");
    }
}
