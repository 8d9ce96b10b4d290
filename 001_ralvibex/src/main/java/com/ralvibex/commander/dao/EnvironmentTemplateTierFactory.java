package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.EnvTemplTierResourceTemplMappingImpl;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.EnvironmentTemplateTierImpl;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.domain.ResourceTemplateImpl;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, renames and deletes the tiers of environment templates and changes their resources and
 * resource templates.
 */
public class EnvironmentTemplateTierFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;

    /**
     * A new stored tier of the template.
     */
    @NotNull
    public EnvironmentTemplateTier create(@NotNull EnvironmentTemplate template, @NotNull String name) {
        EnvironmentTemplateTier tier = m_dao.store(new EnvironmentTemplateTierImpl(template, name));
        template.getEnvironmentTemplateTiers().put(name, tier);
        return tier;
    }

    /**
     * @throws EcException when another tier of the template has the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull EnvironmentTemplateTier tier, @NotNull String newName) {
        m_entityLocator.checkNewName(context, tier, newName);
        tier.getEnvironmentTemplate().getEnvironmentTemplateTiers().remove(tier.getName());
        ((EnvironmentTemplateTierImpl) tier).setName(newName);
        tier.getEnvironmentTemplate().getEnvironmentTemplateTiers().put(newName, tier);
    }

    public void delete(@NotNull EnvironmentTemplateTier tier) {
        tier.getEnvironmentTemplate().getEnvironmentTemplateTiers().remove(tier.getName());
        m_dao.delete(tier);
    }

    public void addResource(@NotNull EnvironmentTemplateTier tier, @NotNull Resource resource) {
        tier.getResources().put(resource.getName(), resource);
    }

    /**
     * @return whether the tier had the resource
     */
    public boolean removeResource(@NotNull EnvironmentTemplateTier tier, @NotNull Resource resource) {
        return tier.getResources().values().remove(resource);
    }

    /**
     * Has the tier make the count of resources from the template.
     *
     * @param suppressDuplicate whether a template the tier has already is passed over rather than
     *                          refused
     * @throws EcException AlreadyAddedToTier when the tier has the template
     */
    public void addResourceTemplate(@NotNull EnvironmentTemplateTier tier, @NotNull ResourceTemplate template,
                                    @Nullable Integer resourceCount, boolean suppressDuplicate) {
        if (findMapping(tier, template) != null) {
            if (suppressDuplicate) {
                return;
            }
            throw EcException.code(ErrorCodes.AlreadyAddedToTier).message("Resource template '%s' is already in"
                    + " environment template tier '%s'", template.getName(), tier.getName()).build();
        }
        ((EnvironmentTemplateTierImpl) tier).getResourceTemplateMappingList()
                .add(new EnvTemplTierResourceTemplMappingImpl(tier, template, resourceCount));
    }

    /**
     * @return whether the tier had the template
     */
    public boolean removeResourceTemplateMapping(@NotNull EnvironmentTemplateTier tier, @NotNull ResourceTemplate template) {
        EnvTemplTierResourceTemplMapping mapping = findMapping(tier, template);
        return mapping != null && ((EnvironmentTemplateTierImpl) tier).getResourceTemplateMappingList().remove(mapping);
    }

    /**
     * @throws EcException when the tier does not have the template
     */
    public void modifyResourceCount(@NotNull EnvironmentTemplateTier tier, @NotNull ResourceTemplate template,
                                    @Nullable Integer resourceCount) {
        EnvTemplTierResourceTemplMapping mapping = findMapping(tier, template);
        if (mapping == null) {
            throw EcException.code(ResourceTemplateImpl.TYPE.getMissingCode()).message("Resource template '%s' is not in"
                    + " environment template tier '%s'", template.getName(), tier.getName()).build();
        }
        mapping.setResourceCount(resourceCount);
    }

    /**
     * Keeps on the schedule the number of resources of each tier, by tier name, for the environment
     * its process makes from a template; the counts of the other tiers stay.
     */
    public void handleTierResourceCounts(@NotNull Schedule schedule, @NotNull Map<String, String> tierResourceCounts) {
        if (tierResourceCounts.isEmpty()) {
            return;
        }
        PropertySheet counts = schedule.getTierResourceCounts();
        if (counts == null) {
            counts = m_dao.store(new PropertySheetImpl(EntityReference.to(schedule)));
            schedule.setTierResourceCounts(counts);
        }
        for (Map.Entry<String, String> count : tierResourceCounts.entrySet()) {
            if (counts.getProperty(count.getKey()) instanceof StringProperty) {
                ((StringProperty) counts.getProperty(count.getKey())).setValue(count.getValue());
            } else {
                m_propertySheetFactory.add(counts, new StringPropertyImpl(count.getKey(), count.getValue()));
            }
        }
    }

    @Nullable
    private static EnvTemplTierResourceTemplMapping findMapping(@NotNull EnvironmentTemplateTier tier,
                                                                @NotNull ResourceTemplate template) {
        return tier.getResourceTemplateMappings().stream()
                .filter(mapping -> mapping.getResourceTemplateId().equals(template.getId())).findFirst().orElse(null);
    }
}
