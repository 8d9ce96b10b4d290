package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.domain.Entity;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Leaves the flows of a project out of an export.
 */
public class SuppressFlowListener extends DefaultInfosetListener {
    @Nullable
    @Override
    public <T> T acceptObject(@NotNull InfosetContext context, @NotNull T object, @NotNull String name) {
        return object instanceof Entity && ((Entity) object).getEntityType() == Type.flow ? null : object;
    }
}
