package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notifier that sends e-mail when something happens to the object it belongs to: a message made
 * from its formatting template, to its destinations and to the users and groups subscribed to it,
 * when its condition holds.
 */
public interface EmailNotifier extends ProtectedEntity, Named, PropertySheetContainer {
    @NotNull
    EmailNotifierContainer getContainer();

    @Nullable
    Property<?> getProperty(@NotNull String name);

    @Nullable
    String getCondition();

    void setCondition(@Nullable String condition);

    void setDescription(@Nullable String description);

    @Nullable
    String getDestinations();

    void setDestinations(@Nullable String destinations);

    /**
     * The e-mail configuration it sends through; null or empty for "default".
     */
    @Nullable
    String getEmailConfigName();

    void setEmailConfigName(@Nullable String emailConfigName);

    /**
     * When it sends; null for on completion.
     */
    @Nullable
    EventType getEventType();

    void setEventType(@Nullable EventType eventType);

    @Nullable
    String getFormattingTemplate();

    void setFormattingTemplate(@Nullable String formattingTemplate);
}
