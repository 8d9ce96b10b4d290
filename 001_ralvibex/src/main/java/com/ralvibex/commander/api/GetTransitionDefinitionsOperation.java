/*
 * Lists the transition definitions that leave one state definition of a workflow definition,
 * optionally keeping only those that point at a named target state. It loads the required source
 * state definition and runs an ID query over transition definitions, restricted by project,
 * workflow definition and state definition names, for read privilege. It then walks the state
 * definition's own transitions. Those whose IDs the query returned are passed back unchanged. The
 * others are replaced by transient placeholders that keep only the name, ID and owning state
 * definition, so the caller still sees that the transition exists.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.TransitionDefinitionFactory;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.TransitionDefinition;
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
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all transition definitions in a workflow definition.", mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/transitionDefinitions",
    resource = "transitionDefinition")
public class GetTransitionDefinitionsOperation
    extends EntityCrudSupport<GetTransitionDefinitionsArguments, Collection<TransitionDefinition>> {
    /**
     * Used only to build the transient placeholders for transitions the caller cannot read.
     */
    @Lazywired
    private TransitionDefinitionFactory m_transitionDefinitionFactory;

    @Lazywired
    private QueryHelper m_queryHelper;

    /**
     * Constructor for get transition definitions operation.
     */
    public GetTransitionDefinitionsOperation() {
        // The containers of the transition definition type are passed to the superclass, together
        // with the argument interface.
        super(GetTransitionDefinitionsArguments.class, Type.transitionDefinition.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetTransitionDefinitionsArguments, Collection<TransitionDefinition>> context)
        throws InterruptedException {
        super.perform(context);

        GetTransitionDefinitionsArguments args = context.getArguments();
        // The source state definition must exist, and its transitions are the candidates for the
        // result, so a missing state fails here before any query runs.
        StateDefinition stateDefinition = (StateDefinition) m_entityLocator.loadRequired(context,
            Type.stateDefinition);

        // make sure we have read access for these
        QueryBuilder qb = m_queryHelper.createQueryBuilder(context, Type.transitionDefinition,
            InfosetViews.Details.class);
        // These three equality terms match the query to the same state definition that was loaded
        // above. The ID query run on it only returns transitions the caller may read.
        qb
            .add(ArgumentName.projectName, Operator.equals, args.getProjectName())
            .add(ArgumentName.workflowDefinitionName, Operator.equals, args.getWorkflowDefinitionName())
            .add(ArgumentName.stateDefinitionName, Operator.equals, args.getStateDefinitionName());

        // filter results further by target state
        String targetStateName = args.getTargetState();
        StateDefinition targetState = null;
        // A null or empty target state name means no target filtering. The target state is looked
        // up in the same project and workflow definition as the source state.
        if (!StringUtil.isEmpty(targetStateName)) {
            targetState = (StateDefinition) m_entityLocator.load(context,
                Type.stateDefinition.specifier(
                    Type.workflowDefinition.specifier(Type.project.specifier(args.getProjectName()), args.getWorkflowDefinitionName()),
                    ArgumentName.targetState, targetStateName));
        }

        // The IDs go into a HashSet so that each membership check in the loop below is a hash
        // lookup rather than a scan of the query result.
        Collection<UUID> transitionIds = new HashSet<>(
            m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null));

        Collection<TransitionDefinition> results = new ArrayList<>();

        // A state definition with no transition collection yields an empty result rather than a
        // null-pointer failure.
        for (TransitionDefinition transition : CollectionUtil.nullToEmpty(stateDefinition.getTransitionDefinitions())) {
            // filter by target state
            if (targetState != null && !targetState.equals(transition.getTargetState())) {
               continue;
            }
            
            if (transitionIds.contains(transition.getId())) {
                // directly return the object if we can see it
                results.add(transition);
            } else {
                // otherwise create a dummy object
                TransitionDefinition dummyTransition = m_transitionDefinitionFactory.createTransient();

                // The placeholder copies the original's UUID, so callers can still match it by ID
                // even though its content is hidden.
                dummyTransition.setName(transition.getName());
                dummyTransition.setId(transition.getUUID());
                dummyTransition.setDescription("This transition is not readable");
                dummyTransition.setStateDefinition(transition.getStateDefinition());
                // The placeholder is also handed to the owning state definition's
                // propagateTracked, which the sibling transitions listing does not do.
                transition.getStateDefinition().propagateTracked(dummyTransition);

                results.add(dummyTransition);
            }
        }

        // The result keeps the order of the state definition's own transition collection, with
        // placeholders in the place of hidden entries.
        context.setOutcome(new SuccessWithResult(results));
    }
}
