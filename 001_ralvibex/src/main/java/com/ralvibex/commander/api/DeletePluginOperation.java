/*
 * Loads the named plugin with loadRequired and has the plugin factory delete it, then reports
 * success without a result. Unlike the hook deletion, there is no null check here, so a plugin
 * that is not found is not passed over quietly.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes a plugin, the counterpart of createPlugin: its project stays, no longer a plugin, and its
 * installed files stay too (uninstallPlugin removes all three).
 */
@Api(description = "Deletes a plugin; its project is kept.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "plugins")
@RestMapping(value = "/plugins/{pluginName}", method = HttpMethod.DELETE, parameters = "request=deletePlugin",
        resource = "plugin")
public class DeletePluginOperation extends AbstractPluginOperation<PluginArguments, Void> {
    public DeletePluginOperation() {
        // The mode is fixed at DELETE here, while CreateOrModifySnapshotOperation leaves its mode
        // to be set elsewhere and reads it in perform.
        super(PluginArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<PluginArguments, Void> context) throws InterruptedException {
        super.perform(context);
        Plugin plugin = m_entityLocator.loadRequired(context);
        m_pluginFactory.delete(plugin);
        context.setOutcome(new SuccessWithoutResult());
    }
}
