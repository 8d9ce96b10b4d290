package com.ralvibex.commander.dao;

import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the containers of the steps of container jobs.
 */
public class ProcedureDescriptorContainerFactory {
    private static final String ERROR_HANDLING = "Error Handling";

    @Lazywired
    private ProcedureDescriptorFactory m_procedureDescriptorFactory;

    /**
     * @param name the name of the step holding its steps; null for those of the job itself
     */
    @NotNull
    public ProcedureDescriptorContainer create(@Nullable String name) {
        return new ProcedureDescriptorContainer(name, m_procedureDescriptorFactory);
    }

    /**
     * A container of the one step, to run when the job has failed.
     */
    @NotNull
    public ProcedureDescriptorContainer createErrorHandlingContainer(@NotNull ProcedureDescriptor descriptor) {
        ProcedureDescriptorContainer container = create(ERROR_HANDLING);
        container.addProcedureDescriptorComponent(descriptor);
        return container;
    }
}
