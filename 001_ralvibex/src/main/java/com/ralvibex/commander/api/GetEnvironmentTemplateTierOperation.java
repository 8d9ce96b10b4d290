/*
 * Serves a read request for a single environment template tier, addressed by project, environment
 * template and tier name in the REST path, to callers with read privilege on the tier. perform
 * delegates to the parent operation first, then loads the tier the context points at and returns
 * it rendered with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Retrieve an environment template tier by name.",
    mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = EnvironmentTemplateTier.class)
@RestMapping("/projects/{projectName}/environmentTemplates/{environmentTemplateName}/environmentTemplateTiers" +
    "/{environmentTemplateTierName}")
public class GetEnvironmentTemplateTierOperation
    extends AbstractEnvironmentTemplateTierOperation<EnvironmentTemplateTierArguments, EnvironmentTemplateTier> {

    public GetEnvironmentTemplateTierOperation() {
        super(EnvironmentTemplateTierArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentTemplateTierArguments, EnvironmentTemplateTier> context)
        throws InterruptedException {
        super.perform(context);
        EnvironmentTemplateTier environmentTemplateTier = (EnvironmentTemplateTier) m_entityLocator
            .loadRequired(context);
        context.setOutcome(new SuccessWithResult(environmentTemplateTier, InfosetViews.Details.class));
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        // Adds nothing to the parent's label; the override only restates it with @NotNull.
        return super.getLabel(context);
    }
}
