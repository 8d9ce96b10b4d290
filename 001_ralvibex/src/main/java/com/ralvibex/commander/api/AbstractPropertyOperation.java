/*
 * Serves as the base for property operations. It accepts only the 'server' system object when a
 * system object is given, and labels an operation by property sheet id and property name when the
 * id can be read. Subclasses call loadSettings to mark the current thread. post() then fires the
 * settings reload trigger and polls the settings generation until it changes or the wait limit
 * runs out. The flag is thread-local, so only the operation running on the thread that set it
 * reloads.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.domain.SystemObjectName;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.setting.SettingsManager;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.ThreadLocalBoolean;
import com.ralvibex.util.Triggerable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.beanutils.ConversionException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Abstract operation class for operations in the property entity category.
 */
abstract class AbstractPropertyOperation<A extends PropertyArguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    private SettingsManager m_settingsManager;
    @Lazywired
    private Triggerable m_loadSettingsTrigger;
    @Lazywired
    protected PropertyAccessor m_propertyAccessor;

    // When set, post() fires the settings reload and waits until the settings generation changes
    // or m_maxSettingsWait has passed.
    @NotNull private final ThreadLocalBoolean m_loadSettings = new ThreadLocalBoolean(false);
    /**
     * Upper bound in milliseconds on how long post() waits for the settings generation to change;
     * 10 000 by default.
     */
    private long m_maxSettingsWait = TimeUnit.SECONDS.toMillis(10);

    /**
     * Constructs a new AbstractPropertyOperation.
     */
    protected AbstractPropertyOperation() {
        super();
    }

    /**
     * Constructs a new AbstractPropertyOperation for property entities.
     */
    protected AbstractPropertyOperation(@NotNull Class<A> cls) {
        super(cls, new EntityType[]{Type.property});
    }

    @Override
    public void post(@NotNull OperationContext<A, R> context) throws InterruptedException {
        super.post(context);
        if ( m_loadSettings.get() ) {
            // The generation is read before the trigger fires, so a reload that finishes very
            // quickly still shows up as a changed value.
            int generation = m_settingsManager.getGeneration();
            m_loadSettingsTrigger.trigger();
            // The flag is cleared right after firing, so later operations on the same thread don't
            // reload again unless they call loadSettings.
            m_loadSettings.set(false);
            long timeout = System.currentTimeMillis() + m_maxSettingsWait;
            // Polls every 100 ms, about 100 polls with the default 10 s limit; when the limit
            // passes, the method returns normally without reporting that the reload didn't finish.
            while ( m_settingsManager.getGeneration() == generation && System.currentTimeMillis() < timeout ) {
                Thread.sleep(100);
            }
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext<A, R> context) throws InterruptedException {
        super.validateArguments(context);
        EntitySpecifier specifier = context.getEntitySpecifier();
        assert specifier != null;
        A args = context.getArguments();
        final SystemObjectName systemObject = args.getSystemObjectName();
        String source = context.getArgumentSource(ArgumentName.systemObjectName);
        // A missing system object passes this check; any given value other than server is rejected
        // as unsupported.
        if (systemObject != null) {
            if (systemObject != SystemObjectName.server) {
                throw EcException.code(ErrorCodes.UnsupportedType)
                    .location(source)
                    .message("System objects other than 'server' don't have properties")
                    .build();
            }
        }

    }

    /**
     * Sets only the flag; the reload itself happens in post() of the operation running on this
     * thread.
     */
    protected void loadSettings() throws InterruptedException {
        m_loadSettings.set(true);
    }

    @Override
    @NotNull
    @NonNls
    public String getLabel(@NotNull OperationContext<A, R> context) {
        A args = context.getArguments();
        UUID propertySheetId;
        try {
            propertySheetId = args.getPropertySheetId();
        }
        catch (ConversionException ignored) {
            propertySheetId = null;
        }

        if (propertySheetId == null) {
            return super.getLabel(context);
        }
        else {
            String propertyName = args.getPropertyName();
            // Produces a label such as the sheet UUID followed by ":myProperty".
            return propertySheetId + ":" + propertyName;
        }
    }

    /**
     * Converts the wait to milliseconds, so (2, TimeUnit.SECONDS) stores 2000.
     */
    void setMaxSettingsWait(long maxSettingsWait, TimeUnit unit) {
        m_maxSettingsWait = unit.toMillis(maxSettingsWait);
    }
}
