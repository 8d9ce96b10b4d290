package com.ralvibex.acl;

import com.ralvibex.context.Context;

import org.jetbrains.annotations.NotNull;

/**
 * An operation that works out for each run which privileges it needs, instead of declaring them
 * with {@code @Permission}.
 */
public interface PrivilegeRequestProvider<C extends Context<?>> {
    @NotNull
    PrivilegeRequest getPrivilegeRequest(@NotNull C context) throws InterruptedException;
}
