/*
 * Computes how an agent reaches an artifact repository. perform loads the source agent, either
 * directly by id or through a named resource, and loads the repository. It then loads the route
 * graph and asks RouteManager for the route from that agent to the repository's zone. The
 * repository URL is appended to form the single route string returned.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.agent.RouteManager;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.AgentEntity;
import com.ralvibex.domain.Repository;
import com.ralvibex.domain.ResolveRouteResult;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.Zone;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Resolves the network route to an artifact repository.",
    hidden = Hidden.internal)
@RestMapping(
    value = "/repositories/{toRepositoryName}",
    parameters = "request=resolveRoute",
    resource = "server")
public class ResolveRouteOperation
    extends ApiOperationSupport<ResolveRouteArguments, ResolveRouteResult>
{
    @Lazywired private EntityLocator m_entityLocator;
    @Lazywired private RouteManager  m_routeManager;

    public ResolveRouteOperation() {
        super(ResolveRouteArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
        @NotNull OperationContext<ResolveRouteArguments, ResolveRouteResult>
            context)
        throws InterruptedException
    {
        super.perform(context);

        // Load parameters
        ResolveRouteArguments args    = context.getArguments();
        AgentEntity           fromAgentEntity = null;
        Resource              fromResource = null;

        // The agent id takes precedence; the resource is loaded only when no agent id was given.
        if (args.getFromAgentId() != null) {
            fromAgentEntity = (AgentEntity)
                m_entityLocator.loadRequired(context, Type.agent);
        }

        else if (args.getFromResourceName() != null) {
            fromResource = (Resource)
                    m_entityLocator.loadRequired(context, Type.resource);
        }

        Repository repository = (Repository)
            m_entityLocator.loadRequired(context, Type.repository);

        // A resource-based request uses the agent behind that resource as the route's start.
        Agent fromAgent = fromAgentEntity == null ?
                            fromResource.getAgent() :
                            fromAgentEntity;
        Zone target = repository.getZone();

        assert fromAgent != null;
        assert target != null;

        // Must precede getRouteAgentToZone.
        m_routeManager.loadGraph(context);

        String route =
            m_routeManager.getRouteAgentToZone(fromAgent, target);

        // A separating space is added only after a non-empty route. For example, route "gw1" gives
        // "gw1 " followed by the URL, while an empty route yields the URL alone.
        if (!route.isEmpty()) {
            route += ' ';
        }

        route += repository.getUrl();

        context.setOutcome(
            new SuccessWithResult(new ResolveRouteResult(route)));
    }
}
