/*
 * Keeps the server object's properties as a name-to-value map, which load replaces whole inside a
 * transaction. Trigger queues a load on the API queue rather than running it on the caller's
 * thread. Readers look a setting up by its enum name, fall back to its default, and parse the
 * result as a boolean, integer or long. The generation counter rises after each load, so a caller
 * can compare two readings to tell whether the values were read again.
 */
package com.ralvibex.setting;

import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Triggerable;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.env.Environment;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Reads the settings from the server object's properties: at start, and again, on the API queue,
 * each time it is triggered. Each load makes a new generation.
 */
public class SettingsManager implements Settings, Triggerable {
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;
    @Lazywired
    private ExecuteQueue m_apiQueue;
    @Lazywired
    private Environment m_environment;

    /**
     * Volatile, so readers see the map the last load published; it is replaced whole, never
     * changed in place, and empty until the first load, so until then every get gives the default.
     */
    @NotNull private volatile Map<String, String> m_values = Map.of();
    @NotNull private final AtomicInteger m_generation = new AtomicInteger();

    public void load() {
        m_values = new TransactionTemplate(m_transactionManager).execute(status -> {
            PropertySheet sheet = ((PropertySheetContainer) m_systemObjectFactory.findByType(SystemObjectFactory.SERVER))
                    .getPropertySheet();
            // A server with no property sheet leaves every setting at its default.
            return sheet == null ? Map.<String, String>of() : PropertyUtil.fromProperties(sheet);
        });
        // Counted only after the new map is in place.
        m_generation.incrementAndGet();
    }

    @Override
    public void trigger() {
        m_apiQueue.submit(this::load);
    }

    public int getGeneration() {
        return m_generation.get();
    }

    @NotNull
    @Override
    public String get(@NotNull EcSettings setting) {
        String value = m_values.get(setting.name());
        return value != null ? value : setting.getDefault();
    }

    @Override
    public boolean getBoolean(@NotNull EcSettings setting) {
        String value = get(setting);
        // Any other value, such as "yes" or "0", is false; "TRUE" counts as true, but "1" must
        // match exactly.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    @NotNull
    @Override
    public Integer getInteger(@NotNull EcSettings setting) {
        return Integer.valueOf(get(setting));
    }

    @Override
    public long getLong(@NotNull EcSettings setting) {
        return Long.parseLong(get(setting));
    }

    @NotNull
    @Override
    public Path getDataDirectory() {
        return Paths.get(m_environment.getProperty("data.dir", "data"));
    }
}
