package com.ralvibex.commander.dao;

import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.Hook;
import com.ralvibex.domain.HookType;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the steps of container jobs: the provisioning, configuration and tear-down of pools by the
 * procedures of their resource templates, with the templates' hooks, and plain commands.
 */
public class ProcedureDescriptorFactory {
    @Lazywired
    private HookFactory m_hookFactory;

    /**
     * The call of the cloud provider procedure that makes the pool's resources.
     *
     * @param tier the environment tier the pool is made for, if any
     */
    @NotNull
    public ProcedureDescriptor createProvisionProcedureDescriptor(@NotNull ResourcePool pool, @NotNull Procedure procedure,
                                                                  @NotNull Map<String, String> actualParameters,
                                                                  @Nullable EnvironmentTier tier) {
        return new ProcedureDescriptor("Provision " + pool.getName(), procedure, actualParameters, null, pool.getName(),
                HookType.PRE_PROVISIONING, HookType.POST_PROVISIONING);
    }

    /**
     * The call of the configuration management procedure that prepares the pool's resources.
     */
    @NotNull
    public ProcedureDescriptor createConfigProcedureDescriptor(@NotNull ResourcePool pool, @NotNull Procedure procedure,
                                                               @NotNull Map<String, String> actualParameters,
                                                               @Nullable EnvironmentTier tier) {
        return new ProcedureDescriptor("Configure " + pool.getName(), procedure, actualParameters, null, pool.getName(),
                null, null);
    }

    /**
     * The call of a procedure that retires a pool or a resource.
     *
     * @param target the name of the pool or resource
     */
    @NotNull
    public ProcedureDescriptor createTearDownProcedureDescriptor(@NotNull String stepName, @NotNull String target,
                                                                 @NotNull Procedure procedure,
                                                                 @NotNull Map<String, String> actualParameters) {
        return new ProcedureDescriptor(stepName, procedure, actualParameters, null, target, HookType.PRE_TEARDOWN,
                HookType.POST_TEARDOWN);
    }

    @NotNull
    public ProcedureDescriptor createCommandProcedureDescriptor(@NotNull String stepName, @NotNull String command) {
        return new ProcedureDescriptor(stepName, null, null, command, null, null, null);
    }

    /**
     * The calls of the template's hooks of the type, for the step; a hook that broadcasts runs on
     * the step's pool or resource.
     *
     * @throws EcException NoSuchProcedure when a hook's procedure is not there
     */
    @NotNull
    List<ProcedureDescriptor> createHookProcedureDescriptors(@NotNull ProcedureDescriptor descriptor,
                                                             @Nullable ResourceTemplate resourceTemplate,
                                                             @Nullable HookType hookType) {
        List<ProcedureDescriptor> hooks = new ArrayList<>();
        if (resourceTemplate == null || hookType == null) {
            return hooks;
        }
        for (Hook hook : resourceTemplate.getHooks()) {
            if (hook.getHookType() == hookType) {
                Procedure procedure = m_hookFactory.getProcedure(hook);
                if (procedure == null) {
                    throw EcException.code(ErrorCodes.NoSuchProcedure).message("Hook '%s' of resource template '%s' calls"
                            + " procedure '%s', which does not exist", hook.getName(), resourceTemplate.getName(),
                            hook.getProcedureName()).build();
                }
                ProcedureDescriptor call = new ProcedureDescriptor(hookType + " " + hook.getName(), procedure,
                        ResourceTemplateFactory.values(hook.getPropertySheet(), HookFactory.HOOK_PARAMETERS), null,
                        descriptor.getTarget(), null, null);
                if (Boolean.TRUE.equals(hook.isBroadcast())) {
                    call.setBroadcast(true);
                    call.setResourceName(descriptor.getTarget());
                }
                hooks.add(call);
            }
        }
        return hooks;
    }
}
