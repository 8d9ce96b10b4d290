package com.ralvibex.domain;

import com.ralvibex.context.Context;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.database.DatabaseType;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.env.Environment;

/**
 * The server's database settings: the database type, where the database is and who connects to
 * it, and the URL, JDBC driver and Hibernate dialect derived from them, unless custom ones are
 * given. They are stored in "conf/database.properties" under the folder of the setting "data.dir",
 * the password encrypted with the server's key, and read from there at the start, unless the
 * setting "database.url" (with "database.user" and "database.password") names the database; with
 * neither, the database is an in-memory H2 database. Stored settings take effect at the next start.
 */
@InfosetType(unwrap = true)
public class DatabaseProperties {
    private static final Log log = LogFactory.getLog(DatabaseProperties.class);
    private static final String DEFAULT_URL = "jdbc:h2:mem:commander;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,KEY";

    @Lazywired
    private Environment m_environment;
    @Lazywired
    private PasswordCrypter m_passwordCrypter;

    @Nullable private Properties m_values;
    @Nullable private String m_url;
    @Nullable private String m_driver;
    @Nullable private String m_dialect;

    /**
     * "true" when the changes of tracked projects are recorded: the setting
     * "database.auditingEnabled", "true" by default.
     */
    @NotNull
    public String getAuditingEnabled() {
        return m_environment.getProperty("database.auditingEnabled", "true");
    }

    @Infoset(name = "databaseType")
    @NotNull
    public synchronized DatabaseType getType() {
        String type = get("databaseType");
        return type == null ? DatabaseType.builtin : DatabaseType.valueOf(type);
    }

    /**
     * @param type the type, builtin when null
     */
    public void setType(@Nullable DatabaseType type) {
        set("databaseType", type == null ? null : type.name());
    }

    @Infoset
    @Nullable
    public String getHostName() {
        return get("hostName");
    }

    public void setHostName(@Nullable String hostName) {
        set("hostName", hostName);
    }

    @Infoset
    @Nullable
    public String getPort() {
        return get("port");
    }

    public void setPort(@Nullable String port) {
        set("port", port);
    }

    @Infoset
    @Nullable
    public String getDatabaseName() {
        return get("databaseName");
    }

    public void setDatabaseName(@Nullable String databaseName) {
        set("databaseName", databaseName);
    }

    @Infoset
    @Nullable
    public String getUserName() {
        return get("userName");
    }

    public void setUserName(@Nullable String userName) {
        set("userName", userName);
    }

    /**
     * The user name as the administrator gave it.
     */
    @Infoset
    @Nullable
    public String getCompleteUserName() {
        return get("completeUserName");
    }

    public void setCompleteUserName(@Nullable String completeUserName) {
        set("completeUserName", completeUserName);
    }

    @NotNull
    public String getPlaintextPassword() {
        return StringUtil.nullToEmpty(get("password"));
    }

    public void setPlaintextPassword(@Nullable String password) {
        set("password", password);
    }

    @Infoset(name = "customDatabaseDialect")
    @Nullable
    public String getCustomDialect() {
        return get("customDatabaseDialect");
    }

    public void setCustomDialect(@Nullable String customDialect) {
        set("customDatabaseDialect", customDialect);
    }

    @Infoset(name = "customDatabaseDriver")
    @Nullable
    public String getCustomDriver() {
        return get("customDatabaseDriver");
    }

    public void setCustomDriver(@Nullable String customDriver) {
        set("customDatabaseDriver", customDriver);
    }

    @Infoset(name = "customDatabaseUrl")
    @Nullable
    public String getCustomUrl() {
        return get("customDatabaseUrl");
    }

    public void setCustomUrl(@Nullable String customUrl) {
        set("customDatabaseUrl", customUrl);
    }

    /**
     * The JDBC URL: the custom one, else the type's URL of the host, port and database ("commander"
     * by default; for builtin, a path under the data folder), empty when a server type has no
     * host.
     */
    @Infoset(name = "databaseUrl")
    @NotNull
    public synchronized String getUrl() {
        load();
        return StringUtil.nullToEmpty(m_url);
    }

