/*
 * REST operation that pings the agent behind a named resource, waits a bounded time for the reply,
 * and then hands off to the get-resource operation to build the response. The resource and its
 * property sheet are initialized first, and the agent is looked up from the resource. Calling it
 * needs execute privilege on the resource.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.agent.AgentRequest;
import com.ralvibex.commander.agent.CachedAgent;
import com.ralvibex.commander.agent.PingResponse;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.Resource;
import com.ralvibex.operation.DelegatedOutcome;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.OperationContinuation;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

@Api(description = "Ping a resource.")
@Permission(type = Resource.class, privilege = Privilege.execute)
@RestMapping(value = "/resources/{resourceName}",
        parameters = "request=pingResource",
        resource = "resource")
public class PingResourceOperation
        extends AbstractResourceOperation<ResourceArguments, Resource> {

    /**
     * Used only to initialize the loaded resource and its property sheet.
     */
    @Lazywired
    private Dao m_dao;

    /**
     * Operation chained at the end; it produces the resource returned to the caller.
     */
    @Lazywired
    private Operation<?, Resource> m_getResourceOperation;

    @Lazywired
    private Settings m_settings;

    public PingResourceOperation() {
        super(ResourceArguments.class, false);
        // Read mode: the ping does not modify the resource.
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext<ResourceArguments, Resource> context) throws InterruptedException {
        super.perform(context);

        // Fails if the resource named in the arguments does not exist.
        Resource resource = m_entityLocator.loadRequired(context);
        m_dao.initialize(resource);
        PropertySheet ps = resource.getPropertySheet();
        // A resource may have no property sheet, so that case is skipped.
        if (ps != null) {
            m_dao.initialize(ps);
        }
        // Connection timeout + read timeout bounds how long a request may take before it
        // times out.  As an upper bound, we just double this value for the overall request.
        long readTimeout = m_settings.getLong(EcSettings.agentSocketTimeout);
        // Both settings are used as milliseconds by the await below; for example, 10000 connect
        // plus 30000 read gives (40000) * 2 = 80000 ms.
        long connectTimeout = m_settings.getLong(EcSettings.agentConnectionTimeout);
        CachedAgent agent = m_agentManager.getAgent(resource);
        AgentRequest<PingResponse> request = m_agentManager.ping(context, agent);
        // When no request was issued, the wait is skipped. Nothing here checks whether the ping
        // finished before chaining.
        if (request != null) {
            request.await((connectTimeout + readTimeout) * 2, TimeUnit.MILLISECONDS);
        }
        OperationContinuation continuation = context.getContinuation();
        // The outcome is delegated, so the chained get-resource operation produces the reply
        // rather than this method.
        context.setOutcome(new DelegatedOutcome(continuation.chain(m_contextFactory, m_getResourceOperation)));
    }

    /**
     * Only calls the base implementation.
     */
    @SuppressWarnings("RedundantMethodOverride")
    @Override
    public void post(@NotNull OperationContext context) throws InterruptedException {
        super.post(context);
    }
}
