package com.ralvibex.notifier;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EmailNotifierContainer;
import com.ralvibex.domain.EmailNotifierImpl;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes and renames e-mail notifiers.
 */
public class EmailNotifierFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;

    /**
     * A new notifier of the container, owned by the user.
     */
    @NotNull
    public EmailNotifier create(@NotNull Context<?> context, @NotNull EmailNotifierContainer container,
                                @NotNull String name, @Nullable String owner) {
        EmailNotifierImpl notifier = new EmailNotifierImpl(container, name);
        notifier.setOwner(owner);
        m_dao.store(notifier);
        container.getEmailNotifiers().add(notifier);
        return notifier;
    }

    /**
     * @throws com.ralvibex.errors.EcException when another notifier of the container has the name
     */
    public void rename(@NotNull Context<?> context, @NotNull EmailNotifier notifier, @NotNull String newName) {
        m_entityLocator.checkNewName(context, notifier, newName);
        ((EmailNotifierImpl) notifier).setName(newName);
    }
}
