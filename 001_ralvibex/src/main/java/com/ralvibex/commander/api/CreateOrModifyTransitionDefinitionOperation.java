/*
 * Creates a transition definition under a state definition, or updates an existing one, applying
 * only the arguments that were supplied. In CREATE mode, validateArguments first requires a target
 * state that exists. perform then loads or creates the transition, renames it, copies description,
 * condition, target and trigger, and passes the actual parameters to the ActualParameterFactory.
 * Both methods call their superclass first and find the owning state definition the same way: from
 * the loaded transition when it exists, otherwise by loading the state definition named in the
 * context. The transition is returned as the context's outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.TransitionDefinition;
import com.ralvibex.domain.TransitionTrigger;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Apis({
        @Api(
                description = "Creates a new transition definition for a workflow definition.",
                mode = CrudMode.CREATE),
        @Api(
                description = "Modifies an existing transition definition.",
                mode = CrudMode.UPDATE)
})
@DslMapping(method = "transitionDefinition", positionalArguments = "transitionDefinitionName")
@Permissions({
        // Creating checks modify privilege on the parent state definition, because the transition
        // does not exist yet; updating checks it on the transition itself.
        @Permission(modes = CrudMode.CREATE, privilege = Privilege.modify, type = StateDefinition.class),
        @Permission(modes = CrudMode.UPDATE, privilege = Privilege.modify, type = TransitionDefinition.class)
})
@RestMappings({
        // POST targets the state definition's transition collection for creation; PUT addresses
        // one transition by name for modification.
        @RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/transitionDefinitions", method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/transitionDefinitions/{transitionDefinitionName}", method = HttpMethod.PUT)
})
public class CreateOrModifyTransitionDefinitionOperation extends AbstractTransitionDefinitionOperation<CreateOrModifyTransitionDefinitionArguments, TransitionDefinition> {

    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;

    // Registers the arguments interface type with the superclass.
    public CreateOrModifyTransitionDefinitionOperation() {
        super(CreateOrModifyTransitionDefinitionArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyTransitionDefinitionArguments, TransitionDefinition> context) throws InterruptedException {
        super.perform(context);

        // Load the existing transition, if any
        TransitionDefinition transition = m_entityLocator.load(context);

        final CreateOrModifyTransitionDefinitionArguments args = context.getArguments();
        final StateDefinition stateDefinition;

        // No existing transition means creation: the owning state definition is loaded from the
        // context and a new transition with the requested name is created under it. Otherwise the
        // owner is taken from the transition.
        if (transition == null) {
            stateDefinition = m_entityLocator.loadRequired(context, Type.stateDefinition);
            transition = m_transitionDefinitionFactory.create(stateDefinition, args.getTransitionDefinitionName());
        } else {
            stateDefinition = transition.getStateDefinition();
        }

        final String newName = args.getNewName();
        // A rename happens only for a non-empty new name, so null and an empty string both keep
        // the current name.
        if (!StringUtil.isEmpty(newName)) {
            assert newName != null;
            m_transitionDefinitionFactory.rename(context, transition, newName);
        }

        final String description = args.getDescription();
        final String condition = args.getCondition();
        final TransitionTrigger transitionTrigger = args.getTrigger();
        final String targetState = args.getTargetState();

        // Description and condition are checked for null rather than for emptiness. An empty
        // string is therefore stored and clears the field, while null leaves it unchanged.
        if (description != null) {
            transition.setDescription(description);
        }

        if (condition != null) {
            transition.setCondition(condition);
        }

        if (!StringUtil.isEmpty(targetState)) {
            assert targetState != null;
            // The target is looked up by name only among the states of the workflow definition
            // that owns the source state, so a name from another workflow is not found and fails
            // here.
            final StateDefinition target = stateDefinition.getWorkflowDefinition().getStateDefinition(targetState);
            if (target == null) {
                throw EcException.code(ErrorCodes.InvalidStateDefinitionName)
                        .location(context.getArgumentSource(ArgumentName.targetState))
                        .message("The target state definition '%s' does not exist", targetState)
                        .build();
            }
            transition.setTargetState(target);
        }

        if (transitionTrigger != null) {
            transition.setTrigger(transitionTrigger);
        }

        // A trigger given in the arguments wins, and an existing transition keeps its own trigger.
        // Only when neither is set, as for a new transition created without one, is the default
        // trigger applied.
        if (transition.getTrigger() == null) {
            transition.setTrigger(TransitionTrigger.getDefault());
        }
        // A missing actual-parameters map is treated as empty, so the factory receives a non-null
        // map together with the clear flag.
        Map<String, String> actuals = CollectionUtil.nullToEmpty(args.getActualParameters());
        m_actualParameterFactory.handleActualParameters(transition, ConvertUtil.unbox(args.isClearActualParameters()), actuals);
        context.setOutcome(new SuccessWithResult<>(transition));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyTransitionDefinitionArguments, TransitionDefinition> context) throws InterruptedException {
        super.validateArguments(context);

        // Only creation is checked here. On update the target state is optional and, when given,
        // is checked in perform instead.
        if (getMode() != CrudMode.CREATE) {
            return;
        }

        final TransitionDefinition transition = m_entityLocator.load(context);

        @NonNls final String targetState;
        final StateDefinition stateDefinition;

        final CreateOrModifyTransitionDefinitionArguments args = context.getArguments();

        // Resolves the owning state definition the same way perform does, so both methods search
        // the same workflow definition.
        if (transition == null) {
            stateDefinition = m_entityLocator.loadRequired(context, Type.stateDefinition);
        } else {
            stateDefinition = transition.getStateDefinition();
        }

        targetState = args.getTargetState();
        // A new transition must name a target state; null or empty fails with
        // InvalidStateDefinitionName, pointing at the targetState argument.
        if (StringUtil.isEmpty(targetState)) {
            throw EcException.code(ErrorCodes.InvalidStateDefinitionName)
                    .location(context.getArgumentSource(ArgumentName.targetState))
                    .message("The target state definition must be specified")
                    .build();
        }

        assert targetState != null;
        if (stateDefinition.getWorkflowDefinition().getStateDefinition(targetState) == null) {
            throw EcException.code(ErrorCodes.InvalidStateDefinitionName)
                    .location(context.getArgumentSource(ArgumentName.targetState))
                    .message("The target state definition '%s' does not exist", targetState)
                    .build();
        }
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        // The label is the superclass label, returned unchanged.
        @NotNull final String label = super.getLabel(context);

        return label;
    }
}
