/*
 * Fetches a plugin archive into a temporary file whose path is kept in m_archive, and installs
 * plugins from it. loadPluginJar must run first: loadConfiguration, getProjectReader and
 * extractPlugin all read that file through archive(), which throws IllegalStateException until it
 * is set. cleanup deletes the file and clears the path. The folder methods resolve plugin names
 * under the plugins directory, so extractPlugin, the rename methods and removePluginDirectory all
 * work on the same folders that getPluginDirectory returns.
 */
package com.ralvibex.commander.plugin;

import com.ralvibex.context.Context;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.PluginImpl;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plugins are installed each in a folder of its name under the plugins directory setting, which,
 * when relative, is a folder of the server's data folder. A plugin archive is a zip (jar) file
 * whose META-INF/plugin.xml describes the plugin ({@link PluginConfiguration}) and whose
 * META-INF/project.xml, when present, holds the plugin's project.
 */
public class PluginInstallHelperImpl implements PluginInstallHelper {
    /**
     * Entry names inside the archive, matched exactly as zip paths.
     */
    private static final String CONFIGURATION = "META-INF/plugin.xml";
    private static final String PROJECT = "META-INF/project.xml";

    @NotNull private final Settings m_settings;
    /**
     * Set by loadPluginJar and cleared by cleanup; the instance holds one archive at a time.
     */
    @Nullable private Path m_archive;

    public PluginInstallHelperImpl(@NotNull Settings settings) {
        m_settings = settings;
    }

    /**
     * @throws EcException InvalidPluginKey for a key that is empty or holds other than letters,
     *                     digits, "_", "." and "-"
     */
    public static void validateKey(@Nullable String key, @NotNull String path) {
        // Java's \w matches ASCII letters, digits and "_", so "my-plugin.v2" passes and
        // "my/plugin" or "my plugin" fails.
        if (StringUtil.isEmpty(key) || !key.matches("[\\w.-]+")) {
            throw EcException.code(ErrorCodes.InvalidPluginKey).location(path)
                    .message("Invalid plugin key '%s': a key is made of letters, digits, '_', '.' and '-'", key).build();
        }
    }

    /**
     * @throws EcException InvalidPluginVersion for a version that does not start with a digit
     *                     and go on with letters, digits, "_" and "."
     */
    public static void validateVersion(@Nullable String version, @NotNull String path) {
        // The first character must be a digit and "-" is not allowed, so "1.0.2" and "2rc1" pass
        // while "v1" and "1-0" fail.
        if (StringUtil.isEmpty(version) || !version.matches("\\d[\\w.]*")) {
            throw EcException.code(ErrorCodes.InvalidPluginVersion).location(path)
                    .message("Invalid plugin version '%s': a version starts with a digit, as in '1.0.2'", version).build();
        }
    }

    @NotNull
    @Override
    public String getPluginDirectory(@NotNull String pluginName) {
        // The result is absolute even when the data folder setting is relative.
        return getPluginsDirectory().resolve(pluginName).toAbsolutePath().toString();
    }

    @NotNull
    private Path getPluginsDirectory() {
        Path directory = Path.of(m_settings.get(EcSettings.pluginsDirectory));
        // A setting of "plugins" becomes the folder "plugins" inside the data folder;
        // "/opt/plugins" is used as it stands.
        return directory.isAbsolute() ? directory : m_settings.getDataDirectory().resolve(directory);
    }

