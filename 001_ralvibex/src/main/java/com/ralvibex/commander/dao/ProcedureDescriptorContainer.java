package com.ralvibex.commander.dao;

import com.ralvibex.domain.ResourceTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The steps of a container job, or of one step of it, in the order they run; with the steps that
 * run only when the job has failed.
 */
public class ProcedureDescriptorContainer implements ProcedureDescriptorComponent {
    @Nullable private final String m_name;
    @NotNull private final ProcedureDescriptorFactory m_procedureDescriptorFactory;
    @NotNull private final List<ProcedureDescriptorComponent> m_components = new ArrayList<>();
    @Nullable private ProcedureDescriptorContainer m_errorHandler;

    ProcedureDescriptorContainer(@Nullable String name, @NotNull ProcedureDescriptorFactory procedureDescriptorFactory) {
        m_name = name;
        m_procedureDescriptorFactory = procedureDescriptorFactory;
    }

    @Nullable
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * Adds the step with the hooks of the resource template that belong around it: those that
     * run before it, the step, then those that run after it.
     */
    public void addProcedureDescriptor(@NotNull ProcedureDescriptor descriptor, @Nullable ResourceTemplate resourceTemplate) {
        m_components.addAll(m_procedureDescriptorFactory.createHookProcedureDescriptors(descriptor, resourceTemplate,
                descriptor.getPreHook()));
        m_components.add(descriptor);
        m_components.addAll(m_procedureDescriptorFactory.createHookProcedureDescriptors(descriptor, resourceTemplate,
                descriptor.getPostHook()));
    }

    public void addProcedureDescriptors(@NotNull Collection<ProcedureDescriptor> descriptors,
                                        @Nullable ResourceTemplate resourceTemplate) {
        for (ProcedureDescriptor descriptor : descriptors) {
            addProcedureDescriptor(descriptor, resourceTemplate);
        }
    }

    public void addProcedureDescriptorComponent(@NotNull ProcedureDescriptorComponent component) {
        m_components.add(component);
    }

    /**
     * Sets the steps that run after the others when the job has failed.
     */
    public void addErrorHandlerProcedureDescriptorComponent(@NotNull ProcedureDescriptorContainer errorHandler) {
        m_errorHandler = errorHandler;
    }

    @NotNull
    public List<ProcedureDescriptorComponent> getProcedureDescriptorComponents() {
        return m_components;
    }

    @Nullable
    public ProcedureDescriptorContainer getErrorHandler() {
        return m_errorHandler;
    }
}
