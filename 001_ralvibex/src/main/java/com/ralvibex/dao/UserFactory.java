package com.ralvibex.dao;

import com.ralvibex.acl.AclManager;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.UserEntity;
import com.ralvibex.domain.UserImpl;
import com.ralvibex.util.Lazywired;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The users the server stores: local users, and the directory providers' users it knows.
 */
public class UserFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private GroupFactory m_groupFactory;
    @Lazywired
    private AclManager m_aclManager;

    @NotNull
    public UserEntity createLocalUser(@NotNull String name) {
        return m_dao.store(new UserImpl(name, null));
    }

    /**
     * Deletes the user, taking it out of its groups.
     */
    public void delete(@NotNull UserEntity user) {
        for (GroupEntity group : m_groupFactory.findGroupsForLocalUser(user.getName())) {
            group.removeUser(user.getName());
        }
        m_dao.delete(user);
    }

    @Nullable
    public UserEntity findByName(@NotNull String name) {
        return m_dao.findEntityByName(Type.user, name);
    }

    /**
     * The stored users, by name, whose name, or one of the given fields ("email",
     * "fullUserName"), matches the filter.
     *
     * @param maximum how many at most, 0 for all
     */
    @NotNull
    public ResultsIterator<UserEntity> findKnownUsers(@NotNull String filter, @NotNull Collection<String> searchFields,
                                                      int maximum) {
        String pattern = toLikePattern(filter);
        Disjunction matches = Restrictions.disjunction(Restrictions.ilike("name", pattern));
        searchFields.forEach(field -> matches.add(Restrictions.ilike(field, pattern)));
        Criteria criteria = m_dao.criteria(UserImpl.class).add(matches).addOrder(Order.asc("name")).setMaxResults(maximum);
        return new ScrollableResultsIterator<>(criteria.scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * Renames the user, taking its group memberships and access control entries along.
     */
    public void rename(@NotNull Context<?> context, @NotNull UserEntity user, @NotNull String newName) {
        m_entityLocator.checkNewName(context, user, newName);
        for (GroupEntity group : m_groupFactory.findGroupsForLocalUser(user.getName())) {
            group.removeUser(user.getName());
            group.addUser(newName);
        }
        m_aclManager.renamePrincipal(PrincipalType.user, user.getName(), newName);
        ((UserImpl) user).setName(newName);
    }

    /**
     * The SQL pattern of a filter in which '*' matches any text; an empty filter matches all.
     */
    @NotNull
    static String toLikePattern(@NotNull String filter) {
        return filter.isEmpty() ? "%" : filter.replace("*", "%");
    }
}
