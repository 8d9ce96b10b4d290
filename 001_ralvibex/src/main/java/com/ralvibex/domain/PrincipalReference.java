/*
 * Identifies a user or group by type and name as a JPA embeddable, stored in the principal_type
 * and principal_name columns. Ordering, equality and hashing all use the same two fields, so
 * compareTo gives 0 exactly when equals is true. toString gives the same text as getPrettyName.
 */
package com.ralvibex.domain;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.jetbrains.annotations.NotNull;

/**
 * A user or group, by type and name.
 */
@Embeddable
public class PrincipalReference implements Comparable<PrincipalReference>, Serializable {
    /**
     * Sorts by the enum's declaration order, then by name. For example, user 'zed' comes before
     * group 'admins', because user is declared first.
     */
    private static final Comparator<PrincipalReference> ORDER =
            Comparator.comparing(PrincipalReference::getType).thenComparing(PrincipalReference::getName);

    @Enumerated(EnumType.STRING)
    @Column(name = "principal_type", length = 16)
    private PrincipalType type;
    @Column(name = "principal_name")
    private String name;

    protected PrincipalReference() {
    }

    public PrincipalReference(@NotNull PrincipalType type, @NotNull String name) {
        this.type = type;
        this.name = name;
    }

    @NotNull
    public PrincipalType getType() {
        return type;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /**
     * How the principal is shown in messages, e.g. "user 'alice'".
     */
    @NotNull
    public String getPrettyName() {
        // For example, group 'admins' for type group and name admins.
        return type + " '" + name + "'";
    }

    @Override
    public int compareTo(@NotNull PrincipalReference other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object other) {
        // Names are compared case-sensitively, so 'Alice' and 'alice' are different principals.
        return other instanceof PrincipalReference && type == ((PrincipalReference) other).type
                && name.equals(((PrincipalReference) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }

    @Override
    public String toString() {
        return getPrettyName();
    }
}
