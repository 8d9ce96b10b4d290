package com.ralvibex.dao;

import com.ralvibex.acl.AclManager;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.GroupImpl;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.util.Lazywired;

import java.util.List;

import org.hibernate.FetchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The groups the server stores: local groups with their members, and the directory providers'
 * groups it knows.
 */
public class GroupFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private AclManager m_aclManager;

    @NotNull
    public GroupEntity createLocalGroup(@NotNull String name) {
        return m_dao.store(new GroupImpl(name, null));
    }

    public void delete(@NotNull GroupEntity group) {
        m_dao.delete(group);
    }

    @Nullable
    public GroupEntity findByName(@NotNull String name) {
        return m_dao.findEntityByName(Type.group, name);
    }

    @Nullable
    public GroupEntity findLocalGroup(@NotNull String name) {
        GroupEntity group = findByName(name);
        return group != null && group.isMutable() ? group : null;
    }

    /**
     * The local groups the user is a member of.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public List<GroupEntity> findGroupsForLocalUser(@NotNull String userName) {
        return m_dao.createQuery("select g from Group g where :userName member of g.users order by g.name")
                .setParameter("userName", userName).list();
    }

    /**
     * The stored groups, by name, whose name matches the filter ('*' matches any text).
     *
     * @param maximum how many at most, 0 for all
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public List<GroupEntity> findKnownGroups(@NotNull String filter, int maximum) {
        return m_dao.criteria(GroupImpl.class).setFetchMode("users", FetchMode.SELECT)
                .add(Restrictions.ilike("name", UserFactory.toLikePattern(filter)))
                .addOrder(Order.asc("name")).setMaxResults(maximum).list();
    }

    /**
     * Renames the group, taking its access control entries along.
     */
    public void rename(@NotNull Context<?> context, @NotNull GroupEntity group, @NotNull String newName) {
        m_entityLocator.checkNewName(context, group, newName);
        m_aclManager.renamePrincipal(PrincipalType.group, group.getName(), newName);
        ((GroupImpl) group).setName(newName);
    }
}
