/*
 * Serves a read request for one installed plugin, addressed by plugin name in the REST path. The
 * constructor registers the argument type and the plugin entity type with the CRUD base class in
 * read mode. perform runs the base-class steps first, then loads the plugin through the inherited
 * entity locator and stores it as the successful outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Plugin;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve an installed plugin.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = Plugin.class)
@RestMapping("/plugins/{pluginName}")
public class GetPluginOperation extends EntityCrudSupport<PluginArguments, Plugin> {

    public GetPluginOperation() {
        super(PluginArguments.class, Type.plugin);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<PluginArguments, Plugin> context) throws InterruptedException {
        // The base steps run before the load, so the plugin is fetched only after they have been
        // applied to this context.
        super.perform(context);
        context.setOutcome(new SuccessWithResult(m_entityLocator.loadRequired(context)));
    }

}
