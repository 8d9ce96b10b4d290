package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * The server's versions, as its build wrote them in "version.properties" beside this class: the
 * product's version and build label, the version of its database schema and that of its request
 * protocol.
 */
@InfosetType(unwrap = true)
public class ServerVersion {
    @NotNull private final Properties m_build = new Properties();

    public ServerVersion() {
        try (InputStream in = ServerVersion.class.getResourceAsStream("version.properties")) {
            if (in == null) {
                throw new IllegalStateException("The build wrote no version.properties beside " + ServerVersion.class.getName());
            }
            m_build.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the server's version.properties", e);
        }
    }

    @Infoset(valueProperty = "productVersion")
    @NotNull
    public ProductVersion getVersion() {
        return new ProductVersionImpl(m_build.getProperty("version"));
    }

    @Infoset
    @NotNull
    public String getLabel() {
        return m_build.getProperty("label");
    }

    @Infoset
    public int getSchemaVersion() {
        return Integer.parseInt(m_build.getProperty("schemaVersion"));
    }

    @Infoset
    @NotNull
    public String getProtocolVersion() {
        return m_build.getProperty("protocolVersion");
    }
}
