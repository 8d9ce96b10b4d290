/*
 * Persists one tier of an environment template as a JPA entity whose name must be unique within
 * its template, as the table's unique constraint requires. The tier links to shared resources
 * through a join table, in a map keyed by resource name, and owns its resource template mappings
 * in a list that cascades and drops orphans. getResourceNames and getResourceTemplateNames return
 * fresh sorted sets, while getResources and getResourceTemplateMappingList hand back the stored
 * collections for callers to change. The resource template field is transient, so it holds a value
 * only after setResourceTemplate is called.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "EnvironmentTemplateTier")
@Table(name = "ec_environment_template_tier",
        uniqueConstraints = @UniqueConstraint(columnNames = {"environmentTemplate_id", "name"}))
public class EnvironmentTemplateTierImpl extends AbstractPropertySheetContainer implements EnvironmentTemplateTier {
    public static final EntityType TYPE = Type.environmentTemplateTier;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private EnvironmentTemplateImpl environmentTemplate;
    @Lob
    private String description;
    // @MapKey takes each key from the resource's name property, so a key has to match its
    // resource's name. There is no cascade, so removing an entry only deletes its row in the join
    // table, not the resource.
    @ManyToMany(targetEntity = ResourceImpl.class)
    @JoinTable(name = "ec_environment_template_tier_resource")
    @MapKey(name = "name")
    private Map<String, Resource> resources = new TreeMap<>();
    // The mapping's environmentTemplateTier field owns the link. With CascadeType.ALL and
    // orphanRemoval, saving or deleting the tier does the same to its mappings, and a mapping
    // taken out of the list is deleted.
    @OneToMany(targetEntity = EnvTemplTierResourceTemplMappingImpl.class, mappedBy = "environmentTemplateTier",
            cascade = CascadeType.ALL, orphanRemoval = true)
    private List<EnvTemplTierResourceTemplMapping> resourceTemplateMappings = new ArrayList<>();
    // This field is not written to the database. After loading it stays null until
    // setResourceTemplate is called.
    @Transient
    private ResourceTemplate resourceTemplate;

    protected EnvironmentTemplateTierImpl() {
    }

    public EnvironmentTemplateTierImpl(@NotNull EnvironmentTemplate environmentTemplate, @NotNull String name) {
        // The field is typed to the Impl class, so an EnvironmentTemplate of any other
        // implementation fails here with ClassCastException.
        this.environmentTemplate = (EnvironmentTemplateImpl) environmentTemplate;
        this.name = name;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public EnvironmentTemplate getEnvironmentTemplate() {
        return environmentTemplate;
    }

    @Infoset
    @NotNull
    public String getEnvironmentTemplateName() {
        return environmentTemplate.getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return environmentTemplate.getProject().getName();
    }

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @NotNull
    @Override
    public Map<String, Resource> getResources() {
        return resources;
    }

    @Infoset(childName = "resourceName")
    @NotNull
    @Override
    public Set<String> getResourceNames() {
        // The copy is sorted and detached, so adding to it does not add resources to the tier.
        return new TreeSet<>(resources.keySet());
    }

    @NotNull
    @Override
    public Set<EnvTemplTierResourceTemplMapping> getResourceTemplateMappings() {
        // The copy keeps list order but drops mappings that are equal to an earlier one.
        return new LinkedHashSet<>(resourceTemplateMappings);
    }

    /**
     * The mappings, in the list that stores them.
     */
    @NotNull
    public List<EnvTemplTierResourceTemplMapping> getResourceTemplateMappingList() {
        // This is the live list, so with orphan removal a mapping removed here is deleted on
        // flush.
        return resourceTemplateMappings;
    }

    /**
     * How many resources the tier's resource template makes, as an export renders it.
     */
    @Infoset(views = InfosetViews.Export.class)
    @Nullable
    Integer getResourceCount() {
        // Only the first mapping is read: with mappings counting 3 and then 5 the result is 3, and
        // with no mappings it is null.
        return resourceTemplateMappings.isEmpty() ? null : resourceTemplateMappings.get(0).getResourceCount();
    }

    @Nullable
    @Override
    public EnvTemplTierResourceTemplMapping getResourceTemplateMapping(@NotNull String name) {
        // A linear scan returns the first mapping whose name equals the argument. Calling equals
        // on the argument means a mapping with a null name is simply skipped.
        return resourceTemplateMappings.stream().filter(mapping -> name.equals(mapping.getName())).findFirst()
                .orElse(null);
    }

    @Infoset(childName = "resourceTemplateName")
    @NotNull
    @Override
    public Set<String> getResourceTemplateNames() {
        // The set is sorted and holds each name once, so two mappings to the same resource
        // template yield a single name.
        return resourceTemplateMappings.stream().map(EnvTemplTierResourceTemplMapping::getResourceTemplateName)
                .collect(Collectors.toCollection(TreeSet::new));
    }

    @Infoset
    @Nullable
    public ResourceTemplate getResourceTemplate() {
        return resourceTemplate;
    }

    @Override
    public void setResourceTemplate(@Nullable ResourceTemplate resourceTemplate) {
        this.resourceTemplate = resourceTemplate;
    }
}
