/*
 * Maps a tier to its table, bound to one application, and links it to components through a join
 * table. The components stay owned by the application, so adding or removing one here changes only
 * the link rows. Components are keyed and ordered by name.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "ApplicationTier")
@Table(name = "ec_application_tier")
public class ApplicationTierImpl extends AbstractEntity implements ApplicationTier {
    public static final EntityType TYPE = Type.applicationTier;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ApplicationImpl application;
    @Lob
    private String description;
    /**
     * No cascade, so saving or deleting the tier never saves or deletes a component, only the link
     * rows in the join table.
     */
    @ManyToMany(targetEntity = ComponentImpl.class)
    @JoinTable(name = "ec_application_tier_component")
    @MapKey(name = "name")
    @OrderBy("name")
    private Map<String, Component> components = new LinkedHashMap<>();

    protected ApplicationTierImpl() {
    }

    public ApplicationTierImpl(@NotNull Application application, @NotNull String name) {
        // The cast requires an ApplicationImpl; any other Application implementation throws
        // ClassCastException.
        this.application = (ApplicationImpl) application;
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
    public Application getApplication() {
        return application;
    }

    @Infoset
    @NotNull
    public String getApplicationName() {
        return application.getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return application.getProject().getName();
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

    /**
     * The tier's components; an export names them, as "components/componentName".
     */
    @Infoset(childName = "componentName", valueProperty = "name", views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, Component> getComponents() {
        return components;
    }

    @Override
    public void addComponent(@NotNull Component component) {
        // Keyed by the component's current name; adding a second component of the same name
        // replaces the first.
        components.put(component.getName(), component);
    }

    @Override
    public void removeComponent(@NotNull Component component) {
        // Removes by value through the map's values view, so it works even if the component was
        // renamed after being added; only the first matching entry goes.
        components.values().remove(component);
    }

    @Override
    public boolean isTransient() {
        return !hasId();
    }
}
