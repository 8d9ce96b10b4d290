/*
 * The stored access list of one entity, found by its owner reference. The unique constraint on
 * entity_type and entity_id allows at most one list per entity. Entries sit in a list with cascade
 * and orphan removal, so taking an entry out of the list deletes its row on flush. Lookups rebuild
 * a sorted map from that list on each call.
 */
package com.ralvibex.domain;

import com.ralvibex.acl.Privileges;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.persistence.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Acl")
@Table(name = "ec_acl", uniqueConstraints = @UniqueConstraint(columnNames = {"entity_type", "entity_id"}))
public class AclImpl implements Acl {
    @Id
    private UUID id;
    @Version
    private Long version;
    @Embedded
    private EntityReference owner;
    /** The owner's type name, kept apart so queries can select the lists of one type. */
    @Column(length = 64)
    private String ownerType;
    @ManyToOne
    private AclImpl parent;
    // A new list inherits by default.
    private boolean inheriting = true;
    @OneToMany(mappedBy = "acl", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<AclEntryImpl> entries = new ArrayList<>();

    protected AclImpl() {
    }

    // The owner's type is copied once, here; the list's id is random.
    public AclImpl(@NotNull EntityReference owner, @Nullable AclImpl parent) {
        id = UUID.randomUUID();
        this.owner = owner;
        ownerType = owner.getType();
        this.parent = parent;
    }

    @NotNull
    @Override
    public SortedMap<PrincipalReference, AclEntry> getAclEntries() {
        // Rebuilt on every call and sorted by PrincipalReference's ordering. Changes to the
        // returned map do not reach the stored entries.
        SortedMap<PrincipalReference, AclEntry> map = new TreeMap<>();
        for (AclEntryImpl entry : entries) {
            map.put(entry.getPrincipal(), entry);
        }
        return map;
    }

    @Nullable
    @Override
    public AclEntry findAclEntry(@NotNull PrincipalType type, @NotNull String name) {
        // Builds the whole map just to find one principal.
        return getAclEntries().get(new PrincipalReference(type, name));
    }

    @Override
    public boolean isInheriting() {
        return inheriting;
    }

    public void setInheriting(boolean inheriting) {
        this.inheriting = inheriting;
    }

    @Nullable
    @Override
    public AclImpl getParent() {
        return parent;
    }

    @NotNull
    public EntityReference getOwner() {
        return owner;
    }

    /**
     * Replaces the principal's entry, creating it when absent.
     */
    @NotNull
    public AclEntry overwriteEntry(@NotNull PrincipalReference principal, @NotNull Privileges allowed,
                                   @NotNull Privileges denied) {
        // The cast holds because the map's values come from the AclEntryImpl list. An existing
        // entry keeps its id and only has its bits replaced; a new entry is appended to the list.
        AclEntryImpl entry = (AclEntryImpl) getAclEntries().get(principal);
        if (entry == null) {
            entry = new AclEntryImpl(this, principal);
            entries.add(entry);
        }
        entry.setPrivileges(allowed, denied);
        return entry;
    }

    /**
     * @return whether the principal had an entry
     */
    public boolean removeEntry(@NotNull PrincipalReference principal) {
        // Removes every entry of that principal. Orphan removal then deletes their rows on flush.
        return entries.removeIf(entry -> entry.getPrincipal().equals(principal));
    }
}
