/*
 * Creates, renames and orders stored directory providers, and copies a request's settings onto a
 * provider's fields. A new provider's position is the count of stored providers, so it sorts after
 * the others when positions run from 0 without gaps; resetProviderPositions closes the gaps again.
 * setProperties reads each getter of the request's argument interface by reflection and writes the
 * result straight to the provider field of the derived name. When the request leaves a setting
 * out, a type default fills it if the field is blank, and a manager password is encrypted before
 * it is written.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.api.ConfigurableDirectoryProviderArguments;
import com.ralvibex.context.Context;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.domain.DirectoryProviderEntity;
import com.ralvibex.domain.DirectoryProviderImpl;
import com.ralvibex.domain.DirectoryType;
import com.ralvibex.security.DirectoryProvider;
import com.ralvibex.util.Lazywired;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.List;

import org.hibernate.criterion.Order;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.DirectFieldAccessor;
import org.springframework.util.ReflectionUtils;

/**
 * Makes, renames and orders directory providers, and sets their settings from a request.
 */
public class DirectoryProviderFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private PasswordCrypter m_passwordCrypter;

    /**
     * A new provider, stored after the others.
     */
    @NotNull
    public DirectoryProviderEntity create(@NotNull String name, @NotNull DirectoryType type) {
        DirectoryProviderImpl provider = new DirectoryProviderImpl(name, type);
        // Loads every stored provider just to count them; with 3 stored at positions 0 to 2, the
        // new one gets position 3.
        provider.setPosition(m_dao.criteria(Type.directoryProvider).list().size());
        return m_dao.store(provider);
    }

    /**
     * A provider that is not stored, to try a configuration with.
     */
    @NotNull
    public DirectoryProvider createTransient(@NotNull String name, @NotNull DirectoryType type) {
        return new DirectoryProviderImpl(name, type);
    }

    public void rename(@NotNull Context<?> context, @NotNull DirectoryProviderEntity provider, @NotNull String newName) {
        // The name changes only after checkNewName returns, so a rejected name leaves the provider
        // as it was.
        m_entityLocator.checkNewName(context, provider, newName);
        ((DirectoryProviderImpl) provider).setName(newName);
    }

    /**
     * Sets each setting the request gives, a manager password encrypted. With defaults, a setting
     * that is still blank gets the default of the provider's type.
     */
    public void setProperties(@NotNull Context<?> context, @NotNull DirectoryProvider provider, boolean useDefaults) {
        // The context must carry ConfigurableDirectoryProviderArguments, or this cast throws
        // ClassCastException.
        ConfigurableDirectoryProviderArguments args = (ConfigurableDirectoryProviderArguments) context.getArguments();
        // DirectFieldAccessor reads and writes fields directly and skips setters, so each derived
        // name must match a field of the provider's class.
        DirectFieldAccessor settings = new DirectFieldAccessor(provider);
        // Every declared method of the interface is treated as a getter, in no guaranteed order.
        // Its name minus its first three characters, decapitalized, gives the field:
        // getManagerPassword gives managerPassword, while getURL keeps URL because its first two
        // letters are capitals.
        for (Method getter : ConfigurableDirectoryProviderArguments.class.getDeclaredMethods()) {
            String name = Introspector.decapitalize(getter.getName().substring(3));
            Object value = ReflectionUtils.invokeMethod(getter, args);
            Object current = settings.getPropertyValue(name);
            // A default applies only when the request gives null and the field is null or empty.
            // An empty string from the request is kept, and a field that already has a value is
            // never overwritten by a default.
            if (value == null && useDefaults && (current == null || "".equals(current))) {
                value = provider.getType().getDefaults().get(name);
            }
            // Runs after the default step, so a default password is encrypted too. The provider's
            // name is passed to the crypter, and an empty password is written unencrypted.
            if ("managerPassword".equals(name) && value != null && !"".equals(value)) {
                value = m_passwordCrypter.encrypt(provider.getName(), value.toString());
            }
            // A null leaves the field as it was, so a setting can be blanked only with an empty
            // string, never cleared with null.
            if (value != null) {
                settings.setPropertyValue(name, value);
            }
        }
        if (args.getDescription() != null) {
            settings.setPropertyValue("description", args.getDescription());
        }
    }

    /**
     * Numbers the providers again, keeping their order.
     */
    @SuppressWarnings("unchecked")
    public void resetProviderPositions() {
        // Sorts by stored position so renumbering keeps the order: positions 0, 2, 5 become 0, 1,
        // 2.
        resetProviderPositions(m_dao.criteria(Type.directoryProvider).addOrder(Order.asc("position")).list());
    }

    /**
     * Numbers the providers in the order of the list.
     */
    public void resetProviderPositions(@NotNull List<? extends DirectoryProvider> providers) {
        // Each provider's index in the list becomes its position, and every element must be a
        // DirectoryProviderImpl.
        for (int position = 0; position < providers.size(); position++) {
            ((DirectoryProviderImpl) providers.get(position)).setPosition(position);
        }
    }
}
