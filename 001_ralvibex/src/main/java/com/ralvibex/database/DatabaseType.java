package com.ralvibex.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * The kinds of database the server runs on; builtin is H2, in a file under the server's data
 * folder. Each type names its JDBC driver, the form of its URL (filled with the host, port and
 * database name, in that order), its Hibernate dialect and its port when none is given.
 */
public enum DatabaseType {
    builtin("org.h2.Driver", "jdbc:h2:%3$s;NON_KEYWORDS=VALUE,KEY", "com.ralvibex.dao.H2Dialect", 0),
    mariadb("org.mariadb.jdbc.Driver", "jdbc:mariadb://%s:%s/%s", "com.ralvibex.dao.MariaDBDialect", 3306),
    mysql("com.mysql.cj.jdbc.Driver", "jdbc:mysql://%s:%s/%s", "com.ralvibex.dao.MySQLDialect", 3306),
    oracle("oracle.jdbc.OracleDriver", "jdbc:oracle:thin:@//%s:%s/%s", "org.hibernate.dialect.Oracle12cDialect", 1521),
    postgresql("org.postgresql.Driver", "jdbc:postgresql://%s:%s/%s", "org.hibernate.dialect.PostgreSQL10Dialect", 5432),
    sqlserver("com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://%s:%s;databaseName=%s",
            "org.hibernate.dialect.SQLServer2012Dialect", 1433);

    @NotNull private final String m_driver;
    @NotNull private final String m_urlFormat;
    @NotNull private final String m_dialect;
    private final int m_defaultPort;

    DatabaseType(@NotNull String driver, @NotNull String urlFormat, @NotNull String dialect, int defaultPort) {
        m_driver = driver;
        m_urlFormat = urlFormat;
        m_dialect = dialect;
        m_defaultPort = defaultPort;
    }

    @NotNull
    public String getDriver() {
        return m_driver;
    }

    /**
     * The URL of the database of the name on the host and port, the type's port when none is given.
     */
    @NotNull
    public String getUrl(@NotNull String hostName, @NotNull String port, @NotNull String databaseName) {
        return String.format(m_urlFormat, hostName, port.isEmpty() ? Integer.toString(m_defaultPort) : port, databaseName);
    }

    @NotNull
    public String getDialect() {
        return m_dialect;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
