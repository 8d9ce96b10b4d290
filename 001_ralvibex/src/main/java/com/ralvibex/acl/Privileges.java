/*
 * Wraps its own EnumSet of privileges, which AclManager uses for an entry's allowed and denied
 * sets. It provides ready-made sets for all, none and execute only.
 */
package com.ralvibex.acl;

import com.ralvibex.util.Privilege;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A set of privileges.
 */
public final class Privileges {
    public static final Privileges ALL = new Privileges(EnumSet.allOf(Privilege.class));
    public static final Privileges NONE = new Privileges(EnumSet.noneOf(Privilege.class));
    public static final Privileges EXECUTE_ONLY = new Privileges(EnumSet.of(Privilege.execute));

    @NotNull private final Set<Privilege> m_privileges;

    public Privileges(@NotNull Set<Privilege> privileges) {
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet because it cannot
        // learn the enum type, so an empty input is replaced by a typed empty EnumSet first.
        m_privileges = EnumSet.copyOf(privileges.isEmpty() ? EnumSet.noneOf(Privilege.class) : privileges);
    }

    public boolean contains(@NotNull Privilege privilege) {
        return m_privileges.contains(privilege);
    }

    /**
     * One bit per privilege ordinal, as access entries store them.
     */
    public int toBits() {
        // For example, privileges with ordinals 0 and 2 give bits 1 | 4 = 5.
        int bits = 0;
        for (Privilege privilege : m_privileges) {
            bits |= 1 << privilege.ordinal();
        }
        return bits;
    }

    @Override
    public String toString() {
        return m_privileges.toString();
    }
}
