package com.ralvibex.commander.dao;

import com.ralvibex.domain.Flow;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Leaves the flow by which a pipeline runs its stages out of an export: an import makes it again
 * as it makes the stages. The project's own flows, and those of the stages and gates, are kept.
 */
public class SuppressFlowListener extends DefaultInfosetListener {
    @Nullable
    @Override
    public <T> T acceptObject(@NotNull InfosetContext context, @NotNull T object, @NotNull String name) {
        return object instanceof Flow && ((Flow) object).getPipeline() != null ? null : object;
    }
}
