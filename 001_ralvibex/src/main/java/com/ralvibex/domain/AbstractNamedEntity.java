package com.ralvibex.domain;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the entities known by a name, unique unless an entity overrides the column. Not audited,
 * like {@link AbstractEntity}'s fields: an audited entity declares its own name, which keeps the
 * order of the changed properties that change tracking records.
 */
@MappedSuperclass
public abstract class AbstractNamedEntity extends AbstractEntity implements Named {
    @Column(unique = true, nullable = false)
    private String name;

    protected AbstractNamedEntity() {
    }

    protected AbstractNamedEntity(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }
}
