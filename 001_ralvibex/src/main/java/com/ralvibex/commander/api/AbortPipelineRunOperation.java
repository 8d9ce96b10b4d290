/*
 * Handles a REST POST on a flow runtime by aborting that pipeline run through another operation.
 * perform first runs the base class steps, then loads the flow runtime the request names. It
 * chains to the injected flow-runtime abort operation, passing the runtime's id, name and project
 * name along with the caller's force flag. The success outcome is set only after that chained call
 * returns. The @Permission annotation ties the call to the execute privilege on FlowRuntime.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.AuthenticationFactory;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Abort a pipeline run.") @Permission(privilege = Privilege.execute, type = FlowRuntime.class)
@RestMapping(value = "/flowRuntime/{flowRuntimeId}", method = HttpMethod.POST, resource = "flowRuntime")
public class AbortPipelineRunOperation extends EntityCrudSupport<AbortPipelineRunArguments,
        Void>

{

    ////////////////////////////////////////////////////////////////////////////////
    // Dependencies
    ////////////////////////////////////////////////////////////////////////////////

    private @Lazywired AuthenticationFactory    m_authenticationFactory;
    private @Lazywired FlowRuntimeFactory       m_flowRuntimeFactory;
    private @Lazywired GroupFactory             m_groupFactory;
    /**
     * This is the operation that actually aborts the run. perform chains to it and completes it
     * with performAndThrow.
     */
    private @Lazywired Operation<?, Void>       m_abortFlowRuntimeOperation;
    private @Lazywired PipelineFactory          m_pipelineFactory;
    private @Lazywired ProjectFactory           m_projectFactory;
    private @Lazywired SessionManager           m_sessionManager;

    ////////////////////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an instance of this operation
     */
    public AbortPipelineRunOperation()

    {
        // Declares the argument interface and flowRuntime as the only entity type this operation
        // handles.
        super(AbortPipelineRunArguments.class, new EntityType[] { Type.flowRuntime });
        // READ mode is used because perform itself changes nothing on the runtime. The abort is
        // left to the chained operation.
        setMode(CrudMode.READ);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Implementation of Operation
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void perform(@NotNull OperationContext<AbortPipelineRunArguments, Void> context) throws
        InterruptedException

    {

        //
        // Perform common operations
        //
        super.perform(context);

        //
        // Load the flowRuntime and chain to the operation that aborts it
        //
        AbortPipelineRunArguments args = context.getArguments();
        // The id, name and project name passed on below come from this loaded entity, not from the
        // request arguments.
        FlowRuntime flowRuntime = (FlowRuntime) m_entityLocator.loadRequired(context);
        // AbortJobStepOperation hands its chained call to a message submitter. This chain is
        // instead performed before perform moves on, and the caller's force value is forwarded
        // unchanged.
        context.chain(m_contextFactory, m_abortFlowRuntimeOperation)
                .addArgument(ArgumentName.flowRuntimeId, flowRuntime.getId())
                .addArgument(ArgumentName.flowRuntimeName, flowRuntime.getName())
                .addArgument(ArgumentName.projectName, flowRuntime.getProject().getName())
                .addArgument(ArgumentName.force, args.getForce())
                .performAndThrow();

        //
        // Done!
        //
        context.setOutcome(new SuccessWithoutResult());
    }

} //~

// ~ AbortPipelineRunOperation.java ////////////////////////////////////////////////////////////
