package com.ralvibex.acl;

import com.ralvibex.dao.Dao;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.Access;
import com.ralvibex.domain.AclEntry;
import com.ralvibex.domain.AclImpl;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.PrincipalReference;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Pair;
import com.ralvibex.util.Privilege;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.FetchMode;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the access control lists and decides access through them. An object's list inherits from
 * the list of its container, a top-level object's from its system object, and those from "server".
 */
public class AclManager {
    /** Whether the checks are off on the thread, as while it imports. */
    private static final ThreadLocal<Boolean> s_disabled = new ThreadLocal<>();

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private TypeManager m_typeManager;

    /**
     * The object's list, made (inheriting, without entries) when it has none.
     */
    @NotNull
    public AclImpl getAcl(@NotNull Entity entity) {
        AclImpl acl = findAcl(entity);
        if (acl == null) {
            Entity parent = getGraphParent(entity);
            acl = new AclImpl(EntityReference.to(entity), parent == null ? null : getAcl(parent));
            m_dao.getSession().save(acl);
        }
        return acl;
    }

    @Nullable
    private AclImpl findAcl(@NotNull Entity entity) {
        return (AclImpl) m_dao.criteria(AclImpl.class)
                .add(Restrictions.eq("owner", EntityReference.to(entity)))
                .uniqueResult();
    }

    /**
     * The object whose list this object's list inherits from, or null for "server".
     */
    @Nullable
    public Entity getGraphParent(@NotNull Entity entity) {
        return m_typeManager.getFactory(entity).getAclGraphParent(entity);
    }

    @NotNull
    public AclEntry overwriteAclEntry(@NotNull Entity entity, @NotNull PrincipalType type, @NotNull String name,
                                      @NotNull Privileges allowed, @NotNull Privileges denied) {
        return getAcl(entity).overwriteEntry(new PrincipalReference(type, name), allowed, denied);
    }

    @NotNull
    public AclEntry overwriteAclEntry(@NotNull Entity entity, @NotNull PrincipalType type, @NotNull String name,
                                      @NotNull Set<Privilege> allowed, @NotNull Set<Privilege> denied) {
        return overwriteAclEntry(entity, type, name, new Privileges(allowed), new Privileges(denied));
    }

    /**
     * Adds to what the principal's entry allows and denies, making the entry when there is none.
     */
    public void addPrivileges(@NotNull Entity entity, @NotNull PrincipalType type, @NotNull String name,
                              @NotNull Privileges allowed, @NotNull Privileges denied) {
        AclEntry entry = getAcl(entity).findAclEntry(type, name);
        Set<Privilege> allow = EnumSet.noneOf(Privilege.class);
        Set<Privilege> deny = EnumSet.noneOf(Privilege.class);
        for (Privilege privilege : Privilege.values()) {
            Access access = entry == null ? null : entry.getAccess(privilege);
            if (allowed.contains(privilege) || access == Access.allow) {
                allow.add(privilege);
            }
            if (denied.contains(privilege) || access == Access.deny) {
                deny.add(privilege);
            }
        }
        overwriteAclEntry(entity, type, name, allow, deny);
    }

    public void addPrivileges(@NotNull Entity entity, @NotNull PrincipalReference principal,
                              @NotNull Privileges allowed, @NotNull Privileges denied) {
        addPrivileges(entity, principal.getType(), principal.getName(), allowed, denied);
    }

    /**
     * Adds to the object's list what each entry of the other object's own list allows and denies.
     */
    public void addPrivileges(@NotNull Entity entity, @NotNull Entity from) {
        AclImpl acl = findAcl(from);
        if (acl != null) {
            for (AclEntry entry : new ArrayList<>(acl.getAclEntries().values())) {
                Set<Privilege> allow = EnumSet.noneOf(Privilege.class);
                Set<Privilege> deny = EnumSet.noneOf(Privilege.class);
                for (Privilege privilege : Privilege.values()) {
                    if (entry.getAccess(privilege) == Access.allow) {
                        allow.add(privilege);
                    } else if (entry.getAccess(privilege) == Access.deny) {
                        deny.add(privilege);
                    }
                }
                addPrivileges(entity, entry.getPrincipal(), new Privileges(allow), new Privileges(deny));
            }
        }
    }

    /**
     * Reads again the lists a bulk update has changed, given by their ids and new versions.
     */
    public void bulkUpdateAcls(@NotNull List<Pair<UUID, Long>> versions) {
        for (Pair<UUID, Long> version : versions) {
            Object acl = m_dao.getSession().get(AclImpl.class, version.getFirst());
            if (acl != null) {
                m_dao.refresh(acl);
            }
        }
    }

