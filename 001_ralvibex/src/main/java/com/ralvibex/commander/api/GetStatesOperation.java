package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.StateFactory;
import com.ralvibex.commander.workflow.WorkflowArguments;
import com.ralvibex.domain.State;
import com.ralvibex.domain.Workflow;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.Operator;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * List all states in a workflow.
 *
 */
@Api(
        description = "Retrieve all states in a workflow.",
        mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/workflows/{workflowName}/states",
        resource = "state")
public class GetStatesOperation extends EntityCrudSupport<WorkflowArguments, Collection<State>> {
    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    private StateFactory m_stateFactory;

    public GetStatesOperation() {
        super(WorkflowArguments.class, Type.state.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<WorkflowArguments, Collection<State>> context)
            throws InterruptedException {
        super.perform(context);
        WorkflowArguments args = context.getArguments();

        Workflow workflow = m_entityLocator.loadRequired(context, Type.workflow);

        //build the query to retrieve the ids of the states that are readable by the current user
        QueryBuilder<State> qb = m_queryHelper.createQueryBuilder(context, Type.state,
                InfosetViews.Details.class);
        // The id query is limited to this project and workflow, so only its states are checked for
        // read access.
        qb.add(ArgumentName.projectName, Operator.equals, args.getProjectName())
                .add(ArgumentName.workflowName, Operator.equals, args.getWorkflowName());

        // Only ids the caller may read come back. A HashSet keeps the per-state contains check
        // constant-time.
        Collection<UUID> stateIds = new HashSet(m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null));
        Collection<State> results = new ArrayList();
        // A workflow with no states yields an empty result. Unlike state definitions, no startable
        // filter applies here.
        for (State state : CollectionUtil.nullToEmpty(workflow.getStates())) {
            //readable states are returned as they are
            if (stateIds.contains(state.getId())) {
                results.add(state);
            } else {
                //create a dummy for the results
                State dummyState = m_stateFactory.createTransient();
                dummyState.setName(state.getName());
                dummyState.setId(state.getUUID());
                dummyState.setDescription("This state is not readable");
                dummyState.setWorkflow(state.getWorkflow());
                results.add(dummyState);
            }
        }

        // Readable states and placeholders share the Details view. Placeholders render only the
        // few fields set on them.
        context.setOutcome(new SuccessWithResult(results, InfosetViews.Details.class));
    }
}
