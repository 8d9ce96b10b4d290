/*
 * Named, audited notifier settings: an EventType, a condition, destinations, a formatting
 * template, a configuration name, a container, a description and a property sheet id.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface EmailNotifier extends Audited, Entity, Named {
    @Nullable
    @NonNls
    public String getCondition();

    @Nullable
    @NonNls
    public String getConfigName();

    @Nullable
    @NonNls
    public String getContainer();

    @Nullable
    @NonNls
    public String getDescription();

    @Nullable
    @NonNls
    public String getDestinations();

    /**
     * Not marked nullable, unlike the string getters; its values are onCompletion, onEnter or
     * onStart.
     */
    public EventType getEventType();

    @Nullable
    @NonNls
    public String getFormattingTemplate();

    public Long getPropertySheetId();
}
