/*
 * Creates a hook on a container or updates the one already there, driven by a single arguments
 * object. perform loads the required container and has the hook factory validate the procedure
 * reference before it looks up the hook. A missing hook is built from either a plugin key or a
 * project name and added to the container. Both paths then go through updateHookMetadata, which
 * applies the argument fields, checks renames, keeps one hook per type and enforces the broadcast
 * rule. The factory then creates the hook's properties, a new hook is stored, and the hook becomes
 * the successful outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.commander.dao.ProcedureFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Hook;
import com.ralvibex.domain.HookContainer;
import com.ralvibex.domain.HookType;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Apis({
    @Api(description = "Creates a new hook.", mode = CrudMode.CREATE),
    @Api(description = "Modifies an existing hook.", mode = CrudMode.UPDATE)
})
@DslMapping(
        method = "hook",
        positionalArguments = "hookName",
        description = "A resource template hook that stores a reference to a procedure in an ElectricFlow project or " +
                      "plugin project. When a resource template is used to create a resource pool, these procedures " +
                      "are invoked."
)
@Permissions({
    // Creating needs modify privilege on the procedure, while updating needs modify privilege on
    // the hook itself.
    @Permission(modes = CrudMode.CREATE, privilege = Privilege.modify, type = Procedure.class,
                systemType = "hooks"),
    @Permission(modes = CrudMode.UPDATE, privilege = Privilege.modify, type = Hook.class)
})
@RestMappings({
    @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/hooks", method = HttpMethod.POST),
    @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/hooks/{hookName}",
                 method = HttpMethod.PUT)
})
public class CreateOrModifyHookOperation
    extends AbstractHookOperation<CreateOrModifyHookArguments, Hook>
{
    @Lazywired
    private Dao                    m_dao;
    @Lazywired
    private ProjectFactory         m_projectFactory;
    @Lazywired
    private ProcedureFactory       m_procedureFactory;
    @Lazywired
    private PluginFactory          m_pluginFactory;
    @Lazywired
    private ResourceTemplateFactory m_resourceTemplateFactory;

    public CreateOrModifyHookOperation() {
        super(CreateOrModifyHookArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyHookArguments, Hook> context)
        throws InterruptedException
    {
        super.perform(context);

        CreateOrModifyHookArguments args = context.getArguments();

        String hookName = args.getHookName();
        String pluginKey = args.getProcedurePluginKey();
        String procedureName = args.getProcedureName();
        String procedureProjectName = args.getProcedureProjectName();
        HookType hookType = args.getHookType();

        HookContainer container = m_entityLocator.loadRequiredContainer(context);

        // Validation runs before the hook lookup, so the same checks apply whether this call will
        // create or modify.
        validateHookParameters(context, container);

        Hook hook = m_entityLocator.load(context);

        // A null result means no hook of that name exists, so a new one is built. The plugin key
        // wins over a project name when both are given, because of the else-if.
        if (hook == null) {
            if (pluginKey != null) {
                // The promoted plugin's name is used as the project to look up; an unknown key
                // stops here with NoSuchPlugin.
                String pluginProjectName = getPluginName(pluginKey);
                assert pluginProjectName != null;
                Project project = m_projectFactory.findByName(pluginProjectName);
                // A missing project aborts before anything is created or attached to the
                // container.
                if (project == null) {
                    throw EcException.code(ErrorCodes.NoSuchProject)
                                     .message("No such procedure project '%s'.", pluginProjectName)
                                     .build();
                }
                assert procedureName != null;
                assert hookType != null;
                hook = m_hookFactory.createUsingPluginKey(container, hookName, pluginKey, procedureName, hookType);
            }
            else if (procedureProjectName != null) {
                Project project = m_projectFactory.findByName(procedureProjectName);
                if (project == null) {
                    throw EcException.code(ErrorCodes.NoSuchProject)
                                     .message("No such procedure project '%s'.", procedureProjectName)
                                     .build();
                }
                assert procedureName != null;
                assert hookType != null;
                hook = m_hookFactory.create(container, hookName, procedureProjectName, procedureName, hookType);
            }

            assert hook != null;
            // The new hook is attached before updateHookMetadata runs, so the duplicate-type scan
            // there sees it among the container's hooks.
            container.addHook(hook);
        }

        // This runs for existing and new hooks alike, so a fresh hook also gets its rename, type
        // and broadcast checks.
        updateHookMetadata(context, container, hook);

        m_hookFactory.createPropertiesOnHook(context, hook);

        // Only a hook that is still transient, which is the newly created case, is handed to the
        // DAO here.
        if (hook.isTransient()) {
            m_dao.store(hook);
        }

        context.setOutcome(new SuccessWithResult<>(hook));
    }

    // Each field is written only when its argument is non-null, so on an update any omitted field
    // keeps its value. A plugin key and a project name exclude each other: a hook with project "A"
    // given only plugin key "P" ends with no project and key "P". When both are given, both are
    // set.
    void updateHookMetadata(
            @NotNull OperationContext<CreateOrModifyHookArguments, ?> context,
            @NotNull HookContainer container,
            @NotNull Hook hook)
            throws InterruptedException
    {
        CreateOrModifyHookArguments args = context.getArguments();

        if (args.getProcedureProjectName() != null) {
            hook.setProjectName(args.getProcedureProjectName());
        }
        if (args.getProcedureProjectName() == null && args.getProcedurePluginKey() != null) {
            hook.setProjectName(null);
        }
        if (args.getProcedurePluginKey() != null) {
            hook.setPluginKey(args.getProcedurePluginKey());
        }
        if (args.getProcedurePluginKey() == null && args.getProcedureProjectName() != null) {
            hook.setPluginKey(null);
        }
        if (args.getProcedureName() != null) {
            hook.setProcedureName(args.getProcedureName());
        }
        if (args.getDescription() != null) {
            hook.setDescription(args.getDescription());
        }

        String newName = args.getNewName();
        String hookName = args.getHookName();

        // The comparison ignores case. Renaming "pre" to "PRE" skips both the duplicate check and
        // setName, so the stored name stays "pre".
        if (newName != null && !StringUtil.equalsIgnoreCase(hookName, newName)) {
            Hook existingHook = container.getHook(newName);
            if (existingHook != null) {
                throw EcException.code(ErrorCodes.DuplicateHookName)
                                 .location(context.getArgumentSource(ArgumentName.newName))
                                 .message("Hook name '%s' already exists", newName)
                                 .build();
            }
            hook.setName(newName);
        }
        // The hook-type and broadcast updates run only when HookType.isValid accepts the argument;
        // the null check below is applied on top of that.
        if (HookType.isValid(args.getHookType())) {
            if (args.getHookType() != null) {

                Set<Hook> hooks = container.getHooks();

                if (hooks != null && !hooks.isEmpty()) {
                    // Each container may hold only one hook per type. Another hook with a
                    // different name and the same type is rejected. The hook being saved is
                    // skipped by exact name, and that name already reflects any rename above.
                    for (Hook hookObject : hooks) {
                        if (hookObject.getHookType().equals(args.getHookType()) && !hookObject.getName()
                                                                                              .equals(hook.getName()))
                        {
                            throw EcException.code(ErrorCodes.DuplicateHookType)
                                             .message("Hook type '%s' already exists for the entity '%s'.",
                                                      args.getHookType(), container.getEntityType().getName())
                                             .build();
                        }
                    }
                }

                hook.setHookType(args.getHookType());
            }
            // When broadcast is omitted, the hook's current value is kept. A null on either side
            // becomes false, so a new hook with no broadcast argument gets false.
            Boolean broadcast = args.getBroadcast() == null ? BooleanUtils.toBoolean(hook.isBroadcast())
                : BooleanUtils.toBoolean(args.getBroadcast());
            // The check uses the requested type, not the stored one. Asking for POST_TEARDOWN on a
            // hook that already broadcasts, with no broadcast argument, fails with
            // InvalidBroadcastValue.
            if (BooleanUtils.isTrue(broadcast) &&
                (HookType.PRE_PROVISIONING.equals(args.getHookType())
                 || HookType.POST_TEARDOWN.equals(args.getHookType())))
            {
                throw EcException.code(ErrorCodes.InvalidBroadcastValue)
                                 .location(context.getArgumentSource(ArgumentName.broadcast))
                                 .message("Broadcast flag cannot be '%s' for Hook Type '%s'.",
                                          broadcast, args.getHookType())
                                 .build();
            }
            hook.setBroadcast(broadcast);
        }
    }

    // Only passes the four procedure-reference arguments to the hook factory. Any exception it
    // raises ends perform before a hook is loaded or created.
    void validateHookParameters(@NotNull OperationContext<CreateOrModifyHookArguments, Hook> hookContext,
                                @NotNull HookContainer hookContainer)
            throws InterruptedException
    {
        CreateOrModifyHookArguments args = hookContext.getArguments();
        String procedureProjectName = args.getProcedureProjectName();
        String procedurePluginKey = args.getProcedurePluginKey();
        String procedureName = args.getProcedureName();
        HookType hookType = args.getHookType();

        m_hookFactory.validateHook(hookContext, hookContainer, procedureProjectName,
                                                   procedurePluginKey, hookType, procedureName);
    }

    // Returns null for a null key, the promoted plugin's name for a known key, and throws
    // NoSuchPlugin otherwise.
    @Nullable
    private String getPluginName(@Nullable @NonNls String pluginKey) {
        String pluginName = null;
        if (pluginKey != null) {
            Plugin plugin = m_pluginFactory.findPromotedPlugin(pluginKey);
            if (plugin == null) {
                throw EcException.code(ErrorCodes.NoSuchPlugin)
                        .message ("No such promoted plugin with the key '%s'", pluginKey)
                        .build();
            }
            pluginName = plugin.getName();
        }
        return pluginName;
    }

    // Adds no checks beyond the superclass; hook-specific checks happen in perform through
    // validateHookParameters.
    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);

    }
}
