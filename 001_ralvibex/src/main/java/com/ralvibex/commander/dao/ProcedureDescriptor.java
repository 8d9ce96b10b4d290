package com.ralvibex.commander.dao;

import com.ralvibex.domain.ErrorHandling;
import com.ralvibex.domain.HookType;
import com.ralvibex.domain.Procedure;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One step of a container job: a call of a procedure with its parameters, or a command.
 */
public class ProcedureDescriptor implements ProcedureDescriptorComponent {
    @NotNull private final String m_name;
    @Nullable private final Procedure m_procedure;
    @NotNull private final Map<String, String> m_actualParameters = new LinkedHashMap<>();
    @Nullable private final String m_command;
    @Nullable private final String m_target;
    @Nullable private final HookType m_preHook;
    @Nullable private final HookType m_postHook;
    @Nullable private String m_resourceName;
    private boolean m_broadcast;
    @Nullable private ErrorHandling m_errorHandling;

    /**
     * @param target   the pool or resource the step works on, which hooks that broadcast run on
     * @param preHook  the type of the hooks of its resource template that run before it, if any
     * @param postHook the type of those that run after it, if any
     */
    ProcedureDescriptor(@NotNull String name, @Nullable Procedure procedure, @Nullable Map<String, String> actualParameters,
                        @Nullable String command, @Nullable String target, @Nullable HookType preHook,
                        @Nullable HookType postHook) {
        m_name = name;
        m_procedure = procedure;
        if (actualParameters != null) {
            m_actualParameters.putAll(actualParameters);
        }
        m_command = command;
        m_target = target;
        m_preHook = preHook;
        m_postHook = postHook;
    }

    @NotNull
    @Override
    public String getName() {
        return m_name;
    }

    @Nullable
    public Procedure getProcedure() {
        return m_procedure;
    }

    @NotNull
    public Map<String, String> getActualParameters() {
        return m_actualParameters;
    }

    @Nullable
    public String getCommand() {
        return m_command;
    }

    @Nullable
    String getTarget() {
        return m_target;
    }

    @Nullable
    HookType getPreHook() {
        return m_preHook;
    }

    @Nullable
    HookType getPostHook() {
        return m_postHook;
    }

    /**
     * The resource or pool the step runs on; null for that of its parent.
     */
    @Nullable
    public String getResourceName() {
        return m_resourceName;
    }

    void setResourceName(@Nullable String resourceName) {
        m_resourceName = resourceName;
    }

    /**
     * Whether the step runs on every resource of its pool.
     */
    public boolean isBroadcast() {
        return m_broadcast;
    }

    void setBroadcast(boolean broadcast) {
        m_broadcast = broadcast;
    }

    @Nullable
    public ErrorHandling getErrorHandling() {
        return m_errorHandling;
    }

    public void setErrorHandling(@Nullable ErrorHandling errorHandling) {
        m_errorHandling = errorHandling;
    }
}
