/*
 * Handles a PUT request that moves one state definition to a new position in its workflow
 * definition's ordered list of states. perform resolves the state definition from the request
 * context and takes its owning workflow definition. If a before-name is given, it looks that state
 * up in the same workflow and fails when it is absent. It then removes the state from the list and
 * puts it back either at the end or directly in front of the named state, and reports success with
 * no result body.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Api(
        description = "Move a state definition within a workflow definition."
)
@Permission(
        type = WorkflowDefinition.class,
        privilege = Privilege.modify
)
@RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}" +
                "/stateDefinitions/{stateDefinitionName}",
        parameters = "request=moveStateDefinition",
        resource = "stateDefinition"
)
public class MoveStateDefinitionOperation
        extends AbstractStateDefinitionOperation<MoveStateDefinitionArguments, Void> {

    /**
     * Instantiates a new move state definition operation.
     */
    public MoveStateDefinitionOperation() {
        // Binds the operation to its argument interface; update mode marks this as a change to an
        // existing entity.
        super(MoveStateDefinitionArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<MoveStateDefinitionArguments, Void> context)
            throws InterruptedException {
        super.perform(context);

        MoveStateDefinitionArguments args = context.getArguments();

        String workflowDefinitionName = args.getWorkflowDefinitionName();
        String stateDefinitionName    = args.getStateDefinitionName();
        // A blank or null value means move to the last position; otherwise the name must match a
        // state in the same workflow definition.
        String beforeStateDefinitionName  = args.getBeforeStateDefinition();

        StateDefinition stateDefinition =
                m_entityLocator.loadRequired(context, Type.stateDefinition);

        WorkflowDefinition workflowDefinition = stateDefinition.getWorkflowDefinition();
        // Checked only when assertions are enabled; the owner is needed below both for the lookup
        // and as the holder of the list being reordered.
        assert workflowDefinition != null;

        StateDefinition beforeStateDefinition = null;

        if (!StringUtil.isEmpty(beforeStateDefinitionName)) {
            assert beforeStateDefinitionName != null;
            // The lookup is scoped to the owning workflow, so a state of the same name in another
            // workflow cannot be chosen as the target.
            beforeStateDefinition = workflowDefinition.getStateDefinition(beforeStateDefinitionName);

            if (beforeStateDefinition == null) {
                // The error points at the argument that supplied the unknown name and quotes that
                // name and the workflow name from the request.
                throw EcException.code(ErrorCodes.NoSuchStateDefinition)
                        .location(context.getArgumentSource(ArgumentName.beforeStateDefinition))
                        .message("State definition '%s' does not exist in workflow definition '%s'",
                                beforeStateDefinitionName, workflowDefinitionName)
                        .build();
            }
        }

        // Moving a state before itself leaves the list untouched; a null before-name still enters
        // this block because equals(null) is false, and it leads to the append branch.
        if (!stateDefinitionName.equals(beforeStateDefinitionName)) {
            List<StateDefinition> stateDefinitions = workflowDefinition.getStateDefinitions();
            if (stateDefinitions != null) {
                // Removal must happen before indexOf. With [A, B, C, D], moving A before C removes
                // A to give [B, C, D]; indexOf(C) is then 1, and inserting there yields [B, A, C,
                // D]. Taking the index first (2) would put A after C.
                stateDefinitions.remove(stateDefinition);

                if (beforeStateDefinition == null) {
                    // No target was given, so the state goes last; moving B in [A, B, C] gives [A,
                    // C, B].
                    stateDefinitions.add(stateDefinition);
                }
                else {
                    stateDefinitions.add(stateDefinitions.indexOf(beforeStateDefinition), stateDefinition);
                }
            }
        }

        // Set even when the list is null or the move was skipped, so those cases also report
        // success.
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
