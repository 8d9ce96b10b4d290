/*
 * REST operation (PUT /plugins/{pluginName}, request=promotePlugin) that sets or clears the
 * promoted mark on the named plugin and returns the plugin. Calling it needs modify privilege on
 * the plugins system object. When promoting, it first demotes the plugin currently promoted for
 * the same plugin key and flushes, then marks the requested plugin.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Api(
        description = "Mark a plugin as the promoted version.",
        wrap = true,
        xpath = "/responses/response[plugin]")
@Permission(
        privilege = Privilege.modify,
        type = SystemObject.class,
        systemType = "plugins")
@RestMapping(
        value = "/plugins/{pluginName}",
        method = HttpMethod.PUT,
        parameters = "request=promotePlugin",
        resource = "plugin")
public class PromotePluginOperation
        extends AbstractPluginOperation<PromotePluginArguments, Plugin> {

    private static final Log log = LogFactory.getLog(PromotePluginOperation.class);

    @Lazywired
    private Dao m_dao;

    public PromotePluginOperation() {
        super(PromotePluginArguments.class);
        // Update mode, because the plugin's promoted flag changes.
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<PromotePluginArguments, Plugin> context)
            throws InterruptedException {
        super.perform(context);

        Plugin plugin   = m_entityLocator.loadRequired(context);
        PromotePluginArguments args = context.getArguments();
        // An omitted flag means promote.
        boolean promoted = ConvertUtil.unbox(args.getPromoted(), true);

        // Un-promoting only clears this plugin's flag, and no other plugin is promoted in its
        // place.
        if (promoted) {
            Plugin unpromoted = m_pluginFactory.findPromotedPlugin(plugin.getPluginKey());
            // If this plugin is already the promoted one, the demotion is skipped and it simply
            // stays promoted.
            if ((unpromoted != null) && !plugin.equals(unpromoted)) {
                if (log.isDebugEnabled()) {
                    log.debug("Demoting plugin '%s'", unpromoted.getName());
                }

                unpromoted.updatePromoted(false);
                // Flushing sends the demotion to the database before this plugin's flag is
                // changed, so the two updates are written in that order.
                m_dao.flush();
            }
        }

        plugin.updatePromoted(promoted);

        context.setOutcome(new SuccessWithResult(plugin));
    }
}
