package com.ralvibex.commander.dao;

import org.jetbrains.annotations.Nullable;

/**
 * A part of a container job: one step ({@link ProcedureDescriptor}) or a step holding steps
 * ({@link ProcedureDescriptorContainer}).
 */
public interface ProcedureDescriptorComponent {
    /**
     * The name of the step it becomes, or null for a container whose steps go into its parent.
     */
    @Nullable
    String getName();
}
