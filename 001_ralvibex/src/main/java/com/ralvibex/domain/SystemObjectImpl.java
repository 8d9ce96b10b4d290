/*
 * Persists a named server-level object as a JPA entity in ec_system_object, shown in infosets as
 * systemObject, with the property sheet of its base class. Its name column is unique, non-null and
 * at most 64 characters long.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;

@javax.persistence.Entity(name = "SystemObject")
@Table(name = "ec_system_object")
@InfosetType(name = "systemObject")
public class SystemObjectImpl extends AbstractPropertySheetContainer implements SystemObject {
    public static final EntityType TYPE = Type.systemObject;

    @Column(unique = true, nullable = false, length = 64)
    private String name;

    /**
     * For JPA only; it leaves name null until the row is loaded.
     */
    protected SystemObjectImpl() {
    }

    public SystemObjectImpl(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }
}
