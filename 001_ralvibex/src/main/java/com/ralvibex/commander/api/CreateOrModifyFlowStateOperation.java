/*
 * Creates or modifies a single flow state through one operation. perform looks the state up from
 * the context and, when none is found, builds a new one under the parent flow; both paths then
 * pass through updateFlowState. validateArguments rejects a subproject that names no target inside
 * it. Fields are copied only from non-null arguments, so an update leaves omitted fields as they
 * were. A new state is stored only after all updates are applied, because the store step is gated
 * on isTransient.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.dao.FormalParameterFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowStateType;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@Apis({
        @Api(
                description = "Creates a new flow state for a flow.",
                mode = CrudMode.CREATE,
                hidden = Hidden.internal
        ),
        @Api(
                description = "Modifies an existing flow state.",
                mode = CrudMode.UPDATE,
                hidden = Hidden.internal
        )
})
@DslMapping(
        method = "flowState",
        positionalArguments = "flowStateName"
)
@Permissions({
                     // Creating a state needs modify rights on the owning Flow, since the state
                     // does not exist yet, while updating needs modify rights on the FlowState
                     // itself.
                     @Permission(
                             privilege = Privilege.modify,
                             type = Flow.class,
                             modes = CrudMode.CREATE
                     ),
                     @Permission(
                             privilege = Privilege.modify,
                             type = FlowState.class,
                             modes = CrudMode.UPDATE
                     )
             })
@RestMappings({@RestMapping(value = "/projects/{projectName}/flows/{flowName}/flowStates", method = HttpMethod.POST),
               @RestMapping(value = "/projects/{projectName}/flows/{flowName}/flowStates/{flowStateName}",
                            method = HttpMethod.PUT)})
public class CreateOrModifyFlowStateOperation
    extends AbstractFlowStateOperation<CreateOrModifyFlowStateArguments, FlowState> {

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FormalParameterFactory m_formalParameterFactory;

    public CreateOrModifyFlowStateOperation() {
        super(CreateOrModifyFlowStateArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyFlowStateArguments, FlowState> context)
        throws InterruptedException
    {
        super.perform(context);
        CreateOrModifyFlowStateArguments args = context.getArguments();
        // A null result is the create path and a loaded state is the update path; everything after
        // the if block is shared by both.
        FlowState flowState = m_entityLocator.load(context);
        if (flowState == null) {
            EntitySpecifier specifier = context.getEntitySpecifier();
            // The create path needs a specifier to derive the parent flow from; the assert only
            // fires when the JVM runs with assertions enabled.
            assert specifier != null;
            // The owning flow is resolved from the parent of the state's own specifier, so the new
            // state is attached to the flow that specifier sits under.
            Flow flow = m_entityLocator.loadRequired(context, m_entityLocator.getParentSpecifier(context, specifier));
            // A missing type defaults to task. The type is read only on the create path, so a
            // flowStateType passed when modifying an existing state is not applied by this method.
            FlowStateType flowStateType =
                args.getFlowStateType() == null ?
                FlowStateType.task :
                args.getFlowStateType();
            flowState = m_flowStateFactory.create(flow, flowStateType, args.getFlowStateName());
        }

        // Updates run for both new and loaded states, so create and modify accept the same
        // optional fields.
        updateFlowState(context, flowState);

        // Only a state that is not yet persisted is passed to store; it runs after updateFlowState
        // so the stored state already carries the new values.
        if (flowState.isTransient()) {
            m_dao.store(flowState);
        }

        context.setOutcome(new SuccessWithResult<>(flowState));
    }

    // Example: subproject "P" with subprocedure, subprocess, subapplication and subflow all empty
    // throws InvalidFlowState, while "P" plus subflow "F" passes. An empty subproject skips the
    // check entirely.
    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyFlowStateArguments, FlowState> context)
        throws InterruptedException
    {
        super.validateArguments(context);
        CreateOrModifyFlowStateArguments args = context.getArguments();

        String subprocedure = args.getSubprocedure();
        String subproject = args.getSubproject();
        String subprocess = args.getSubprocess();
        String subapplication = args.getSubapplication();
        String subflow = args.getSubflow();
        if (StringUtil.isNotEmpty(subproject) &&
            StringUtil.isEmpty(subprocedure) &&
            StringUtil.isEmpty(subprocess) &&
            StringUtil.isEmpty(subapplication) &&
            StringUtil.isEmpty(subflow))
        {
            throw EcException
                .code(ErrorCodes.InvalidFlowState)
                .message(
                    "subprocedure or subprocess or subapplication or subflow " +
                    " must be provided when subproject is specified"
                )
                .build();
        }
    }

    // Every property follows the same rule: null means keep the current value, while any non-null
    // value, including an empty string, is written.
    private void updateFlowState(
        @NotNull OperationContext<CreateOrModifyFlowStateArguments, FlowState> context,
        @NotNull FlowState flowState)
        throws InterruptedException
    {
        CreateOrModifyFlowStateArguments args = context.getArguments();

        // A blank newName such as "  " is ignored, and a padded one such as " a " renames the
        // state to "a" because of trimToEmpty.
        if (StringUtils.isNotBlank(args.getNewName())) {
            m_flowStateFactory.rename(context, flowState, StringUtils.trimToEmpty(args.getNewName()));
        }

        String description = args.getDescription();
        if (description != null) {
            flowState.setDescription(description);
        }

        String credentialName = args.getCredentialName();
        if (credentialName != null) {
            // The credential is applied through the inherited impersonation helper, and only when
            // a credential name is supplied.
            handleImpersonationCredential(context, credentialName, flowState);
        }
        String procedure = args.getSubprocedure();
        if (procedure != null) {
            flowState.setSubprocedure(procedure);
        }

        String project = args.getSubproject();
        if (project != null) {
            flowState.setSubproject(project);
        }

        String subflow = args.getSubflow();
        if (subflow != null) {
            flowState.setSubflow(subflow);
        }
        String process = args.getSubprocess();
        if (process != null) {
            flowState.setSubprocess(process);
        }

        String app = args.getSubapplication();
        if (app != null) {
            flowState.setSubapplication(app);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull String getLabel(
        @NotNull OperationContext context)
    {
        return super.getLabel(context);
    }

}
