/*
 * Stores the subscription with a required many-to-one link to its notifier, but keeps the
 * subscriber only as a copied name string rather than a relationship. setUser and setGroup each
 * write just one of the two name columns, so a row can hold a user name, a group name, both, or
 * neither.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A subscription of a user or a group, known by name, to an e-mail notifier.
 */
@javax.persistence.Entity(name = "EventSubscription")
@Table(name = "ec_event_subscription")
public class EventSubscriptionImpl extends AbstractEntity implements EventSubscription {
    public static final EntityType TYPE = Type.eventSubscription;

    @ManyToOne(targetEntity = EmailNotifierImpl.class, optional = false)
    private EmailNotifier notifier;
    /**
     * This is a plain copied string, so renaming the User object later leaves the stored value
     * unchanged.
     */
    private String userName;
    private String groupName;

    protected EventSubscriptionImpl() {
    }

    public EventSubscriptionImpl(@NotNull EmailNotifier notifier) {
        this.notifier = notifier;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public EmailNotifier getNotifier() {
        return notifier;
    }

    @Infoset
    @NotNull
    public String getNotifierName() {
        return notifier.getName();
    }

    @Infoset
    @Nullable
    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUser(@Nullable User user) {
        // A null user clears the user name and leaves the group name as it was.
        userName = user == null ? null : user.getName();
    }

    @Infoset
    @Nullable
    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public void setGroup(@Nullable Group group) {
        // A null group clears only the group name.
        groupName = group == null ? null : group.getName();
    }
}
