package com.ralvibex.dao;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds how the calling thread's stores set the audit fields of the entities.
 */
public class AuditHelper {
    private static final AuditBehavior s_default = new AuditBehavior();
    private static final ThreadLocal<AuditBehavior> s_local = new ThreadLocal<>();

    /**
     * Sets the behaviour of the calling thread's stores until it is set again.
     *
     * @param behavior the behaviour, or null for the default one
     */
    public void setLocalBehavior(@Nullable AuditBehavior behavior) {
        if (behavior == null) {
            s_local.remove();
        } else {
            s_local.set(behavior);
        }
    }

    /**
     * The behaviour of the calling thread's stores.
     */
    @NotNull
    public static AuditBehavior getBehavior() {
        AuditBehavior behavior = s_local.get();
        return behavior == null ? s_default : behavior;
    }
}
