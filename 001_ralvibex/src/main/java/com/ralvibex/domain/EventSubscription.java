package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user or a group subscribed to an e-mail notifier: its messages go to them too.
 */
public interface EventSubscription extends Entity {
    @NotNull
    EmailNotifier getNotifier();

    @Nullable
    String getUserName();

    void setUser(@Nullable User user);

    @Nullable
    String getGroupName();

    void setGroup(@Nullable Group group);

    boolean isTransient();
}
