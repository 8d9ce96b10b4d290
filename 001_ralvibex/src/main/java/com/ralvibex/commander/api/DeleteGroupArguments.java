/*
 * Group arguments plus an optional provider name, which may be null.
 */
package com.ralvibex.commander.api;

import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface DeleteGroupArguments extends GroupArguments {
    @Nullable
    @OptionalName
    String getProviderName();
}
