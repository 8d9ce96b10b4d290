package com.ralvibex.commander.dao;

import com.ralvibex.domain.State;
import com.ralvibex.domain.StateImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the states that stand for others in results.
 */
public class StateFactory {
    /**
     * A state that is never stored.
     */
    @NotNull
    public State createTransient() {
        return new StateImpl();
    }
}
