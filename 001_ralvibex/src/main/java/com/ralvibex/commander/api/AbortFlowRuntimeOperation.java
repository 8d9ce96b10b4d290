/*
 * Internal update operation that aborts a single flow runtime located from the request. perform
 * loads the runtime if it exists and hands it, with the force flag as a nullable Boolean, to the
 * flow runtime factory. A missing runtime still yields success. getPrivilegeRequest separately
 * works out what the caller needs: execute on the runtime alone, or, when force is set, execute on
 * both the force-abort system object and the runtime.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Abort a flow runtime.",
        mode = CrudMode.UPDATE,
        hidden = Hidden.internal)
@RestMapping(
    value = "/flowRuntimes/{flowRuntimeId}",
    method = HttpMethod.PUT,
    parameters = "request=abortFlowRuntime",
    resource = "flowRuntime"
)
public class AbortFlowRuntimeOperation extends EntityCrudSupport
        implements PrivilegeRequestProvider<OperationContext<AbortFlowRuntimeArguments, Void>> {

    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;

    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    /**
     * Registers the argument interface and flowRuntime as the only entity type for the inherited
     * locator.
     */
    public AbortFlowRuntimeOperation() {
        super(AbortFlowRuntimeArguments.class, new EntityType[] {
            Type.flowRuntime
        });
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);

        // loadOptional may return null, and the cast assumes the located entity is a FlowRuntime.
        final FlowRuntime flowRuntime = (FlowRuntime) m_entityLocator.loadOptional(context);
        // An absent runtime is not an error: the abort is skipped and success is still reported
        // below.
        if (flowRuntime != null) {
            final AbortFlowRuntimeArguments args = (AbortFlowRuntimeArguments) context.getArguments();
            // Unlike in getPrivilegeRequest, the force value is passed through as a Boolean
            // without unboxing.
            m_flowRuntimeFactory.abort(context, flowRuntime, args.getForce());
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<AbortFlowRuntimeArguments, Void> context)
            throws InterruptedException {
        // Force is unboxed here to choose which privilege set to request.
        boolean force = ConvertUtil.unbox(context.getArguments().getForce());
        // load is used here rather than loadOptional, since a privilege request needs the runtime
        // entity.
        final FlowRuntime flowRuntime = (FlowRuntime) m_entityLocator.load(context);

        if (force) {
            // Forcing needs execute on the forceAbort system object as well as on the runtime,
            // requested together as one multi-entity request.
            return PrivilegeRequest.multi(
                    Privilege.execute,
                    new Entity[] {
                        m_systemObjectFactory.findByType(CommanderSystemTypes.forceAbort),
                        flowRuntime
                    }
            );
        } else {
            // Without force, execute on the runtime alone is enough.
            return PrivilegeRequest.singleton(flowRuntime, Privilege.execute);
        }
    }

}
