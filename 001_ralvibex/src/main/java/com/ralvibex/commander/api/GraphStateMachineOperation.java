/*
 * Produces a DOT graph of the state machine behind one job, as a hidden internal request on a
 * job's path that needs read privilege on the test system object. perform runs the inherited step
 * and finds the state machine by job id, failing with NoSuchStateMachine when none exists.
 * Otherwise a fresh GraphStateMachineHelper renders the graph from the DAO, the state-machine
 * factory and the machine. The resulting text is wrapped in a GraphStateMachineResult for the
 * success outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.dao.JobStateMachineFactory;
import com.ralvibex.commander.statemachine.GraphStateMachineHelper;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.GraphStateMachineResult;
import com.ralvibex.domain.StateMachine;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Generates a <graph> element with stateMachine DOT graph as CDATA content.",
    hidden = Hidden.internal
)
@Permission(privilege = Privilege.read, type = SystemObject.class, systemType = "test")
@RestMapping(
    value = "/jobs/{jobId}",
    resource = "job",
    parameters = "request=graphStateMachine"
)
public class GraphStateMachineOperation
    extends ApiOperationSupport<GraphStateMachineArguments, GraphStateMachineResult>
{

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private JobStateMachineFactory m_stateMachineFactory;

    public GraphStateMachineOperation() {
        super(GraphStateMachineArguments.class);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GraphStateMachineArguments, GraphStateMachineResult> context)
        throws InterruptedException
    {
        super.perform(context);
        GraphStateMachineArguments args = context.getArguments();

        StateMachine stateMachine = m_stateMachineFactory.findStateMachineByJobId(args.getJobId());
        // A missing state machine stops the call with an error located at the source of the jobId
        // argument and naming the id in its message. No outcome is set in that case.
        if (stateMachine == null) {
            throw EcException.code(ErrorCodes.NoSuchStateMachine)
                .location(context.getArgumentSource(ArgumentName.jobId))
                .message("stateMachine with id %s does not exist", args.getJobId())
                .build();
        }

        // The helper is made per call and not kept in a field, so nothing from one graph is held
        // on this operation for the next.
        GraphStateMachineHelper helper = new GraphStateMachineHelper();
        context.setOutcome(
            new SuccessWithResult(
                new GraphStateMachineResult(
                    helper.graphStateMachine(m_dao, m_stateMachineFactory, stateMachine)
                )
            )
        );
    }
}
