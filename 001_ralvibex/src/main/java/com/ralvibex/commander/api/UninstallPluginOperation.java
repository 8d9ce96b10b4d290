/*
 * Uninstalls a plugin in two phases that share state through the operation context. perform looks
 * up the plugin, detaches and deletes it, and then deletes its project through a separate
 * privileged delete-project operation. It also records the plugin name as a context property. post
 * reads that property and removes the plugin's directory, so the directory is removed only when
 * perform found a plugin.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.plugin.PluginInstallHelper;
import com.ralvibex.commander.plugin.PluginInstallHelperImpl;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(
        description = "Uninstalls a plugin.",
        wrap = true
)
@Permission(modes = CrudMode.DELETE, privilege = Privilege.modify, type = SystemObject.class, systemType = "plugins")
@RestMapping(value = "/plugins/{pluginName}", method = HttpMethod.DELETE, parameters = "request=uninstallPlugin", resource = "plugin")
public class UninstallPluginOperation extends AbstractPluginOperation<UninstallPluginArguments, Void> {

    private static final Log log = LogFactory.getLog(UninstallPluginOperation.class);

    /**
     * Run in a privileged context to delete the project that belonged to the plugin.
     */
    @Lazywired
    private Operation<?, ?> m_deleteProjectOperation;

    /**
     * Handed to PluginInstallHelperImpl in post; replaceable through setSettings.
     */
    @Lazywired
    private Settings m_settings;

    public UninstallPluginOperation() {
        super(UninstallPluginArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<UninstallPluginArguments, Void> context) throws InterruptedException {
        super.perform(context);

        UninstallPluginArguments args = context.getArguments();

        Long timeout = args.getTimeout();
        // Falls back to the whole request's timeout; if that is null too, setTimeout is never
        // called on the delete context.
        if (timeout == null) {
            timeout = context.getTimeout();
        }

        // A missing plugin is not an error: pluginName stays null, nothing is deleted, and the
        // operation still succeeds.
        Plugin plugin = m_entityLocator.loadOptional(context);
        String pluginName = null;

        if (plugin != null) {
            pluginName = plugin.getName();

            Project project = plugin.getProject();
            // Clears the project's link to the plugin before the plugin itself is deleted.
            project.setPlugin(null);
            m_pluginFactory.delete(plugin);

            String projectName = project.getName();

            if (log.isDebugEnabled()) {
                log.debug("Deleting project '%s' associated with plugin '%s'", projectName, pluginName);
            }

            // The project is removed by its own operation, with projectName as the only argument
            // added here.
            OperationContext<? extends Arguments, ?> deleteContext =
                    m_contextFactory.createPrivilegedContext(m_deleteProjectOperation, null, null)
                            .addArgument(ArgumentName.projectName, projectName);
            if (timeout != null) {
                deleteContext.setTimeout(timeout);
            }
            deleteContext.performAndThrow();
        }

        // Stored even when null; post depends on this property to decide whether a directory must
        // be removed.
        context.setProperty(ArgumentName.pluginName, pluginName);

        context.setOutcome(new SuccessWithoutResult());
        return;
    }

    @Override
    public void post(@NotNull OperationContext<UninstallPluginArguments,Void> context) throws InterruptedException {
        super.post(context);

        String pluginName = context.getProperty(ArgumentName.pluginName);
        // Null or empty means perform found no plugin, so no directory is touched.
        if (!StringUtil.isEmpty(pluginName)) {
            assert pluginName != null;
            PluginInstallHelper pluginHelper = new PluginInstallHelperImpl(m_settings);
            if (log.isDebugEnabled()) {
                log.debug("Removing plugin directory for '%s'", pluginName);
            }
            pluginHelper.removePluginDirectory(pluginName);
        }

        return;
    }

    public void setSettings(@NotNull Settings settings) {
        m_settings = settings;
    }
}
