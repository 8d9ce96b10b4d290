/*
 * Creates or modifies an environment template within a project. perform loads the template named
 * by the arguments; when none exists, it creates one in the project and immediately has the
 * factory create its properties. It then renames the template when a non-empty new name is given,
 * sets the description when it is non-null, and returns the template as the successful result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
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

@Apis(
        {
                @Api(description = "Create a new environment template.", mode = CrudMode.CREATE),
                @Api(description = "Modify an environment template.", mode = CrudMode.UPDATE)}
)
@DslMapping(method = "environmentTemplate", positionalArguments = {"environmentTemplateName"})
@Permissions({
        @Permission(privilege = Privilege.modify, type = Project.class, modes = CrudMode.CREATE),
        @Permission(privilege = Privilege.modify, type = EnvironmentTemplate.class, modes = CrudMode.UPDATE)

})
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/environmentTemplates", method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}", method = HttpMethod.PUT)
})
public class CreateOrModifyEnvironmentTemplateOperation
        extends AbstractEnvironmentTemplateOperation<CreateOrModifyEnvironmentTemplateArguments, EnvironmentTemplate> {

    public CreateOrModifyEnvironmentTemplateOperation() {
        super(CreateOrModifyEnvironmentTemplateArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyEnvironmentTemplateArguments, EnvironmentTemplate> context)
            throws InterruptedException {
        // The base-class step runs before the template lookup.
        super.perform(context);

        // If environment template doesn't exist - create new; else - modify existing
        EnvironmentTemplate environmentTemplate = m_entityLocator.load(context);

        CreateOrModifyEnvironmentTemplateArguments args = context.getArguments();

        // Only newly created templates go through property creation; an existing template being
        // modified is not touched by that factory call.
        if (environmentTemplate == null) {
            Project project = m_entityLocator.loadRequired(context, Type.project);
            environmentTemplate = m_environmentTemplateFactory.create(project, args.getEnvironmentTemplateName());
            m_environmentTemplateFactory.createPropertiesOnEnvironmentTemplate(environmentTemplate);
        }
        String newName = args.getNewName();
        // Rename runs after the create branch, so one call can create a template and give it a new
        // name; a null or empty name skips the rename.
        if (!StringUtil.isEmpty(newName)) {
            m_environmentTemplateFactory.rename(context, environmentTemplate, newName);
        }
        String description = args.getDescription();

        // A null description leaves the current one in place, while an empty string is still
        // written.
        if (description != null) {
            environmentTemplate.setDescription(description);
        }

        context.setOutcome(new SuccessWithResult(environmentTemplate));
    }

    // Delegates unchanged to the base-class label.
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
