/*
 * Lists the states of one flow for a read request. Readable states come back as they are, and each
 * unreadable state is replaced by a transient placeholder that carries only its name, id and a
 * fixed description. perform lets the superclass run first and then loads the flow. It runs an
 * id-only query limited to the project and flow names under the read privilege, then checks read
 * permission on the flow itself. Whether each state's UUID is in that id set decides if the real
 * entity or a placeholder is added. The result keeps the order of flow.getFlowStates().
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowStateFactory;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowState;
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

@Api(description = "Retrieve all flow states in a flow.",
        hidden = Hidden.internal, mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/flows/{flowName}/flowStates", resource = "flowState")
public class GetFlowStatesOperation extends EntityCrudSupport<FlowArguments, Collection<FlowState>> {

    /**
     * Factory for the transient placeholder states built for unreadable entries.
     */
    @Lazywired
    private FlowStateFactory m_flowStateFactory;
    @Lazywired
    private OperationPermissionAspect m_permissionAspect;
    @Lazywired
    private QueryHelper m_queryHelper;

    public GetFlowStatesOperation() {
        super(FlowArguments.class, Type.flowState.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<FlowArguments, Collection<FlowState>> context)
            throws InterruptedException {
        super.perform(context);
        FlowArguments args = context.getArguments();

        Flow flow = m_entityLocator.loadRequired(context, Type.flow);

        QueryBuilder<FlowState> qb = m_queryHelper.createQueryBuilder(context, Type.flowState, InfosetViews.Details.class);
        qb.add(ArgumentName.projectName, Operator.equals, args.getProjectName())
                .add(ArgumentName.flowName, Operator.equals, args.getFlowName());
        // Copying the ids into a HashSet gives constant-time contains checks in the loop below,
        // and duplicate ids collapse into one entry.
        Collection<UUID> stateIds = new HashSet<>(
                m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null));

        Collection<FlowState> result = new ArrayList<>();
        assert flow != null;
        PrivilegeRequest request = PrivilegeRequest.singleton(flow, Privilege.read);
        PermissionResult permissionResult = m_permissionAspect.evaluate(context, request);
        // A denial on the flow rejects the whole request with AccessDenied, even when some states
        // would have passed the id query.
        if (permissionResult.isDenied()) {
            throw EcException.code(ErrorCodes.AccessDenied)
                .message(m_permissionAspect.getAccessDeniedMessage(permissionResult))
                .build();
        }
        // nullToEmpty turns a flow with no state list into an empty result. For example, with
        // states A, B and C and readable ids {A, C}, the result is A, a placeholder for B, then C.
        for (FlowState state : CollectionUtil.nullToEmpty(flow.getFlowStates())) {
            if (stateIds.contains(state.getUUID())) {
                result.add(state);
            } else {
                // The placeholder keeps the real name and UUID, so callers still see that the
                // state exists and where it sits in the flow, without its details.
                FlowState dummyState = m_flowStateFactory.createTransient();
                dummyState.setName(state.getName());
                dummyState.setId(state.getUUID());
                dummyState.setDescription("This state is not readable");
                dummyState.setFlow(state.getFlow());
                state.getFlow().propagateTracked(dummyState);

                result.add(dummyState);
            }
        }

        context.setOutcome(new SuccessWithResult<Collection<FlowState>>(result));
    }

}
