/*
 * Creates, finds and renames stored e-mail configurations through the shared entity-factory base
 * for Type.emailConfig. find takes either a UUID, resolved by id, or any other value, whose string
 * form is matched against the name. create stores the configuration at once, while createTransient
 * builds an unstored one with all three values null. rename checks the new name before it sets it.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.DefaultEntityFactory;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.EmailConfig;
import com.ralvibex.domain.EmailConfigImpl;
import com.ralvibex.domain.Entity;
import com.ralvibex.util.Lazywired;

import java.util.UUID;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds and renames e-mail configurations, known by their "configName" (their name).
 */
public class EmailConfigFactory extends DefaultEntityFactory<EmailConfig> {
    /**
     * The same Dao handed to the superclass, kept here for the name query and for store.
     */
    @NotNull private final Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;

    public EmailConfigFactory(@NotNull Dao dao, @NotNull SystemObjectFactory systemObjectFactory) {
        super(Type.emailConfig, dao, systemObjectFactory);
        m_dao = dao;
    }

    @Nullable
    @Override
    public EmailConfig find(@Nullable Entity container, @NotNull Object value) {
        // With a non-UUID value, for example the number 42, the match is on the name "42".
        // uniqueResult gives null when nothing matches and fails when several rows share the name.
        return value instanceof UUID ? findById((UUID) value) : (EmailConfig) m_dao.criteria(EmailConfigImpl.class)
                .add(Restrictions.eq("name", value.toString())).uniqueResult();
    }

    @NotNull
    public EmailConfig create(@NotNull String name, @NotNull String mailFrom, @NotNull String mailHost) {
        return m_dao.store(new EmailConfigImpl(name, mailFrom, mailHost));
    }

    /**
     * A configuration that is not stored, for one message.
     */
    @NotNull
    public EmailConfig createTransient() {
        // Name, sender and host are all null, to be filled in by the caller.
        return new EmailConfigImpl(null, null, null);
    }

    /**
     * @throws com.ralvibex.errors.EcException when another configuration has the name
     */
    public void rename(@NotNull Context<?> context, @NotNull EmailConfig config, @NotNull String newName) {
        // The name is set only after the check returns, so a clash leaves the configuration
        // unchanged.
        m_entityLocator.checkNewName(context, config, newName);
        ((EmailConfigImpl) config).setName(newName);
    }
}
