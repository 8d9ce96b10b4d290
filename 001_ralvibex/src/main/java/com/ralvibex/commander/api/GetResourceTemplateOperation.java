/*
 * Reads one resource template named in the URL path. The Permission annotation declares the read
 * privilege on ResourceTemplate. perform runs the base step, loads the template through the
 * inherited entity locator and returns it as a success outcome rendered with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class returns the resourceTemplate with the given name.
 */
@Api(
        description = "Retrieve a resource template by name.",
        mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = ResourceTemplate.class)
@RestMapping("/resourceTemplates/{resourceTemplateName}")
public class GetResourceTemplateOperation
        extends AbstractResourceTemplateOperation<ResourceTemplateArguments, ResourceTemplate> {
    //~ Constructors -----------------------------------------------------------

    public GetResourceTemplateOperation() {
        super(ResourceTemplateArguments.class);
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext<ResourceTemplateArguments, ResourceTemplate> context)
            throws InterruptedException {
        super.perform(context);
        // The template is resolved from the context's arguments inside the read-only transaction
        // declared on perform.
        ResourceTemplate resourceTemplate = m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(resourceTemplate,
                    InfosetViews.Details.class));
    }
}
