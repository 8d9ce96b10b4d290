/*
 * Lists the state definitions of a workflow definition while hiding those the caller may not read.
 * `perform` loads the workflow definition, then queries for the ids of state definitions with read
 * privilege, filtered by project and workflow definition names. It walks the workflow definition's
 * own state definitions. Each one passing the startable filter is returned as is when its id is in
 * the readable set. Otherwise it is replaced by a transient placeholder carrying its name, id,
 * workflow definition and a fixed description. The `includeFormalParameters` flag only selects the
 * view class used for output.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.StateDefinitionFactory;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.WithFormals;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.Operator;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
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
 * List all state definitions in a workflow definition.
 *
 */
@Api(
        description = "Retrieve all state definitions in a workflow definition.",
        mode = CrudMode.READ)
@RestMapping(
        value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions",
        resource = "stateDefinition")
public class GetStateDefinitionsOperation extends EntityCrudSupport<GetStateDefinitionsArguments,
        Collection<StateDefinition>> {
    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    private StateDefinitionFactory m_stateDefinitionFactory;

    public GetStateDefinitionsOperation() {
        super(GetStateDefinitionsArguments.class, Type.stateDefinition.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<GetStateDefinitionsArguments,
            Collection<StateDefinition>> context) throws InterruptedException {
        super.perform(context);
        GetStateDefinitionsArguments args = context.getArguments();

        WorkflowDefinition workflowDefinition = m_entityLocator.loadRequired(context, Type.workflowDefinition);

        //build the query to retrieve the ids of the state definitions that are readable by the current user
        QueryBuilder<StateDefinition> qb = m_queryHelper.createQueryBuilder(context, Type.stateDefinition,
                InfosetViews.Details.class);
        // Both name filters narrow the id query to the workflow definition named in the path.
        qb.add(ArgumentName.projectName, Operator.equals, args.getProjectName())
                .add(ArgumentName.workflowDefinitionName, Operator.equals, args.getWorkflowDefinitionName());

        // Copying into a `HashSet` makes each `contains` check in the loop constant time instead
        // of a scan.
        Collection<UUID> stateDefinitionIds =
                new HashSet<>(m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null));

        Collection<StateDefinition> results = new ArrayList<>();

        Collection<StateDefinition> stateDefinitions = workflowDefinition.getStateDefinitions();
        // `all` stays true unless `startableOnly` unboxes to true; for example
        // `startableOnly=true` gives `all=false`, so only definitions with `isStartable()` pass
        // the test below.
        boolean all = !ConvertUtil.unbox(args.getStartableOnly());
        boolean includeFormals = ConvertUtil.unbox(args.getIncludeFormalParameters());
        // `nullToEmpty` makes a workflow definition with no state definitions produce an empty
        // result list.
        for (StateDefinition stateDefinition : CollectionUtil.nullToEmpty(stateDefinitions)) {
            if (all || stateDefinition.isStartable()) {
                //readable state definitions are returned as they are
                if (stateDefinitionIds.contains(stateDefinition.getId())) {
                    results.add(stateDefinition);
                } else {
                    //create a dummy for the results
                    StateDefinition dummyStateDefinition = m_stateDefinitionFactory.createTransient();
                    dummyStateDefinition.setName(stateDefinition.getName());
                    dummyStateDefinition.setId(stateDefinition.getUUID());
                    dummyStateDefinition.setDescription("This state definition is not readable");
                    // The placeholder is tied to the same workflow definition as the real one
                    // before being registered with it on the next line.
                    dummyStateDefinition.setWorkflowDefinition(stateDefinition.getWorkflowDefinition());
                    stateDefinition.getWorkflowDefinition().propagateTracked(dummyStateDefinition);
                    results.add(dummyStateDefinition);
                }
            }
        }
        // With `includeFormalParameters` true the `WithFormals` view is used; otherwise the `Base`
        // view, not the details view the other list operations pick.
        context.setOutcome(new SuccessWithResult(results, (includeFormals ? WithFormals.class : InfosetViews.Base
                .class)));
    }
}
