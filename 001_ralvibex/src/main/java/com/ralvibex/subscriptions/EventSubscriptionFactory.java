/*
 * Keeps the subscriptions of users and groups to an e-mail notifier in step with lists of names.
 * Creating looks up each name, failing on the first unknown one, and stores a subscription only
 * where none exists yet. Modifying first removes the subscriptions whose name a given list leaves
 * out, then creates the rest, and deleting removes those named. Each new or removed subscription
 * is also added to or removed from the notifier's own collection, so both sides agree.
 */
package com.ralvibex.subscriptions;

import com.ralvibex.dao.Dao;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.UserFactory;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EmailNotifierImpl;
import com.ralvibex.domain.EventSubscription;
import com.ralvibex.domain.EventSubscriptionImpl;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.User;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import java.util.Collection;
import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subscribes users and groups to e-mail notifiers, and ends their subscriptions.
 */
public class EventSubscriptionFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private GroupFactory m_groupFactory;
    @Lazywired
    private UserFactory m_userFactory;

    /**
     * Subscribes the users and groups that are not yet subscribed.
     *
     * @return the notifier's subscriptions
     * @throws EcException NoSuchUser or NoSuchGroup for a name of no user or group
     */
    @NotNull
    public List<EventSubscription> createEventSubscriptions(@NotNull EmailNotifier notifier,
                                                           @Nullable Collection<String> userNames,
                                                           @Nullable Collection<String> groupNames) {
        // A null list adds no users; names are handled in order, so an unknown name throws after
        // the earlier ones were already stored.
        for (String userName : userNames == null ? List.<String>of() : userNames) {
            User user = findUser(userName);
            // Skipping an existing subscription means that calling again with the same names adds
            // nothing.
            if (findByUserOrGroupAndNotifier(user, null, notifier) == null) {
                add(notifier).setUser(user);
            }
        }
        for (String groupName : groupNames == null ? List.<String>of() : groupNames) {
            Group group = findGroup(groupName);
            if (findByUserOrGroupAndNotifier(null, group, notifier) == null) {
                add(notifier).setGroup(group);
            }
        }
        // Flushes the new rows so the query below returns them together with the old ones, sorted
        // by user name and then group name.
        m_dao.flush();
        return findByNotifier(notifier);
    }

    /**
     * Makes the users subscribed exactly those named, when names of users are given, and the
     * groups likewise.
     *
     * @return the notifier's subscriptions
     */
    @NotNull
    public List<EventSubscription> modifyEventSubscriptions(@NotNull EmailNotifier notifier,
                                                           @Nullable Collection<String> userNames,
                                                           @Nullable Collection<String> groupNames) {
        // Example: with users a and b and group g subscribed, userNames [b, c] and groupNames null
        // remove a only and keep g; the create step then adds c.
        for (EventSubscription subscription : findByNotifier(notifier)) {
            // The null checks test a subscription only against the list of its own kind, so one
            // with no user name is never removed for being missing from userNames.
            if (userNames != null && subscription.getUserName() != null && !userNames.contains(subscription.getUserName())
                    || groupNames != null && subscription.getGroupName() != null
                    && !groupNames.contains(subscription.getGroupName())) {
                remove(subscription);
            }
        }
        return createEventSubscriptions(notifier, userNames, groupNames);
    }

    /**
     * Ends the subscriptions of the users and groups named.
     */
    public void deleteEventSubscriptions(@NotNull EmailNotifier notifier, @Nullable Collection<String> userNames,
                                         @Nullable Collection<String> groupNames) {
        for (EventSubscription subscription : findByNotifier(notifier)) {
            // Removes a subscription whose user name is in userNames or whose group name is in
            // groupNames; a null list removes nothing of its kind.
            if (userNames != null && userNames.contains(subscription.getUserName())
                    || groupNames != null && groupNames.contains(subscription.getGroupName())) {
                remove(subscription);
            }
        }
    }

    /**
     * The subscription of the user, or else of the group, to the notifier; null when there is none.
     */
    @Nullable
    public EventSubscription findByUserOrGroupAndNotifier(@Nullable User user, @Nullable Group group,
                                                          @NotNull EmailNotifier notifier) {
        // With neither a user nor a group there is nothing to match, so no query runs.
        if (user == null && group == null) {
            return null;
        }
        // Matches by user name when a user is given, else by group name; Hibernate's uniqueResult
        // expects at most one matching row.
        return (EventSubscription) m_dao.criteria(EventSubscriptionImpl.class).add(Restrictions.eq("notifier", notifier))
                .add(user != null ? Restrictions.eq("userName", user.getName()) : Restrictions.eq("groupName", group.getName()))
                .uniqueResult();
    }

    /**
     * The notifier's subscriptions, by user name and then by group name.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public List<EventSubscription> findByNotifier(@NotNull EmailNotifier notifier) {
        return m_dao.criteria(EventSubscriptionImpl.class).add(Restrictions.eq("notifier", notifier))
                .addOrder(Order.asc("userName")).addOrder(Order.asc("groupName")).list();
    }

    @NotNull
    private EventSubscription add(@NotNull EmailNotifier notifier) {
        // Stores the subscription before adding it to the notifier's collection; the caller then
        // sets its user or group on the stored object.
        EventSubscription subscription = m_dao.store(new EventSubscriptionImpl(notifier));
        ((EmailNotifierImpl) notifier).getSubscriptions().add(subscription);
        return subscription;
    }

    private void remove(@NotNull EventSubscription subscription) {
        ((EmailNotifierImpl) subscription.getNotifier()).getSubscriptions().remove(subscription);
        m_dao.delete(subscription);
    }

    @NotNull
    private User findUser(@NotNull String name) {
        User user = m_userFactory.findByName(name);
        if (user == null) {
            throw EcException.code(ErrorCodes.NoSuchUser).message("User '%s' does not exist", name).build();
        }
        return user;
    }

    @NotNull
    private Group findGroup(@NotNull String name) {
        Group group = m_groupFactory.findByName(name);
        if (group == null) {
            throw EcException.code(ErrorCodes.NoSuchGroup).message("Group '%s' does not exist", name).build();
        }
        return group;
    }
}