    /**
     * After a rollback that cleared the session, nothing the manager read is kept: the lists are
     * read from the session anew.
     */
    public void afterRollback() {
        m_dao.clear();
    }

    /**
     * Moves the principal's entries, on every object, to its new name.
     */
    public void renamePrincipal(@NotNull PrincipalType type, @NotNull String oldName, @NotNull String newName) {
        m_dao.createQuery("update AclEntry set principal.name = :newName where principal.type = :type and principal.name = :oldName")
                .setParameter("newName", newName).setParameter("type", type).setParameter("oldName", oldName)
                .executeUpdate();
    }

    /**
     * @return whether the principal had an entry to delete
     */
    public boolean deleteAclEntry(@NotNull Entity entity, @NotNull PrincipalType type, @NotNull String name) {
        return getAcl(entity).removeEntry(new PrincipalReference(type, name));
    }

    /**
     * Breaking inheritance keeps on the object's own list what each principal held on it through
     * the lists it inherited from (on each privilege, the nearest entry that speaks of it), so that
     * only the parents' later changes stop reaching it.
     */
    public void setInheriting(@NotNull Entity entity, boolean inheriting) {
        AclImpl acl = getAcl(entity);
        for (AclImpl from = inheriting || !acl.isInheriting() ? null : acl.getParent(); from != null;
             from = from.isInheriting() ? from.getParent() : null) {
            for (AclEntry entry : from.getAclEntries().values()) {
                AclEntry own = acl.getAclEntries().get(entry.getPrincipal());
                Set<Privilege> allow = EnumSet.noneOf(Privilege.class);
                Set<Privilege> deny = EnumSet.noneOf(Privilege.class);
                for (Privilege privilege : Privilege.values()) {
                    Access access = own != null && own.getAccess(privilege) != null ? own.getAccess(privilege)
                            : entry.getAccess(privilege);
                    if (access == Access.allow) {
                        allow.add(privilege);
                    } else if (access == Access.deny) {
                        deny.add(privilege);
                    }
                }
                acl.overwriteEntry(entry.getPrincipal(), new Privileges(allow), new Privileges(deny));
            }
        }
        acl.setInheriting(inheriting);
    }

    /**
     * Whether the authenticated user has the privilege on the object. Walking from the object's
     * list up its inheritance, the first list with an entry for the user or one of its groups that
     * speaks of the privilege decides, a deny in it winning over an allow; a list that breaks
     * inheritance ends the walk. Nothing found means no access.
     */
    public boolean isAllowed(@Nullable Authentication authentication, @NotNull Entity entity, @NotNull Privilege privilege) {
        if (Boolean.TRUE.equals(s_disabled.get())) {
            return true;
        }
        if (authentication == null || !authentication.isAuthenticated()) {
            return false;
        }
        List<PrincipalReference> principals = new ArrayList<>();
        principals.add(new PrincipalReference(PrincipalType.user, authentication.getUserName()));
        for (String group : authentication.getGroups()) {
            principals.add(new PrincipalReference(PrincipalType.group, group));
        }
        Entity owner = entity;
        AclImpl acl = findAcl(owner);
        while (acl == null && owner != null) {
            owner = getGraphParent(owner);
            acl = owner == null ? null : findAcl(owner);
        }
        for (; acl != null; acl = acl.isInheriting() ? acl.getParent() : null) {
            Access decision = null;
            for (PrincipalReference principal : principals) {
                AclEntry entry = acl.getAclEntries().get(principal);
                Access access = entry == null ? null : entry.getAccess(privilege);
                if (access == Access.deny) {
                    return false;
                }
                if (access == Access.allow) {
                    decision = access;
                }
            }
            if (decision != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the checks of the calling thread on or off.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            s_disabled.remove();
        } else {
            s_disabled.set(true);
        }
    }

    /**
     * Turns the checks of the calling thread off; the lists are read from the database each time,
     * so there is no copy of them to clear.
     */
    public void disableAndClearCache() {
        setEnabled(false);
    }

    /**
     * Loads the access lists of the entities with their entries in one query, so that the checks
     * that follow find them loaded.
     */
    public void primeCache(@NotNull Collection<? extends Entity> entities) {
        if (!entities.isEmpty()) {
            m_dao.criteria(AclImpl.class).setFetchMode("entries", FetchMode.JOIN)
                    .add(Restrictions.in("owner", entities.stream().map(EntityReference::to).collect(Collectors.toList())))
                    .list();
        }
    }
}
