/*
 * Lists the runtime transitions that leave one state of a workflow, optionally only those that
 * lead into a named target state. The required source state is loaded, and an ID query over
 * transitions is restricted by project, workflow and state names for read privilege. The state's
 * own transitions are then walked. Readable ones are returned as they are, and each unreadable one
 * becomes a transient placeholder with the same name, ID and state. The list is returned rendered
 * with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.TransitionFactory;
import com.ralvibex.domain.State;
import com.ralvibex.domain.Transition;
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

@Api(description = "Retrieve all transitions in a workflow.", mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/transitions",
    resource = "transition")
public class GetTransitionsOperation extends EntityCrudSupport<GetTransitionsArguments, Collection<Transition>> {
    /**
     * Only supplies transient Transition objects for the placeholders of unreadable entries.
     */
    @Lazywired
    private TransitionFactory m_transitionFactory;

    @Lazywired
    private QueryHelper m_queryHelper;
    
    /**
     * Constructor for get transitions operation.
     */
    public GetTransitionsOperation() {
        super(GetTransitionsArguments.class, Type.transition.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetTransitionsArguments, Collection<Transition>> context)
        throws InterruptedException {
        super.perform(context);

        GetTransitionsArguments args = context.getArguments();
        // The source state must exist, because its transitions, not the query rows, drive the
        // result.
        State state = m_entityLocator.loadRequired(context, Type.state);

        // make sure we have at least read privilege
        QueryBuilder qb = m_queryHelper.createQueryBuilder(context, Type.transition, InfosetViews.Details.class);
        // These terms narrow the ID query to transitions of the loaded state, so its result is the
        // readable subset of that state's transitions.
        qb
            .add(ArgumentName.projectName, Operator.equals, args.getProjectName())
            .add(ArgumentName.workflowName, Operator.equals, args.getWorkflowName())
            .add(ArgumentName.stateName, Operator.equals, args.getStateName());

        String targetStateName = args.getTargetState();
        State targetState = null;
        // A null or empty name disables target filtering. Otherwise the target state is located in
        // the same project and workflow as the source.
        if (!StringUtil.isEmpty(targetStateName)) {
            targetState = (State) m_entityLocator.load(context,
                Type.state.specifier(
                    Type.workflow.specifier(Type.project.specifier(args.getProjectName()), args.getWorkflowName()),
                    ArgumentName.targetState, targetStateName));
        }

        // A hash set keeps each visibility check in the loop a lookup rather than a list scan.
        Collection<UUID> transitionIds = new HashSet<>(
            m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null));

        Collection<Transition> transitions = new ArrayList<>();

        // A state without a transitions collection produces an empty result.
        for (Transition transition : CollectionUtil.nullToEmpty(state.getTransitions())) {
            // filter by target state
            if (targetState != null && !targetState.equals(transition.getTargetState())) {
                continue;
            }

            // Only transitions whose ID appears in the read query result are returned with their
            // real content.
            if (transitionIds.contains(transition.getId())) {
                // directly return the object if we can see it
                transitions.add(transition);
            } else {
                // otherwise return a dummy object
                Transition dummyTransition = m_transitionFactory.createTransient();

                dummyTransition.setName(transition.getName());
                // The placeholder keeps the real UUID and state, so its identity and position stay
                // visible while the rest is withheld.
                dummyTransition.setId(transition.getUUID());
                dummyTransition.setDescription("This transition instance is not readable");
                dummyTransition.setState(transition.getState());

                transitions.add(dummyTransition);
            }
        }

        context.setOutcome(new SuccessWithResult(transitions, InfosetViews.Details.class));
    }
}
