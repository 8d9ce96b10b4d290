/*
 * Persists an application's map from its application tiers to the tiers of a single environment
 * template, and takes its name and application from AbstractTierMap. Its mappings list starts from
 * newMappings(), reaches the base class through getMappings, and belongs to each mapping's tierMap
 * field, with cascade and orphan removal. getEnvTemplateTierMappings returns the base class's
 * byApplicationTierName view instead of the stored list.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.jetbrains.annotations.NotNull;

@javax.persistence.Entity(name = "EnvironmentTemplateTierMap")
@Table(name = "ec_environment_template_tier_map")
public class EnvironmentTemplateTierMapImpl extends AbstractTierMap<EnvironmentTemplateTierMappingImpl>
        implements EnvironmentTemplateTierMap {
    public static final EntityType TYPE = Type.environmentTemplateTierMap;

    /**
     * The database-level cascade deletes this map's row when its environment template's row is
     * deleted, without loading the map into memory.
     */
    @ManyToOne(optional = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private EnvironmentTemplateImpl environmentTemplate;
    @OneToMany(mappedBy = "tierMap", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<EnvironmentTemplateTierMappingImpl> mappings = newMappings();

    protected EnvironmentTemplateTierMapImpl() {
    }

    public EnvironmentTemplateTierMapImpl(@NotNull String name, @NotNull Application application,
                                          @NotNull EnvironmentTemplate environmentTemplate) {
        super(name, application);
        // Only EnvironmentTemplateImpl fits here; any other implementation throws
        // ClassCastException.
        this.environmentTemplate = (EnvironmentTemplateImpl) environmentTemplate;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public EnvironmentTemplate getEnvironmentTemplate() {
        return environmentTemplate;
    }

    @Infoset
    @NotNull
    @Override
    public String getEnvironmentTemplateName() {
        return environmentTemplate.getName();
    }

    @Infoset
    @NotNull
    @Override
    public String getEnvironmentProjectName() {
        return environmentTemplate.getProject().getName();
    }

    @NotNull
    @Override
    public Map<String, EnvironmentTemplateTierMapping> getEnvTemplateTierMappings() {
        return byApplicationTierName();
    }

    @NotNull
    @Override
    public List<EnvironmentTemplateTierMappingImpl> getMappings() {
        return mappings;
    }
}
