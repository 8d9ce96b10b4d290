/*
 * Mixin adding an optional boolean progress-percentage flag to operation arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface PercentageArguments {

    @Nullable
    @OptionalBoolean
    Boolean getProgressPercentage();
}
