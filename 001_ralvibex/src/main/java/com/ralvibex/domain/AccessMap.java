/*
 * Keeps privilege-to-access choices in memory. When rendered, it is unwrapped into one element per
 * privilege, from the AccessPrivileges defaults. A privilege never set reads as null, meaning
 * undecided.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetType;
import com.ralvibex.util.Privilege;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a user may do on an object, privilege by privilege.
 */
@InfosetType(unwrap = true)
public class AccessMap implements AccessPrivileges {
    @NotNull private final Map<Privilege, Access> m_access = new EnumMap<>(Privilege.class);

    public void setAccess(@NotNull Privilege privilege, @NotNull Access access) {
        // Setting a privilege again replaces its earlier access. Nothing here removes a privilege
        // once set.
        m_access.put(privilege, access);
    }

    @Nullable
    @Override
    public Access getAccess(@NotNull Privilege privilege) {
        return m_access.get(privilege);
    }
}
