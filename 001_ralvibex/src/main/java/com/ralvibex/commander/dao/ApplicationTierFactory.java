package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.ApplicationTierImpl;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.ProcessStepImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.Collection;
import java.util.UUID;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes the tiers of applications.
 */
public class ApplicationTierFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new tier of the application, not stored yet.
     */
    @NotNull
    public ApplicationTier create(@NotNull Application application, @NotNull String name) {
        ApplicationTier tier = new ApplicationTierImpl(application, name);
        m_dao.assignKey(tier);
        ((ApplicationImpl) application).getApplicationTiers().put(name, tier);
        return tier;
    }

    /**
     * The tier of that name of the application with the id, or null.
     */
    @Nullable
    public ApplicationTier findByAppId(@NotNull UUID applicationId, @NotNull String name) {
        return (ApplicationTier) m_dao.criteria(ApplicationTierImpl.class).createAlias("application", "application")
                .add(Restrictions.eq("application.id", applicationId)).add(Restrictions.eq("name", name)).uniqueResult();
    }

    /**
     * The tiers the component is in.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Collection<ApplicationTier> getApplicationTiersInComponent(@NotNull Component component) {
        return m_dao.createQuery("SELECT tier FROM ApplicationTier tier WHERE :component IN ELEMENTS(tier.components) "
                + "ORDER BY tier.name").setParameter("component", component).setComment("getApplicationTiersInComponent")
                .list();
    }

    /**
     * @throws EcException when the application has a tier of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull ApplicationTier tier, @NotNull String newName) {
        ApplicationImpl application = (ApplicationImpl) tier.getApplication();
        if (!newName.equals(tier.getName()) && application.getApplicationTier(newName) != null) {
            throw EcException.code(ApplicationTierImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Application tier '%s' already exists in application '%s'", newName, application.getName())
                    .build();
        }
        application.getApplicationTiers().remove(tier.getName());
        ((ApplicationTierImpl) tier).setName(newName);
        application.getApplicationTiers().put(newName, tier);
    }

    /**
     * Deletes the tier; the process steps that ran on it no longer name a tier.
     */
    public void delete(@NotNull ApplicationTier tier) {
        for (Object step : m_dao.criteria(ProcessStepImpl.class).add(Restrictions.eq("applicationTier", tier)).list()) {
            ((ProcessStep) step).setApplicationTier(null);
        }
        ((ApplicationImpl) tier.getApplication()).getApplicationTiers().remove(tier.getName());
    }
}
