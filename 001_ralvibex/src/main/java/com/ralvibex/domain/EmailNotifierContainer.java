package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An object whose e-mail notifiers send when something happens to it.
 */
public interface EmailNotifierContainer extends Entity {
    /**
     * The view of an export that leaves the notifiers out.
     */
    interface NoNotifiers extends InfosetView {
    }

    @NotNull
    List<EmailNotifier> getEmailNotifiers();

    /**
     * Removes the notifier, which is then deleted.
     */
    default void removeEmailNotifier(@NotNull EmailNotifier notifier) {
        getEmailNotifiers().remove(notifier);
    }
}
