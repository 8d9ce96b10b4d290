/*
 * One stored entry per principal in a list. The allowed and denied privileges are kept as two int
 * bit masks, not as one row per privilege. New entries get a random id and are created from inside
 * the package by AclImpl.
 */
package com.ralvibex.domain;

import com.ralvibex.acl.Privileges;
import com.ralvibex.util.Privilege;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "AclEntry")
@Table(name = "ec_acl_entry")
public class AclEntryImpl implements AclEntry {
    @Id
    private UUID id;
    @ManyToOne(optional = false)
    private AclImpl acl;
    @Embedded
    private PrincipalReference principal;
    /** The allowed privileges, one bit per Privilege ordinal. */
    @Column(name = "allow_bits")
    private int allow;
    /** The denied privileges, one bit per Privilege ordinal. */
    @Column(name = "deny_bits")
    private int deny;

    protected AclEntryImpl() {
    }

    AclEntryImpl(@NotNull AclImpl acl, @NotNull PrincipalReference principal) {
        id = UUID.randomUUID();
        this.acl = acl;
        this.principal = principal;
    }

    @NotNull
    @Override
    public PrincipalReference getPrincipal() {
        return principal;
    }

    @Nullable
    @Override
    public Access getAccess(@NotNull Privilege privilege) {
        // Example: a privilege with ordinal 2 tests bit 4. If that bit is set in both masks, the
        // answer is deny, because deny is checked first. If it is set in neither, the result is
        // null.
        int bit = 1 << privilege.ordinal();
        return (deny & bit) != 0 ? Access.deny : (allow & bit) != 0 ? Access.allow : null;
    }

    void setPrivileges(@NotNull Privileges allowed, @NotNull Privileges denied) {
        // Both masks are replaced whole, so a privilege missing from both arguments becomes
        // undecided.
        allow = allowed.toBits();
        deny = denied.toBits();
    }
}