    /**
     * @throws EcException InvalidUrl when nothing can be read from the locator
     */
    @Override
    public void loadPluginJar(@NotNull Context<?> context, @NotNull String url) {
        try {
            // createTempFile already makes an empty file, so the copy needs REPLACE_EXISTING or it
            // would fail with FileAlreadyExistsException.
            m_archive = Files.createTempFile("plugin", ".jar");
            try (InputStream input = open(url)) {
                Files.copy(input, m_archive, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // A failure to create the temporary file also lands here and is reported as InvalidUrl
            // against the url argument.
            throw EcException.code(ErrorCodes.InvalidUrl).cause(e).location(context.getArgumentSource(ArgumentName.url))
                    .message("Unable to read the plugin from '%s': %s", url, e.getMessage()).build();
        }
    }

    @NotNull
    private static InputStream open(@NotNull String url) throws IOException {
        try {
            // A locator with a known protocol, such as "https:" or "file:", opens as a URL; a
            // plain path such as "/tmp/p.jar" has none, so it throws MalformedURLException and is
            // read as a file.
            return new URL(url).openStream();
        } catch (MalformedURLException e) {
            return Files.newInputStream(Path.of(url));
        }
    }

    /**
     * @throws EcException InvalidXml when the archive has no readable plugin.xml, InvalidPluginKey
     *                     or InvalidPluginVersion when its key or version is not one
     */
    @NotNull
    @Override
    public PluginConfiguration loadConfiguration(@NotNull Context<?> context) {
        Document document;
        try (ZipFile zip = new ZipFile(archive().toFile())) {
            ZipEntry entry = zip.getEntry(CONFIGURATION);
            if (entry == null) {
                // This EcException is neither an IOException nor a DocumentException, so it passes
                // the catch below unchanged while the zip still closes.
                throw EcException.code(ErrorCodes.InvalidXml).message("The plugin has no %s", CONFIGURATION).build();
            }
            try (InputStream input = zip.getInputStream(entry)) {
                document = new SAXReader().read(input);
            }
        } catch (IOException | DocumentException e) {
            throw EcException.code(ErrorCodes.InvalidXml).cause(e)
                    .message("Unable to read %s of the plugin: %s", CONFIGURATION, e.getMessage()).build();
        }
        // Validation runs after the zip is closed, on the trimmed key and on the version in its
        // usual form.
        PluginConfiguration config = new PluginConfiguration(document.getRootElement());
        validateKey(config.getKey(), CONFIGURATION);
        validateVersion(config.getVersion(), CONFIGURATION);
        return config;
    }

    @Nullable
    @Override
    public BufferedReader getProjectReader() {
        try {
            // Not in try-with-resources because the returned reader must keep the zip open; its
            // close() closes the zip after the stream, so the caller must close the reader.
            ZipFile zip = new ZipFile(archive().toFile());
            ZipEntry entry = zip.getEntry(PROJECT);
            if (entry == null) {
                // With no project entry nothing is returned to close it, so it is closed here.
                zip.close();
                return null;
            }
            return new BufferedReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                @Override
                public void close() throws IOException {
                    super.close();
                    zip.close();
                }
            };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @throws EcException IOException when the files cannot be written
     */
    @Override
    public void extractPlugin(@NotNull PluginConfiguration config) {
        // The folder is named "key-version" from the configuration, as getName builds it.
        Path target = Path.of(getPluginDirectory(config.getName()));
        try (ZipFile zip = new ZipFile(archive().toFile())) {
            Files.createDirectories(target);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path file = target.resolve(entry.getName()).normalize();
                // An entry such as "../../x" normalizes to a path outside the plugin's folder; it
                // fails the install as an IOException before any of its bytes are written.
                if (!file.startsWith(target)) {
                    throw new IOException("The entry '" + entry.getName() + "' lies outside the plugin's folder");
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(file);
                } else {
                    // Archives may list a file without a separate entry for its folder, so the
                    // parent folders are made here.
                    Files.createDirectories(file.getParent());
                    try (InputStream input = zip.getInputStream(entry)) {
                        Files.copy(input, file, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (IOException e) {
            throw EcException.code(ErrorCodes.IOException).cause(e)
                    .message("Unable to install the plugin's files in %s: %s", target, e.getMessage()).build();
        }
    }

    @Override
    public void renamePlugin(@NotNull Plugin plugin, @NotNull String newKey) {
        // The name comes from the key, so the old one is read before setPluginKey changes it;
        // afterwards it is still needed to find the folder.
        String oldName = plugin.getName();
        ((PluginImpl) plugin).setPluginKey(newKey);
        ((ProjectImpl) plugin.getProject()).setName(plugin.getName());
        renamePluginDirectory(oldName, plugin.getName());
    }

    @Override
    public void removePluginDirectory(@NotNull String pluginName) {
        Path directory = Path.of(getPluginDirectory(pluginName));
        if (Files.exists(directory)) {
            try (Stream<Path> files = Files.walk(directory)) {
                // In reverse order, a folder's contents sort before the folder itself, so each
                // folder is already empty when it is deleted.
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public void renamePluginDirectory(@NotNull String oldName, @NotNull String newName) {
        Path directory = Path.of(getPluginDirectory(oldName));
        // A plugin with no folder is simply renamed in memory; Files.move without options fails if
        // the new folder already exists.
        if (Files.exists(directory)) {
            try {
                Files.move(directory, Path.of(getPluginDirectory(newName)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public void cleanup() {
        if (m_archive != null) {
            // A failed delete is ignored, but the path is still cleared, so later reads of the
            // archive throw until a new one is loaded.
            new File(m_archive.toString()).delete();
            m_archive = null;
        }
    }

    @NotNull
    private Path archive() {
        if (m_archive == null) {
            throw new IllegalStateException("No plugin archive is loaded");
        }
        return m_archive;
    }
}
