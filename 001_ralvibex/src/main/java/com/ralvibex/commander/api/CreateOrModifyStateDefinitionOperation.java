/*
 * Creates or updates a state definition inside a workflow definition. validateArguments checks how
 * the sub-process arguments combine before perform runs. perform loads the state definition or
 * creates it through the factory, then applies each optional argument that was given, so an update
 * changes only the named properties. The class-level permissions require modify on the workflow
 * definition when creating and on the state definition when updating.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.WorkflowDefinition;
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

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;

@Apis({
    @Api(
        description = "Creates a new state definition for a workflow definition.",
        mode = CrudMode.CREATE
    ),
    @Api(
        description = "Modifies an existing state definition.",
        mode = CrudMode.UPDATE
    )
})
@DslMapping(
    method = "stateDefinition",
    positionalArguments = "stateDefinitionName",
    description = "A state definition in a workflow definition. " +
        "Each workflow can contain one or more states."
)
@Permissions({
    @Permission(
         modes = CrudMode.CREATE,
         privilege = Privilege.modify,
         type = WorkflowDefinition.class
    ),
    @Permission(
         modes = CrudMode.UPDATE,
         privilege = Privilege.modify,
         type = StateDefinition.class
    ),
})
@RestMappings({
    @RestMapping(
        value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions",
        method = HttpMethod.POST
    ),
    @RestMapping(
        value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}",
        method = HttpMethod.PUT
    )
})
public class CreateOrModifyStateDefinitionOperation
    extends AbstractStateDefinitionOperation<CreateOrModifyStateDefinitionArguments,
    StateDefinition>
{
    // Injected through the Lazywired annotation; perform uses it to apply or clear the actual
    // parameters.
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;

    public CreateOrModifyStateDefinitionOperation()
    {
        super(CreateOrModifyStateDefinitionArguments.class);
    }

    @Override
    public void perform(
        @NotNull OperationContext<CreateOrModifyStateDefinitionArguments, StateDefinition> context)
        throws InterruptedException
    {
        // The base class runs first, before the load-or-create below.
        super.perform(context);

        StateDefinition                   stateDefinition =
            m_entityLocator.load(context);
        CreateOrModifyStateDefinitionArguments  args            =
            context.getArguments();

        // A null load means the state definition does not exist yet, so it is created in the
        // workflow definition loaded from the context.
        if (stateDefinition == null) {
            WorkflowDefinition workflowDefinition =
                m_entityLocator.loadRequired(context, Type.workflowDefinition);
            // Must be read before create, since afterwards the definition list may already hold
            // the new state.
            boolean firstState = CollectionUtils.isEmpty(workflowDefinition.getStateDefinitions());

            stateDefinition = m_stateDefinitionFactory.create(workflowDefinition,
                args.getStateDefinitionName());

            // Make the first state definition startable by default
            if (firstState) {
                // Set before the optional arguments are applied, so an explicit startable=false
                // given in the same call still wins.
                stateDefinition.setStartable(true);
            }
        }

        {
            String newName = args.getNewName();

            // An empty newName counts as no rename, unlike a null-only check.
            if (!StringUtil.isEmpty(newName)) {
                assert newName != null;

                m_stateDefinitionFactory.rename(context,
                    stateDefinition,
                    newName);
            }
        }

        {
            String description = args.getDescription();

            // Each block below applies its argument only when non-null, so omitted arguments keep
            // the stored values on update.
            if (description != null) {

                stateDefinition.setDescription(description);
            }
        }
        {
            String procedure = args.getSubprocedure();

            if (procedure != null) {

                stateDefinition.setSubprocedure(procedure);
            }
        }
        {
            String project = args.getSubproject();

            if (project != null) {

                stateDefinition.setSubproject(project);
            }
        }
        {
            String workflowDefinition = args.getSubworkflowDefinition();

            if (workflowDefinition != null) {

                stateDefinition.setSubworkflowDefinition(workflowDefinition);
            }
        }
        {
            String startingState = args.getSubstartingState();

            if (startingState != null) {

                stateDefinition.setSubstartingState(startingState);
            }
        }
        {
            Boolean startable = args.isStartable();
            if (startable != null) {
                stateDefinition.setStartable(startable);
            }
        }
        {
            // A missing map becomes empty, so the factory always gets a map; the clear flag is
            // unboxed first through ConvertUtil.unbox.
            Map<String, String> actuals   = CollectionUtil.nullToEmpty(args.getActualParameters());
            m_actualParameterFactory.handleActualParameters(
                stateDefinition,
                ConvertUtil.unbox(args.isClearActualParameters()),
                actuals);
        }


        // The result holds the state definition as created or modified above.
        context.setOutcome(new SuccessWithResult(stateDefinition));
    }

    @Override
    public void validateArguments(
        @NotNull OperationContext<CreateOrModifyStateDefinitionArguments, StateDefinition> context)
        throws InterruptedException
    {
        // The inherited checks run before the sub-process rules below; empty strings count as
        // absent throughout.
        super.validateArguments(context);

        CreateOrModifyStateDefinitionArguments args =
            context.getArguments();

        String procedure           = args.getSubprocedure();
        String project             = args.getSubproject();
        String workflowDefinition  = args.getSubworkflowDefinition();
        String startingState       = args.getSubstartingState();

        // A subproject alone is refused. Example: subproject "P" with neither subprocedure nor
        // subworkflowDefinition fails here.
        if (!StringUtil.isEmpty(project)
            && StringUtil.isEmpty(procedure)
            && StringUtil.isEmpty(workflowDefinition)) {

            throw
                EcException.code(ErrorCodes.InvalidStateDefinition)
                    .location(context.getArgumentSource(ArgumentName.subprocedure))
                    .message("subprocedure or subworkflowDefinition "
                        + "must be provided when subproject is specified")
                    .build();
        }

        // A subprocedure excludes both sub-workflow arguments. Example: subprocedure "build" with
        // substartingState "start" fails at the second check.
        if (!StringUtil.isEmpty(procedure)){

            if (!StringUtil.isEmpty(workflowDefinition)) {

                throw
                    EcException.code(ErrorCodes.InvalidStateDefinition)
                        .location(context.getArgumentSource(ArgumentName.subworkflowDefinition))
                        .message("subworkflowDefinition must not be "
                            + "provided when subprocedure is specified")
                        .build();
            }

            if (!StringUtil.isEmpty(startingState)) {

                throw
                    EcException.code(ErrorCodes.InvalidStateDefinition)
                        .location(context.getArgumentSource(ArgumentName.substartingState))
                        .message("substartingState must not be provided when subprocedure is "
                            + "specified")
                        .build();
            }
        }

        // A sub-workflow needs its starting state. Example: subworkflowDefinition "W" alone fails;
        // adding substartingState "start" passes.
        if (!StringUtil.isEmpty(workflowDefinition)
            && StringUtil.isEmpty(startingState)) {

            throw
                EcException.code(ErrorCodes.InvalidStateDefinition)
                    .location(context.getArgumentSource(ArgumentName.substartingState))
                    .message("substartingState must be provided when "
                        + "subworkflowDefinition is specified")
                    .build();
        }

    }

    @Override
    public @NotNull String getLabel(
        @NotNull OperationContext context)
    {
        String label = super.getLabel(context);

        return label;
    }

}
