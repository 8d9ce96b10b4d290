/*
 * Every property subclass is stored in ec_property, and the property_type column holds each
 * subclass's discriminator. Envers audits changes to properties but does not audit the entities
 * they point to, such as the parent sheet. Each property has a name, an optional description and a
 * parent sheet it cannot be stored without.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the stored properties, all in one table told apart by their kind.
 */
@javax.persistence.Entity(name = "Property")
@Table(name = "ec_property")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "property_type")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
public abstract class AbstractProperty<T> extends AbstractEntity implements Property<T> {
    public static final EntityType TYPE = Type.property;

    /**
     * The column is required but has no unique constraint, so properties in different sheets may
     * share a name.
     */
    @Column(nullable = false)
    private String name;
    @Lob
    private String description;
    /**
     * A property cannot be stored without a sheet. The setter is package-private, so only code in
     * this package links a property to its sheet.
     */
    @ManyToOne(optional = false)
    private PropertySheetImpl parentSheet;
    /**
     * The property's path as a pooled string; read by the pruning of the change history, which
     * keeps the strings referred to here. Nothing sets it yet.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "path_id")
    private PooledString path;

    protected AbstractProperty() {
    }

    protected AbstractProperty(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        // Every subclass reports the same shared TYPE.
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

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @NotNull
    @Override
    public PropertySheet getParentSheet() {
        return parentSheet;
    }

    /**
     * Package-private: the link is made only from inside this package.
     */
    void setParentSheet(@NotNull PropertySheetImpl parentSheet) {
        this.parentSheet = parentSheet;
    }
}
