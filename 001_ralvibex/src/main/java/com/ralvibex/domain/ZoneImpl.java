/*
 * Persists a zone with a unique name, a description and a deletion marker. The set of resource
 * names is transient: it is never stored, and it stays null until a caller fills it for a listing.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Zone")
@Table(name = "ec_zone")
public class ZoneImpl extends AbstractPropertySheetContainer implements Zone {
    public static final EntityType TYPE = Type.zone;

    @Column(unique = true, nullable = false)
    private String name;
    @Lob
    private String description;
    private Byte deleted;
    @Transient
    private Set<String> resourceNames;

    protected ZoneImpl() {
    }

    public ZoneImpl(@NotNull String name) {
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

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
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
     * The names of the resources in the zone, when listed with the zones.
     */
    @Infoset(childName = "resourceName")
    @Nullable
    public Set<String> getResourceNames() {
        return resourceNames;
    }

    public void setResourceNames(@NotNull Set<String> resourceNames) {
        // Keeps the caller's set itself, so later changes to that set show through
        // getResourceNames.
        this.resourceNames = resourceNames;
    }

    @Nullable
    @Override
    public Byte getDeleted() {
        return deleted;
    }

    @Override
    public boolean isMarkedForDelete() {
        // Any non-null byte counts as marked, whatever its value.
        return deleted != null;
    }

    @Override
    public void setDeleted(@Nullable Byte deleted) {
        this.deleted = deleted;
    }
}
