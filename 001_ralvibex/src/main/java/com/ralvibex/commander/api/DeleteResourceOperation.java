/*
 * Deletes a resource by name and then invalidates SSL sessions. When the locator returns a
 * resource, it is deleted through ResourceFactory and SocketManager invalidates the sessions; a
 * null result skips both but still succeeds. After perform, post fires the clear-host-counts
 * trigger whether or not a resource was found.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.nio.SocketManager;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import org.jetbrains.annotations.NotNull;

/**
 * Delete a resource.
 * @ec.restPath /resources/{resourceName}
 */
@Api(
    description = "Deletes a resource.",
    mode = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "resources")
@RestMapping(value = "/resources/{resourceName}", method = HttpMethod.DELETE)
public class DeleteResourceOperation extends AbstractResourceOperation<ResourceArguments, Void> {
	/**
	 * Static logger, used only for the debug message in perform.
	 */
	private static final Log log = LogFactory.getLog(DeleteResourceOperation.class);

    @Lazywired
    private Triggerable m_clearHostCountsCacheTrigger;

    @Lazywired
    private SocketManager m_socketManager;

    @Lazywired
    private PermissionAspect m_permissionAspect;

    @Lazywired
    private ResourceFactory m_resourceFactory;

    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    public DeleteResourceOperation() {
        super(ResourceArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ResourceArguments, Void> context) throws InterruptedException {
        super.perform(context);

        Resource resource = m_entityLocator.load(context);
        // A null resource skips the delete and the session invalidation, and the outcome is still
        // success.
        if (resource != null) {
        	// Deletes first, so session invalidation happens only after the factory call returns
        	// without throwing.
        	m_resourceFactory.delete(resource);
        	// Guarded so the host name and port are read only when debug logging is on.
        	if (log.isDebugEnabled()) {
        		log.debug("Invalidate SSL sessions due to resource '%s:%d' removing.", resource.getHostName(), resource.getPort());
        	}
        	// Invalidate SSL sessions
        	m_socketManager.invalidateSSLSessions();
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull OperationContext<ResourceArguments, Void> context) throws InterruptedException {
        super.post(context);

        // Runs in post rather than in perform, and fires for every delete, including one where no
        // resource was loaded.
        m_clearHostCountsCacheTrigger.trigger();
    }

    /**
     * Lets code in the same package replace the injected trigger.
     */
    void setClearHostCountsCacheTrigger(Triggerable clearHostCountsCacheTrigger) {
        m_clearHostCountsCacheTrigger = clearHostCountsCacheTrigger;
    }
}
