/*
 * Runs a flow definition and returns the new flow runtime. validateArguments rejects a starting
 * state name that the flow does not define. getPrivilegeRequest asks for execute on the flow, plus
 * execute on the priority system object when the requested priority is above normal. perform
 * creates the runtime, resolves actual parameters if the flow has a pipeline, and stores runtime
 * credentials owned by the runtime. perform also saves the request session in the context
 * properties, and rollback takes it back out and restores it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.FlowFactory;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.Session;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntitySpecifierBuilder;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Reached by POST on /flowRuntimes; arguments arrive as RunFlowArguments and the flow to run is
 * loaded through m_entityLocator.
 */
@Api(
    description = "Run the specified flow definition, return the flow name.",
    hidden = Hidden.internal
)
@LicenseRequirement(productName = "ElectricCommander",
                    featureName = "Server",
                    enforceDatabase = true)
@RestMapping(resource = "flow", method = HttpMethod.POST, value = "/flowRuntimes")
public class RunFlowOperation extends EntityCrudSupport implements PrivilegeRequestProvider {

    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FlowFactory m_flowFactory;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    /**
     * Registers RunFlowArguments as the argument type that validateArguments, perform and
     * getPrivilegeRequest cast context.getArguments() to.
     */
    public RunFlowOperation()
    {
        super(RunFlowArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException
    {
        // The base class runs first, and the session property below is set only after it returns.
        super.perform(context);

        // Operations run a sequence of transactions.  Each of these
        // transactions must have the session information available.
        // The context session variable that is set is the authentication credentials
        // for this request,  not the session in the database.  The transaction
        // level session variable is in the context properties map.
        context.setProperty(ArgumentName.session, context.getSession());
        RunFlowArguments args = (RunFlowArguments) context.getArguments();

        FlowRuntimeState flowRuntimeState = null;
        if (args.getFlowRuntimeStateId() != null &&
            args.getFlowRuntimeStateId() != null) {
            // A saved runtime state is loaded only when an id was supplied; otherwise null is
            // handed to the runtime factory.
            flowRuntimeState = getFlowRuntimeState(context, args.getFlowRuntimeStateId());
        }

        // Load the top-level flow
        Flow flowObj = (Flow) m_entityLocator.loadRequired(context, Type.flow);

        // The starting state name may be null or empty here; a non-empty name has already been
        // checked against the flow in validateArguments.
        FlowRuntime flowRuntime = m_flowRuntimeFactory.create(context, flowObj, args.getStartingState(),
                                            flowRuntimeState);

        // A missing parameter map becomes empty, so resolveParameters is always given a map.
        Map<String, String> actualParameters = CollectionUtil.nullToEmpty(args.getActualParameters());
        // Actual parameters are created and resolved only when the flow has a pipeline.
        if (flowObj.getPipeline() != null) {
            // Without a pipeline, no actual parameters are created and the supplied ones are not
            // resolved.
            m_actualParameterFactory.createActualParameters(flowRuntime);
            m_flowRuntimeFactory.resolveParameters(context, flowObj.getPipeline(), flowObj.getPipeline().getName(), flowRuntime, flowObj.getPipeline(), actualParameters);
        }

        Collection<RuntimeCredential> runtimeCredentials = args.getCredentials();
        if (runtimeCredentials != null) {
            final Map<String, EntityReference> credentialMap = new HashMap<>();
            // Every credential gets its key before any EntityReference to it is built in the loop.
            runtimeCredentials.forEach(m_dao::assignKey);

            for (RuntimeCredential runtimeCredential : runtimeCredentials) {
                // Credentials are keyed by name, so a later credential with the same name replaces
                // the earlier one in the map, though both are still stored.
                credentialMap.put(runtimeCredential.getName(), new EntityReference(runtimeCredential));
                // Each credential is owned by the new runtime before it is stored.
                runtimeCredential.setOwner(new EntityReference(flowRuntime));

                m_dao.store(runtimeCredential);
            }

            flowRuntime.setRuntimeCredentials(credentialMap);
        }

        // The runtime is returned in the Details view.
        context.setOutcome(new SuccessWithResult(flowRuntime, InfosetViews.Details.class));
    }

    @Override
    public void rollback(@NotNull OperationContext context, boolean retry) throws InterruptedException
    {
        super.rollback(context, retry);

        // removeProperty yields the session that perform saved, or null if perform never got that
        // far, in which case the context session is left as is.
        Session savedSession = (Session) context.removeProperty(
                ArgumentName.session);
        if (savedSession != null) {
            context.setSession(savedSession);
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException
    {
        // Arguments are read before the base validation runs and used after it.
        RunFlowArguments args = (RunFlowArguments) context.getArguments();
        super.validateArguments(context);

        Flow flow = (Flow) m_entityLocator.loadRequired(context, Type.flow);

        String startingStateName = args.getStartingState();
        // A null or empty name skips the check, leaving the starting state to the runtime factory.
        if (StringUtil.isNotEmpty(startingStateName)) {
            FlowState startingState = flow.getFlowState(startingStateName);

            if (startingState == null) {
                // The error location points at the startingStateName argument, so the caller sees
                // which input was wrong.
                throw EcException.code(ErrorCodes.NoSuchFlowState)
                        .location(context.getArgumentSource(ArgumentName.startingStateName))
                        .message("Flow state '%s' does not exist in flow '%s'",
                                 startingStateName, flow.getName())
                        .build();
            }
        }
    }

    @NotNull
    FlowRuntimeState getFlowRuntimeState(@NotNull Context<?> context, @NotNull UUID flowRuntimeStateId)
            throws InterruptedException {
        // Builds a lookup that selects a flowRuntimeState by its flowRuntimeStateId.
        EntitySpecifier entitySpecifier =
                EntitySpecifierBuilder.ofType(Type.flowRuntimeState)
                        .locator(ArgumentName.flowRuntimeStateId)
                        .value(
                                flowRuntimeStateId)
                        .build();

        return (FlowRuntimeState) m_entityLocator.loadRequired(context, entitySpecifier);
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<RunFlowArguments,Flow> context
    ) throws InterruptedException
    {
        RunFlowArguments args = context.getArguments();
        PrivilegeRequest request = PrivilegeRequest.empty();

        // Execute on the flow is always required.
        request = request.add(PrivilegeRequest.singleton(
            m_entityLocator.loadRequired(context, Type.flow),
            Privilege.execute
        ));

        final JobPriority priority = args.getPriority();
        if ( priority != null ) {
            // Only a priority strictly above normal needs the extra privilege; normal or lower, or
            // no priority, leaves the request with just the flow.
            if (priority.getNumericValue() > JobPriority.normal.getNumericValue()) {
                request = request.add(
                    PrivilegeRequest.singleton(
                        m_systemObjectFactory.findByType(CommanderSystemTypes.priority),
                        Privilege.execute
                    )
                );
            }
        }
        return request;
    }


    /**
     * Delegates to the operation context specific implementation.
     */
    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException {
        // Casts the generic context so privileges are always computed from RunFlowArguments and
        // the flow.
        return getPrivilegeRequest((OperationContext<RunFlowArguments, Flow>) context);
    }
}
