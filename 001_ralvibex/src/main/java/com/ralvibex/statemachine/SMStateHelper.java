package com.ralvibex.statemachine;

import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.SMEventName;
import com.ralvibex.domain.SMState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves state machine nodes.
 */
public final class SMStateHelper {
    private SMStateHelper() {
    }

    /**
     * Enters the node: from now on its step takes events.
     *
     * @param event the event to send its step once the broadcaster broadcasts, or null for none
     */
    public static void enter(@NotNull SMState state, @Nullable SMEventName event, @NotNull SMEventBroadcaster broadcaster) {
        state.setEntered(true);
        JobStep step = state.getJobStep();
        if (event != null && step != null) {
            broadcaster.add(event, step);
        }
    }
}
