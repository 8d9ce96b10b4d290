/*
 * Keeps environment templates in the store through the injected Dao. It makes them, adds a
 * property sheet as a separate step, looks them up by project and name, and lists their tiers. It
 * renames them after a name check, counts their uses and deletes them after unlinking their
 * environments. It also checks resource counts given by tier name against the tiers that have
 * resource template mappings. Project lookups go through ProjectFactory and name checks through
 * EntityLocator.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateImpl;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTemplateTierImpl;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import java.util.Map;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes environment templates.
 */
public class EnvironmentTemplateFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;

    /**
     * A new stored template of the project.
     */
    @NotNull
    public EnvironmentTemplate create(@NotNull Project project, @NotNull String name) {
        return m_dao.store(new EnvironmentTemplateImpl(project, name));
    }

    /**
     * Gives the new template its property sheet.
     */
    public void createPropertiesOnEnvironmentTemplate(@NotNull EnvironmentTemplate template) {
        // Only a template without a sheet gets one, so calling this twice still leaves a single
        // sheet.
        if (template.getPropertySheet() == null) {
            m_propertySheetFactory.create(template);
        }
    }

    @Nullable
    public EnvironmentTemplate findByName(@NotNull String projectName, @NotNull String name) {
        // An unknown project gives null without a query. Otherwise the criteria match both project
        // and name, and uniqueResult gives null when no template matches.
        Project project = m_projectFactory.findByName(projectName);
        return project == null ? null : (EnvironmentTemplate) m_dao.criteria(EnvironmentTemplateImpl.class)
                .add(Restrictions.eq("project", project)).add(Restrictions.eq("name", name)).uniqueResult();
    }

    /**
     * The template's tiers in name order.
     */
    @NotNull
    public ResultsIterator<EnvironmentTemplateTier> findEnvironmentTemplateTiers(@NotNull Context<?> context,
                                                                                 @NotNull EnvironmentTemplate template) {
        // Results are read forward only, one tier at a time in ascending name order.
        return new ScrollableResultsIterator<>(m_dao.criteria(EnvironmentTemplateTierImpl.class)
                .add(Restrictions.eq("environmentTemplate", template)).addOrder(Order.asc("name"))
                .scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * @throws EcException when another template of the project has the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull EnvironmentTemplate template, @NotNull String newName) {
        // The check comes before the name changes, so a refused name leaves the template as it
        // was.
        m_entityLocator.checkNewName(context, template, newName);
        ((EnvironmentTemplateImpl) template).setName(newName);
    }

    /**
     * Deletes the template with its tiers; the environments provisioned from it stay.
     */
    public void delete(@NotNull EnvironmentTemplate template) {
        // Each live environment drops its link to the template, and the set is emptied before the
        // delete, so those environments remain with no template.
        for (Environment environment : template.getLiveEnvironments()) {
            environment.setEnvironmentTemplate(null);
        }
        template.getLiveEnvironments().clear();
        m_dao.delete(template);
    }

    /**
     * The count goes up by one on the entity itself; no store call is made here.
     */
    public void increaseUsageCount(@NotNull EnvironmentTemplate template) {
        ((EnvironmentTemplateImpl) template).setUsageCount(((EnvironmentTemplateImpl) template).getUsageCount() + 1);
    }

    /**
     * Checks that the resource counts given by tier name name tiers of the template that make
     * resources from resource templates.
     *
     * @throws EcException InvalidTierResourceCount for any other
     */
    public void checkTemplateTierResourceCount(@NotNull EnvironmentTemplate template, @NotNull Map<String, String> counts) {
        // Only the keys are checked; the count strings are never parsed. A null key fails the same
        // way as an unknown tier name. For example, counts {web=2} give InvalidTierResourceCount
        // naming web when the template has no tier web, or when its tier web has no resource
        // template mappings.
        for (String tierName : counts.keySet()) {
            EnvironmentTemplateTier tier = tierName == null ? null : template.getEnvironmentTemplateTier(tierName);
            if (tier == null || tier.getResourceTemplateMappings().isEmpty()) {
                throw EcException.code(ErrorCodes.InvalidTierResourceCount).message("Environment template '%s' has no tier"
                        + " '%s' of resource templates", template.getName(), tierName).build();
            }
        }
    }
}
