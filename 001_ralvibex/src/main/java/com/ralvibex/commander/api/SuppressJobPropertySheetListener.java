/*
 * Accepts every property of every object except a job's propertySheet, which it rejects. The value
 * is returned unchanged in each case, and nothing is passed on to the default listener.
 */
package com.ralvibex.commander.api;

import com.ralvibex.domain.Job;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Leaves the property sheet of a job out of an export.
 */
public class SuppressJobPropertySheetListener extends DefaultInfosetListener {
    @NotNull
    @Override
    public <T> Pair<Boolean, T> acceptProperty(@NotNull InfosetContext context, @NotNull Object object,
                                               @NotNull String name, @Nullable T value) {
        return new Pair<>(!(object instanceof Job && "propertySheet".equals(name)), value);
    }
}
