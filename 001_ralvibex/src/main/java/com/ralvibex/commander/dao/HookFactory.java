package com.ralvibex.commander.dao;

import com.ralvibex.commander.api.CreateOrModifyHookArguments;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EnvironmentTemplateImpl;
import com.ralvibex.domain.Hook;
import com.ralvibex.domain.HookContainer;
import com.ralvibex.domain.HookImpl;
import com.ralvibex.domain.HookType;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ResourceTemplateImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes and checks hooks, and finds the procedures they call.
 */
public class HookFactory {
    /**
     * The sheet of a hook's properties that holds the parameters it passes to its procedure.
     */
    public static final String HOOK_PARAMETERS = "ec_hook_parameters";

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PluginFactory m_pluginFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private ResourceTemplateFactory m_resourceTemplateFactory;

    /**
     * A new hook calling the procedure of a project, not stored yet.
     */
    @NotNull
    public Hook create(@NotNull HookContainer container, @NotNull String name, @NotNull String projectName,
                       @NotNull String procedureName, @NotNull HookType hookType) {
        Hook hook = new HookImpl(container, name);
        hook.setProjectName(projectName);
        hook.setProcedureName(procedureName);
        hook.setHookType(hookType);
        return hook;
    }

    /**
     * A new hook calling the procedure of a promoted plugin, not stored yet.
     */
    @NotNull
    public Hook createUsingPluginKey(@NotNull HookContainer container, @NotNull String name, @NotNull String pluginKey,
                                     @NotNull String procedureName, @NotNull HookType hookType) {
        Hook hook = new HookImpl(container, name);
        hook.setPluginKey(pluginKey);
        hook.setProcedureName(procedureName);
        hook.setHookType(hookType);
        return hook;
    }

    /**
     * Deletes the hook of the container.
     */
    public void delete(@NotNull HookContainer container, @NotNull Hook hook) {
        (container instanceof ResourceTemplateImpl ? ((ResourceTemplateImpl) container).getHookList()
                : ((EnvironmentTemplateImpl) container).getHookList()).remove(hook);
        m_dao.delete(hook);
    }

    /**
     * Checks what a hook is to call: a new one needs a type, a procedure and a project or plugin;
     * a procedure named with a project must be in it.
     *
     * @throws EcException MissingArgument or NoSuchProcedure
     */
    public void validateHook(@NotNull Context<?> context, @NotNull HookContainer container, @Nullable String projectName,
                             @Nullable String pluginKey, @Nullable HookType hookType, @Nullable String procedureName) {
        if (context.getMode() == CrudMode.CREATE) {
            String missing = hookType == null ? "hookType" : procedureName == null ? "procedureName"
                    : projectName == null && pluginKey == null ? "procedureProjectName" : null;
            if (missing != null) {
                throw EcException.code(ErrorCodes.MissingArgument).location(missing)
                        .message("Missing argument '%s'", missing).build();
            }
        }
        Project project = projectName == null ? null : m_projectFactory.findByName(projectName);
        if (project != null && procedureName != null && project.getProcedure(procedureName) == null) {
            throw EcException.code(ErrorCodes.NoSuchProcedure).location(context.getArgumentSource(ArgumentName.procedureName))
                    .message("Procedure '%s' does not exist in project '%s'", procedureName, projectName).build();
        }
    }

    /**
     * Keeps the hook parameters of the request as properties of the hook.
     */
    public void createPropertiesOnHook(@NotNull Context<?> context, @NotNull Hook hook) {
        Map<String, String> parameters = ((CreateOrModifyHookArguments) context.getArguments()).getHookParameters();
        if (parameters != null) {
            m_resourceTemplateFactory.createPropertiesOnResourceTemplate(hook, HOOK_PARAMETERS, parameters);
        }
    }

    /**
     * The procedure the hook calls, in its project or its promoted plugin's; null when there is
     * none.
     */
    @Nullable
    public Procedure getProcedure(@NotNull Hook hook) {
        String projectName = hook.getProjectName();
        if (projectName == null && hook.getPluginKey() != null) {
            Plugin plugin = m_pluginFactory.findPromotedPlugin(hook.getPluginKey());
            projectName = plugin == null ? null : plugin.getName();
        }
        Project project = projectName == null ? null : m_projectFactory.findByName(projectName);
        return project == null || hook.getProcedureName() == null ? null : project.getProcedure(hook.getProcedureName());
    }
}
