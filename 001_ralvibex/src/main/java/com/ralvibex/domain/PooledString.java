package com.ralvibex.domain;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;

/**
 * A string stored once and referred to by the rows that hold it, such as the paths of entity
 * changes.
 */
@javax.persistence.Entity(name = "PooledString")
@Table(name = "ec_pooled_string")
public class PooledString {
    @Id
    private UUID id;
    @Column(nullable = false, length = 4000)
    private String name;

    protected PooledString() {
    }

    public PooledString(@NotNull String name) {
        id = UUID.randomUUID();
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
