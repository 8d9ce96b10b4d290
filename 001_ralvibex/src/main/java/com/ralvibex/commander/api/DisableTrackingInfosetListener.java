package com.ralvibex.commander.api;

import com.ralvibex.domain.Trackable;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders every tracked object of an exported project as not tracked, so that its import makes
 * an untracked copy.
 */
public class DisableTrackingInfosetListener extends DefaultInfosetListener {
    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public <T> Pair<Boolean, T> acceptProperty(@NotNull InfosetContext context, @NotNull Object object,
                                               @NotNull String name, @Nullable T value) {
        if (object instanceof Trackable && "tracked".equals(name)) {
            return new Pair<>(true, (T) Boolean.FALSE);
        }
        return new Pair<>(true, value);
    }
}
