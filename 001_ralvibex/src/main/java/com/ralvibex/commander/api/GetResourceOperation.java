/*
 * Reads one resource by name and adds its live agent state before returning it. After the base
 * perform and a required load through the entity locator, perform asks the agent manager for the
 * agent of that resource. It copies that agent's current status, wrapped in a new AgentStatusImpl,
 * onto the resource's agent entity. The outcome then carries the resource in the Details view, so
 * the copied status travels with it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.AgentEntity;
import com.ralvibex.domain.AgentStatusImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Retrieve a resource by name.",
        mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = Resource.class)
@RestMapping("/resources/{resourceName}")
public class GetResourceOperation
        extends AbstractResourceOperation<ResourceArguments, Resource> {
    //~ Constructors -----------------------------------------------------------

    public GetResourceOperation() {
        super(ResourceArguments.class, false);
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext<ResourceArguments, Resource> context)
            throws InterruptedException {
        super.perform(context);
        
        Resource resource = m_entityLocator.loadRequired(context);
        
        // The agent is looked up from the loaded resource, so this step must come after the load.
        Agent agent = m_agentManager.getAgent(resource);
        
        // Copy the live agent status onto the resource's agent entity
        AgentEntity agentEntity = resource.getAgent();
        // The assert states that a loaded resource is expected to have an agent entity. With
        // assertions disabled, a null value would instead fail on the next line.
        assert agentEntity != null;
        agentEntity.setStatus(new AgentStatusImpl(agent.getStatus()));
        
        // The outcome is set only after the status copy, so the returned resource already holds
        // the live status.
        context.setOutcome(new SuccessWithResult(resource,
                    InfosetViews.Details.class));
    }
    
    
    @Override
    public void post(@NotNull OperationContext context)
            throws InterruptedException {
        super.post(context);
    }
    
}
