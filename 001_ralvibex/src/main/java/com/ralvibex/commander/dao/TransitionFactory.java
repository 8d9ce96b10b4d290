package com.ralvibex.commander.dao;

import com.ralvibex.domain.Transition;
import com.ralvibex.domain.TransitionImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the transitions that stand for others in results.
 */
public class TransitionFactory {
    /**
     * A transition that is never stored.
     */
    @NotNull
    public Transition createTransient() {
        return new TransitionImpl();
    }
}