    @Infoset(name = "databaseDriver")
    @NotNull
    public synchronized String getDriver() {
        load();
        return StringUtil.nullToEmpty(m_driver);
    }

    @Infoset(name = "databaseDialect")
    @NotNull
    public synchronized String getDialect() {
        load();
        return StringUtil.nullToEmpty(m_dialect);
    }

    /**
     * Derives the URL, driver and dialect from the settings.
     */
    public synchronized void updateDerivedProperties() {
        load();
        DatabaseType type = getType();
        String databaseName = StringUtil.isEmpty(getDatabaseName()) ? "commander" : getDatabaseName();
        String url = "";
        if (type == DatabaseType.builtin) {
            url = type.getUrl("", "", getDataDirectory().resolve(databaseName).toAbsolutePath().toString());
        } else if (!StringUtil.isEmpty(getHostName())) {
            url = type.getUrl(getHostName(), StringUtil.nullToEmpty(getPort()), databaseName);
        }
        m_url = StringUtil.isEmpty(getCustomUrl()) ? url : getCustomUrl();
        m_driver = StringUtil.isEmpty(getCustomDriver()) ? type.getDriver() : getCustomDriver();
        m_dialect = StringUtil.isEmpty(getCustomDialect()) ? type.getDialect() : getCustomDialect();
    }

    /**
     * Stores the settings, to take effect at the next start.
     */
    public synchronized void store(@NotNull Context<?> context) {
        load();
        Properties stored = new Properties();
        stored.putAll(m_values);
        String password = get("password");
        if (!StringUtil.isEmpty(password)) {
            stored.setProperty("password", m_passwordCrypter.encrypt(StringUtil.nullToEmpty(getUserName()), password));
        }
        Path file = getFile();
        try {
            Files.createDirectories(file.getParent());
            Path temporary = file.resolveSibling(file.getFileName() + ".new");
            try (Writer writer = Files.newBufferedWriter(temporary)) {
                stored.store(writer, "The server's database settings");
            }
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw EcException.code(ErrorCodes.IOException).cause(e)
                    .message("Unable to store the database configuration in '%s': %s", file, e.getMessage()).build();
        }
    }

    @Nullable
    private synchronized String get(@NotNull String name) {
        load();
        String value = m_values.getProperty(name);
        return StringUtil.isEmpty(value) ? null : value;
    }

    private synchronized void set(@NotNull String name, @Nullable String value) {
        load();
        if (value == null) {
            m_values.remove(name);
        } else {
            m_values.setProperty(name, value);
        }
    }

    /**
     * Reads the settings the first time they are needed: those of the setting "database.url" when
     * given, else those stored, else those of the in-memory database.
     */
    private void load() {
        if (m_values != null) {
            return;
        }
        m_values = new Properties();
        Path file = getFile();
        String url = m_environment.getProperty("database.url");
        if (url == null && Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                m_values.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the database configuration in " + file, e);
            }
            String password = m_values.getProperty("password");
            if (password != null) {
                try {
                    m_values.setProperty("password", m_passwordCrypter.decrypt(StringUtil.nullToEmpty(getUserName()), password));
                } catch (GeneralSecurityException | IllegalArgumentException e) {
                    log.warn("The stored database password was encrypted with another key and is ignored: %s", e);
                    m_values.remove("password");
                }
            }
        } else {
            m_values.setProperty("customDatabaseUrl", url == null ? DEFAULT_URL : url);
            m_values.setProperty("userName", m_environment.getProperty("database.user", "sa"));
            m_values.setProperty("password", m_environment.getProperty("database.password", ""));
            for (DatabaseType type : DatabaseType.values()) {
                if (m_values.getProperty("customDatabaseUrl").startsWith("jdbc:" + type.name() + ":")) {
                    m_values.setProperty("databaseType", type.name());
                }
            }
        }
        updateDerivedProperties();
    }

    @NotNull
    private Path getDataDirectory() {
        return Paths.get(m_environment.getProperty("data.dir", "data"));
    }

    @NotNull
    private Path getFile() {
        return getDataDirectory().resolve("conf").resolve("database.properties");
    }
}
