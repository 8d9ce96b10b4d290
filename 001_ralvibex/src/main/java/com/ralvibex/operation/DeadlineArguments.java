package com.ralvibex.operation;

import com.ralvibex.util.Arguments;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments of work that must stop by a deadline.
 */
public interface DeadlineArguments extends Arguments {
    @Nullable
    Date getDeadline();
}
