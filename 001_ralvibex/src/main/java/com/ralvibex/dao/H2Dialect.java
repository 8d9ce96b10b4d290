package com.ralvibex.dao;

import java.sql.Types;

/**
 * H2 with ids stored as variable-length binary: H2 2 pads fixed-length binary columns, so a
 * 16-byte id would never equal its padded column value.
 */
public class H2Dialect extends org.hibernate.dialect.H2Dialect {
    public H2Dialect() {
        registerColumnType(Types.BINARY, "varbinary($l)");
    }
}
