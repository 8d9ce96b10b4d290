/*
 * Sends commander requests, either one at a time or in groups. Group sends can carry an optional
 * time mode, a batch mode and a ChainedCallback. The interface also exposes advisory strings and
 * the factory that builds requests.
 */
package com.ralvibex.commander.client;

import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.requests.CommanderRequest;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommanderRequestManager {

    void doRequest(@NotNull CommanderRequest<?> request);
    void doRequest(@NotNull ChainedCallback callback, CommanderRequest<?>... requests);
    void doRequest(@NotNull ChainedCallback callback, Collection<CommanderRequest<?>> requests);
    /**
     * In this varargs form, batchType and callback may be null. The Collection form below requires
     * a non-null batch mode and callback.
     */
    void doRequest(@NotNull TimeMode timeMode, @Nullable BatchMode batchType, @Nullable ChainedCallback callback,
                   CommanderRequest<?>... requests);
    void doRequest(@NotNull TimeMode timeMode, @NotNull BatchMode batchMode, @NotNull ChainedCallback callback,
                   Collection<CommanderRequest<?>> requests);

    @NotNull
    String[] getAdvisories();

    @NotNull
    CommanderRequestFactory getRequestFactory();
}
