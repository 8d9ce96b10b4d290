/*
 * Creates a plugin on top of an existing project, or updates the descriptive fields of an existing
 * plugin, depending on the CRUD mode. validateArguments relaxes the base class's missing-argument
 * check in create mode and replaces it with its own checks of the project name, key and version.
 * In create mode, perform loads the project and rejects a project already bound to a plugin or a
 * key and version pair already in use, then has the plugin factory build the plugin; in update
 * mode it loads the addressed plugin. Both paths then copy any supplied description, label and
 * author, flush the data access object and return the plugin as the result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.commander.plugin.PluginInstallHelperImpl;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.ProductVersion;
import com.ralvibex.domain.ProductVersionImpl;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@DslMapping(
        method = "plugin",
        positionalArguments = {"key", "version", "projectName"},
        description = "An add-on program used by ElectricFlow to integrate with third-party tools, " +
                "custom dashboards, and unique user experiences based on roles."
)
@RestMappings({
        @RestMapping(method = HttpMethod.POST, value = "/plugins"),
        @RestMapping(method = HttpMethod.PUT, value = "/plugins/{pluginName}")
})
@Permissions({
        @com.ralvibex.security.Permission(
                privilege = Privilege.modify,
                type = SystemObject.class,
                systemType = "plugins",
                modes = {CrudMode.CREATE}
        ),
        @com.ralvibex.security.Permission(
                privilege = Privilege.modify,
                type = Project.class,
                modes = {CrudMode.CREATE}
        ),
        @com.ralvibex.security.Permission(
                privilege = Privilege.modify,
                type = Plugin.class,
                modes = {CrudMode.UPDATE}
        )
})
@Apis({
        @Api(
                mode = CrudMode.CREATE,
                description = "Create a plugin from an existing project.",
                hidden = Hidden.internal
        ),
        @Api(
                mode = CrudMode.UPDATE,
                description = "Modifies a plugin."
        )
})
public class CreateOrModifyPluginOperation extends EntityCrudSupport<CreateOrModifyPluginArguments, Plugin> {
    // Used only to flush pending changes, so the created or updated plugin is written before the
    // result is returned.
    @Lazywired
    private Dao m_dao;
    // Serves both the duplicate lookup by key and version and the creation of a new plugin bound
    // to a project.
    @Lazywired
    private PluginFactory m_pluginFactory;

    public CreateOrModifyPluginOperation() {
        // Registers the argument interface and the plugin entity type with the base class; update
        // mode relies on this when it loads the plugin without naming a type.
        super(CreateOrModifyPluginArguments.class, Type.plugin);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyPluginArguments, Plugin> context)
            throws InterruptedException {
        // The base class's work runs before any mode-specific step below.
        super.perform(context);
        CreateOrModifyPluginArguments args = context.getArguments();

        Plugin plugin;
        if (getMode() == CrudMode.CREATE) {
            String projectName = args.getProjectName();
            String key = args.getKey();
            String version = args.getVersion();
            assert version != null;
            // The raw version string is normalized through ProductVersionImpl, and the normalized
            // form is what the duplicate lookup, the factory call and the error message use.
            ProductVersion v = new ProductVersionImpl(version);
            String ver = v.getProductVersion();

            assert projectName != null;
            // Make sure project exists
            Project project = m_entityLocator.loadRequired(context, Type.project);

            // Make sure project is not taken by any other plugin
            plugin = project.getPlugin();
            // A project may back at most one plugin, so a project that already has one is
            // rejected, with the error pointing at the projectName argument.
            if (plugin != null) {
                throw EcException.code(ErrorCodes.ProjectAlreadyInstalled)
                        .location(args.getPath(ArgumentName.projectName))
                        .message("Project '%s' is already installed as plugin '%s'", projectName, plugin.getName())
                        .build();
            }

            assert key != null;
            // Two plugins may share a key only if their normalized versions differ.
            plugin = m_pluginFactory.findPluginByKeyAndVersion(key, ver);
            if (plugin != null) {
                throw EcException.code(ErrorCodes.DuplicatePlugin)
                        .location(args.getPath(ArgumentName.key))
                        .message("Plugin '%s-%s' already exists", key, ver)
                        .build();
            }

            assert key != null;
            plugin = m_pluginFactory.create(project, key, ver);
        } else {
            String pluginName = args.getPluginName();
            assert pluginName != null;
            // In update mode the plugin is located from the operation's own specifier; the
            // pluginName argument is only asserted here.
            plugin = m_entityLocator.loadRequired(context);
        }

        String descr = args.getDescription();
        String label = args.getLabel();
        String author = args.getAuthor();

        // A null argument leaves the field as it is, while an empty string is not null and does
        // overwrite it.
        if (descr != null) {
            plugin.setDescription(descr);
        }
        if (label != null) {
            plugin.setLabel(label);
        }
        if (author != null) {
            plugin.setAuthor(author);
        }

        // Forces the pending inserts or updates out before the plugin is handed back as the
        // outcome.
        m_dao.flush();

        context.setOutcome(new SuccessWithResult(plugin));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyPluginArguments, Plugin> context)
            throws InterruptedException {
        CrudMode mode = getMode();

        try {
            // In create mode a MissingArgument error from the base class is swallowed, because the
            // required create arguments are checked below with more specific locations and
            // messages; any other error code, and any error at all in update mode, is rethrown.
            super.validateArguments(context);
        } catch (EcException e) {
            if (!(mode == CrudMode.CREATE && e.getErrorCode().equals(ErrorCodes.MissingArgument))) {
                throw e;
            }
        }

        CreateOrModifyPluginArguments args = context.getArguments();
        if (mode == CrudMode.CREATE) {
            String projectName = args.getProjectName();
            String key = args.getKey();
            String version = args.getVersion();
            // The project name is checked here, before the key and version, so a missing project
            // name is the error reported first.
            if (StringUtil.isEmpty(projectName)) {
                throw EcException.code(ErrorCodes.MissingArgument)
                        .location(args.getPath(ArgumentName.projectName))
                        .message("Must specify a project name")
                        .build();
            }

            // Key and version checks go to the install helper, each given its argument path so the
            // error points at the offending argument.
            PluginInstallHelperImpl.validateKey(key, args.getPath(ArgumentName.key));
            PluginInstallHelperImpl.validateVersion(version, args.getPath(ArgumentName.version));
        }
    }
}
