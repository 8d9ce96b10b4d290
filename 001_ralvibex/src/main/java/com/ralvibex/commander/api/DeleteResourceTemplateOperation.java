/*
 * Deletes a resource template under a project over a REST DELETE, with modify privilege on the
 * project declared. perform runs the base processing, loads the template through the inherited
 * locator, deletes it through the inherited factory, and records a success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete a resource template.
 * @ec.restPath /projects/{projectName}/resourceTemplates/{resourceTemplateName}
 */
@Api(
    description = "Delete a resource template.",
    mode = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/resourceTemplates/{resourceTemplateName}", method = HttpMethod.DELETE)
public class DeleteResourceTemplateOperation
    extends AbstractResourceTemplateOperation<ResourceTemplateArguments, Void> {

    public DeleteResourceTemplateOperation() {
        super(ResourceTemplateArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ResourceTemplateArguments, Void> context)
        throws InterruptedException {
        super.perform(context);

        // Uses load, not loadOptional, so a missing template is handled by the locator or the
        // factory rather than skipped here.
        m_resourceTemplateFactory.delete(m_entityLocator.load(context));

        context.setOutcome(new SuccessWithoutResult());
    }

}
