/*
 * Handles both creating and updating a workflow definition under a project, and picks the path by
 * whether the named definition already loads. The class annotations bind the operation to a DSL
 * method, to POST on a project's workflowDefinitions collection and to PUT on a named definition.
 * They also declare modify privilege on the parent project for create and on the definition itself
 * for update. perform first runs the parent's perform, then loads or creates the entity and
 * applies an optional rename. It then copies only the description and name template arguments that
 * were supplied, and finally records the definition as the successful result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Apis ({
    @Api (
        description = "Creates a new workflow definition for a project.",
        mode = CrudMode.CREATE),
    @Api (
        description = "Modifies an existing workflow definition.",
        mode = CrudMode.UPDATE)
})
@DslMapping(
    method = "workflowDefinition",
    positionalArguments = "workflowDefinitionName",
    description = "A top-level workflow object, which is a container for states, and " +
                  "transitions, and other information defining your workflow.")
@Permissions ({
    @Permission(
        modes = CrudMode.CREATE,
        privilege = Privilege.modify,
        type = Project.class),
    @Permission (
        modes = CrudMode.UPDATE,
        privilege = Privilege.modify,
        type = WorkflowDefinition.class)
})
@RestMappings ({
    @RestMapping (
        value = "/projects/{projectName}/workflowDefinitions",
        method = HttpMethod.POST),
    @RestMapping (
        value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}",
        method = HttpMethod.PUT)
})
public class CreateOrModifyWorkflowDefinitionOperation
    extends AbstractWorkflowDefinitionOperation<CreateOrModifyWorkflowDefinitionArguments,
    WorkflowDefinition>
{

    // Passes the argument interface type to the parent, matching the
    // CreateOrModifyWorkflowDefinitionArguments type parameter that perform reads from its
    // context.
    public CreateOrModifyWorkflowDefinitionOperation() {
        super(CreateOrModifyWorkflowDefinitionArguments.class);
    }

    @Override
    public void perform(
        @NotNull OperationContext<CreateOrModifyWorkflowDefinitionArguments,
            WorkflowDefinition> context) throws InterruptedException
    {
        // The parent's perform runs before anything is loaded or changed here, so whatever it sets
        // up or checks comes first.
        super.perform(context);

        CreateOrModifyWorkflowDefinitionArguments  args = context.getArguments();

        // If the entity does not exist, create it.
        WorkflowDefinition workflowDefinition = m_entityLocator.load(context);
        // A null load is the create path: the parent project is found from the definition's own
        // entity specifier rather than from a separate project argument.
        if(workflowDefinition == null) {
            // Load the parent project, which must exist
            EntitySpecifier specifier = context.getEntitySpecifier();
            assert specifier != null; // keeps IntelliJ at bay
            EntitySpecifier projectSpec = m_entityLocator.getParentSpecifier(context, specifier);
            // Only the create path loads the project; an update never touches it.
            Project project = m_entityLocator.loadRequired(context,projectSpec);
            workflowDefinition = m_workflowDefinitionFactory.create(project, args.getWorkflowDefinitionName());
        }

        String newName = args.getNewName();
        // Renaming goes through the factory with the context rather than a plain setter, and runs
        // after any create, so a new definition can take its new name in the same call.
        if(!StringUtil.isEmpty(newName)) {
            assert newName != null;
            m_workflowDefinitionFactory.rename(context, workflowDefinition, newName);
        }

        String  description = args.getDescription();
        // Null means the argument was left out and the stored description is kept; an empty string
        // is not null, so it is still written.
        if(description != null) {
            workflowDefinition.setDescription(description);
        }

        final String workspaceNameTemplate = args.getWorkflowNameTemplate();
        // Same rule as the description: only a non-null template replaces the stored one, and an
        // empty string is written as given.
        if(workspaceNameTemplate != null) {
            workflowDefinition.setWorkflowNameTemplate(workspaceNameTemplate);
        }

        // The result carries the created or updated definition entity itself.
        context.setOutcome(new SuccessWithResult(workflowDefinition));
    }

    // Returns the parent's label unchanged.
    @Override
    @NotNull
    public String getLabel(@NotNull final OperationContext context)
    {
        return super.getLabel(context);
    }
}
