/*
 * Lists the transitions leaving one flow state. Readable transitions come back as they are, and
 * unreadable ones become transient placeholders that keep only their name and id. perform runs the
 * superclass step and loads the state. It queries transition ids under the read privilege,
 * filtered by project, flow and state names, and then requires read permission on the state
 * itself. Each transition of the state is checked against the id set, and the result follows the
 * order of getFlowTransitions(). The flow works the same way as the flow-states listing, one level
 * deeper.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowTransitionFactory;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.OperationPermissionAspect;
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

@Api(description = "Retrieve all flow transitions in a flow.",
        hidden = Hidden.internal, mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/flows/{flowName}/flowStates/{flowStateName}/flowTransitions",
        resource = "flowTransition")
public class GetFlowTransitionsOperation extends EntityCrudSupport<FlowStateArguments, Collection<FlowTransition>> {

    /**
     * Factory for the transient placeholder transitions used for unreadable entries.
     */
    @Lazywired
    private FlowTransitionFactory m_flowTransitionFactory;
    @Lazywired
    private OperationPermissionAspect m_permissionAspect;
    @Lazywired
    private QueryHelper m_queryHelper;

    public GetFlowTransitionsOperation() {
        super(FlowStateArguments.class, Type.flowTransition.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(
            @NotNull OperationContext<FlowStateArguments, Collection<FlowTransition>> context)
            throws InterruptedException {
        super.perform(context);
        FlowStateArguments args = context.getArguments();

        FlowState flowState = m_entityLocator.loadRequired(context, Type.flowState);

        // The three equality conditions narrow the id query to transitions under the named
        // project, flow and state.
        QueryBuilder<FlowTransition> qb = m_queryHelper.createQueryBuilder(context, Type.flowTransition, InfosetViews.Details.class);
        qb.add(ArgumentName.projectName, Operator.equals, args.getProjectName())
                .add(ArgumentName.flowName, Operator.equals, args.getFlowName())
                .add(ArgumentName.flowStateName, Operator.equals, args.getFlowStateName());

        // A HashSet makes each membership test in the loop constant-time.
        Collection<UUID> transitionIds = new HashSet<>(
                m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null));

        Collection<FlowTransition> result = new ArrayList<>();
        // The assert is checked only when assertions are enabled. loadRequired is expected to have
        // produced the state already.
        assert flowState != null;
        PrivilegeRequest request = PrivilegeRequest.singleton(flowState, Privilege.read);
        PermissionResult permissionResult = m_permissionAspect.evaluate(context, request);
        // Lacking read on the state rejects the whole call with AccessDenied before any transition
        // is returned.
        if (permissionResult.isDenied()) {
            throw EcException.code(ErrorCodes.AccessDenied)
                .message(m_permissionAspect.getAccessDeniedMessage(permissionResult))
                .build();
        }
        // An absent transition list yields an empty result. For example, with transitions t1 and
        // t2 and readable ids {t2}, the result is a placeholder for t1 followed by the real t2.
        for (FlowTransition transition : CollectionUtil.nullToEmpty(flowState.getFlowTransitions())) {
            if (transitionIds.contains(transition.getUUID())) {
                result.add(transition);
            } else {
                // Unlike the state placeholder, no owner is set on this one. Only the name, the
                // UUID and a fixed description are copied, and then the source transition's flow
                // state is given the placeholder through propagateTracked.
                FlowTransition dummyTransition = m_flowTransitionFactory.createTransient();
                dummyTransition.setName(transition.getName());
                dummyTransition.setId(transition.getUUID());
                dummyTransition.setDescription("This transition is not readable");
                transition.getFlowState().propagateTracked(dummyTransition);

                result.add(dummyTransition);
            }
        }

        context.setOutcome(new SuccessWithResult<Collection<FlowTransition>>(result));
    }
}
